/*
 * Fills one AdParameters object from the events of a single AdParameters element. The start tag
 * saves the column and reads the xmlEncoded attribute, and text events store the trimmed body. The
 * closing AdParameters tag then cuts the raw XML between the saved column and the current one.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.AdParameters
import com.ad.core.utils.common.extension.toBooleanPermissive
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

internal class AdParametersParser : VastElementHandler<AdParameters> {

    companion object {
        const val TAG_AD_PARAMETERS = "AdParameters"
        const val ATTRIBUTE_XML_ENCODED = "xmlEncoded"
    }

    /**
     * The same instance is returned even if no events arrived, in which case its fields keep
     * whatever AdParameters() sets them to.
     */
    override fun getEncapsulatedValue(): AdParameters = adParameters
    private val adParameters = AdParameters()
    /**
     * Column of the start tag; it stays null if an end tag arrives without a start, and is passed
     * to obtainXmlString as is.
     */
    private var startColumn: Int? = null

    override fun onVastParserEvent(
        vastParser: VastParser,
        vastParserEvent: VastParserEvent,
        route: String,
    ) {
        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                // xmlEncoded is assigned only when the attribute is present, so an absent
                // attribute leaves the model's own initial value.
                parser.getAttributeValue(null, ATTRIBUTE_XML_ENCODED)?.let {
                    adParameters.xmlEncoded = it.toBooleanPermissive()
                }
            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                // Each text event replaces the previous value, so only the last text chunk is
                // kept.
                adParameters.value = parser.text.trim()
            }
            VastParserEvent.END_TAG_EVENT -> {
                // Only the AdParameters end tag triggers the XML slice; end tags with other names
                // are ignored.
                when (parser.name) {
                    TAG_AD_PARAMETERS -> {
                        adParameters.xmlString = VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, parser.columnNumber)
                    }
                }
            }
            else -> {}
        }
    }
}
