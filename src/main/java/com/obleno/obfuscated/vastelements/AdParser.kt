/*
 * Builds an Ad from an Ad element as VastParser feeds it events. The start tag supplies id and
 * sequence. Each child tag is checked for InLine or Wrapper and handed to that element's own
 * parser. The end tag cuts the element's text into xmlString. The route passed down has Ad added,
 * and child parsers such as NonLinearAdsParser read it to learn where they sit.
 * getEncapsulatedValue drops the ad when neither child was kept.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.Ad
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class AdParser : VastElementHandler<Ad> {
    private var startColumn: Int? = null
    val ad = Ad()

    override fun onVastParserEvent(
        vastParser: VastParser,
        vastParserEvent: VastParserEvent,
        route: String
    ) {
        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                // This is the column where the element starts; paired with the end tag's column,
                // it bounds the text copied into xmlString.
                startColumn = parser.columnNumber
                ad.id = parser.getAttributeValue(null, ATTRIBUTE_ID)
                // A non-integer sequence is left null.
                ad.sequence = parser.getAttributeValue(null, ATTRIBUTE_SEQUENCE)?.toIntOrNull()
            }
            VastParserEvent.NEXT_TAG_EVENT -> {
                val rt = VastParser.addTagToRoute(route, TAG_AD)
                // InLineParser and WrapperParser return null for an ad they refuse.
                when (parser.name) {
                    InLineParser.TAG_IN_LINE -> ad.inlineAd = vastParser.parseElement(InLineParser::class.java, rt).encapsulatedValue
                    // If both InLine and Wrapper appear, both fields are set; a later child of the
                    // same kind replaces the earlier one.
                    WrapperParser.TAG_WRAPPER -> ad.wrapper = vastParser.parseElement(WrapperParser::class.java, rt).encapsulatedValue
                    else -> {}
                }
            }
            VastParserEvent.END_TAG_EVENT -> {
                if (parser.name == TAG_AD)
                    ad.xmlString = VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, parser.columnNumber)
            }
            else -> {}
        }
    }

    /**
     * Null when the ad has neither a kept InLine nor a kept Wrapper.
     */
    override fun getEncapsulatedValue(): Ad? {
        return if (ad.inlineAd != null || ad.wrapper != null) ad else null
    }

    companion object {
        const val TAG_AD = "Ad"
        const val ATTRIBUTE_ID = "id"
        const val ATTRIBUTE_SEQUENCE = "sequence"
    }
}
