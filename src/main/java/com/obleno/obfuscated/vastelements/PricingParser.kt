/*
 * Fills one Pricing object from the events of a Pricing element and returns it through
 * getEncapsulatedValue. The start event records the model and currency attributes along with the
 * start column, and text events parse the trimmed body as a number. The closing Pricing tag stores
 * the element's XML string built from the saved and current columns.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.Pricing
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

/**
 * @suppress
 */
class PricingParser : VastElementHandler<Pricing> {

    private var startColumn: Int? = null
    private val pricing = Pricing()

    companion object {
        const val TAG_PRICING = "Pricing"
        const val ATTRIBUTE_PRICING_MODEL = "model"
        const val ATTRIBUTE_PRICING_CURRENCY = "currency"
    }

    override fun getEncapsulatedValue() = pricing

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: VastParserEvent, route: String) {

        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                pricing.model = parser.getAttributeValue(null, ATTRIBUTE_PRICING_MODEL)
                pricing.currency = parser.getAttributeValue(null, ATTRIBUTE_PRICING_CURRENCY)
            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                // toBigDecimalOrNull gives null instead of throwing on non-numeric text: " 12.50 "
                // becomes 12.50, while "" or "abc" leave value null.
                pricing.value = parser.text.trim().toBigDecimalOrNull()
            }
            VastParserEvent.END_TAG_EVENT -> {
                if (parser.name == TAG_PRICING) {
                    pricing.xmlString = VastElementHandler.obtainXmlString(
                        vastParser.xmlString, startColumn, parser.columnNumber
                    )
                }
            }
            else -> {
            }

        }

    }
}
