/*
 * Fills an IconClickTracking object from the events of one IconClickTracking element and returns
 * that same object from getEncapsulatedValue. A start event stores the column and the id, and text
 * events store the trimmed text. The closing IconClickTracking tag records the element's XML
 * string through obtainXmlString.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.IconClickTracking
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

/**
 * @suppress
 */
class IconClickTrackingParser : VastElementHandler<IconClickTracking> {

    private var startColumn: Int? = null
    private val iconClickTracking = IconClickTracking()

    companion object {
        const val TAG_ICON_CLICK_TRACKING = "IconClickTracking"
        const val ATTRIBUTE_ID = "id"
    }

    override fun getEncapsulatedValue() = iconClickTracking

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: VastParserEvent, route: String) {

        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                // orEmpty turns a null result into an empty string, so a missing id attribute
                // leaves id as "" rather than null.
                iconClickTracking.id = parser.getAttributeValue(null, ATTRIBUTE_ID).orEmpty()
            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                iconClickTracking.value = parser.text.trim()
            }
            VastParserEvent.END_TAG_EVENT -> {
                if (parser.name == TAG_ICON_CLICK_TRACKING) {
                    iconClickTracking.xmlString = VastElementHandler.obtainXmlString(
                        vastParser.xmlString, startColumn, parser.columnNumber
                    )
                }
            }
            else -> {
            }

        }

    }
}
