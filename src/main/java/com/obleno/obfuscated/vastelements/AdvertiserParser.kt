/*
 * Collects an Advertiser object from the events of one Advertiser element, writing each field onto
 * a single instance that getEncapsulatedValue returns as it stands. The start event supplies the
 * id attribute and the start column, and text events supply the trimmed body. Only the closing
 * Advertiser tag turns the saved and current columns into the stored XML string.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.Advertiser
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

/**
 * @suppress
 */
class AdvertiserParser : VastElementHandler<Advertiser> {

    private var startColumn: Int? = null
    private val advertiser = Advertiser()

    companion object {
        const val TAG_ADVERTISER = "Advertiser"
        const val ATTRIBUTE_ADVERTISER_ID = "id"
    }

    override fun getEncapsulatedValue() = advertiser

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: VastParserEvent, route: String) {

        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                advertiser.advertiserId = parser.getAttributeValue(null, ATTRIBUTE_ADVERTISER_ID)
            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                advertiser.value = parser.text.trim()
            }
            VastParserEvent.END_TAG_EVENT -> {
                // End events with any other name are ignored, so xmlString is set only once the
                // Advertiser element itself closes.
                if (parser.name == TAG_ADVERTISER) {
                    advertiser.xmlString = VastElementHandler.obtainXmlString(
                        vastParser.xmlString, startColumn, parser.columnNumber
                    )
                }
            }
            else -> {
            }

        }

    }
}
