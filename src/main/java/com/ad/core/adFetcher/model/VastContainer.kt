package com.ad.core.adFetcher.model

import com.obleno.obfuscated.vastelements.CreativeExtensionParser
import com.obleno.obfuscated.vastelements.VastContainerParser
import com.obleno.obfuscated.vastparser.VastParser

/**
 * A parsed VAST (or DAAST) document, built with [Builder].
 */
class VastContainer {
    var version: String? = null
    var errorList: MutableList<String>? = null
    var ads: MutableList<Ad>? = null
    var xmlString: String? = null

    class Builder {
        private var vastXMLContentString: String? = null
        private var acceptInvalidPayload = false

        fun vastXMLContentString(vastXMLContentString: String) = apply {
            this.vastXMLContentString = vastXMLContentString
        }

        fun acceptInvalidPayload(acceptInvalidPayload: Boolean) = apply {
            this.acceptInvalidPayload = acceptInvalidPayload
        }

        /**
         * Null when the text is not a VAST document, does not parse, or (unless invalid payloads
         * are accepted) holds neither ads nor errors.
         */
        fun build(): VastContainer? {
            // With no text set, there is no container.
            val xml = vastXMLContentString ?: return null
            return try {
                val vastParser = VastParser(xml, acceptInvalidPayload)
                // Runs over the whole XML text before the element walk starts.
                CreativeExtensionParser.parseCreativeExtensionValues(vastParser.xmlString)
                val parser = vastParser.parser
                // Moves to the root element past the prolog, so its name can be checked.
                parser.nextTag()
                // Only a VAST or DAAST root is parsed; any other root gives null.
                if (parser.name != VastContainerParser.TAG_VAST && parser.name != VastContainerParser.TAG_DAAST) return null
                vastParser.parseElement(VastContainerParser::class.java, "").getEncapsulatedValue()
            } catch (e: Exception) {
                null
            }
        }
    }
}
