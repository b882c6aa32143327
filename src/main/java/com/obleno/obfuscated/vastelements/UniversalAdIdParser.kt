/*
 * Turns a UniversalAdId element into a UniversalAdId object as VastParser events arrive. The
 * opening tag records the start column and the registry, text gives the trimmed id value, and the
 * matching closing tag stores xmlString from the document string and both columns. The returned
 * object is the single field, so it is never null.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.UniversalAdId
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class UniversalAdIdParser : VastElementHandler<UniversalAdId> {
    companion object {
        const val TAG_UNIVERSAL_AD_ID = "UniversalAdId"
        const val ATTRIBUTE_UNIVERSAL_AD_ID_ID_REGISTRY = "idRegistry"
    }

    override fun getEncapsulatedValue(): UniversalAdId = this.universalAdId

    private val universalAdId: UniversalAdId = UniversalAdId()
    private var column: Int? = null

    override fun onVastParserEvent(
        vastParser: VastParser,
        vastParserEvent: VastParserEvent,
        route: String
    ) {
        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                column = parser.columnNumber
                // A missing idRegistry attribute falls back to the literal unknown rather than
                // null, so idRegistry always holds a string after the opening tag.
                universalAdId.idRegistry = parser.getAttributeValue(
                    null,
                    ATTRIBUTE_UNIVERSAL_AD_ID_ID_REGISTRY
                ) ?: "unknown"

            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                // Surrounding whitespace is removed, so an indented body such as a newline and
                // spaces before ABC becomes ABC.
                universalAdId.value = parser.text.trim()
            }
            VastParserEvent.END_TAG_EVENT -> {
                if (parser.name == TAG_UNIVERSAL_AD_ID)
                    universalAdId.xmlString = VastElementHandler.obtainXmlString(
                        vastParser.xmlString,
                        column,
                        parser.columnNumber
                    )
            }
            VastParserEvent.NEXT_TAG_EVENT -> Unit
        }
    }
}
