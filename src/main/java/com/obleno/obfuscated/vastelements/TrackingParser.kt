/*
 * Fills one Tracking object from the events of a Tracking element and returns it through
 * getEncapsulatedValue. The start event stores the event and offset attributes as raw strings
 * along with the start column, and text events store the trimmed text. The closing Tracking tag
 * records the XML string between the saved and current columns.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.Tracking
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

/**
 * @suppress
 */
class TrackingParser : VastElementHandler<Tracking> {

    private var startColumn: Int? = null
    private val tracking = Tracking()

    companion object {
        const val TAG_TRACKING = "Tracking"
        const val ATTRIBUTE_EVENT = "event"
        const val ATTRIBUTE_OFFSET = "offset"
    }

    override fun getEncapsulatedValue() = tracking

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: VastParserEvent, route: String) {

        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                tracking.event = parser.getAttributeValue(null, ATTRIBUTE_EVENT)
                // offset is kept as the attribute's raw text; nothing here parses or checks it.
                tracking.offset = parser.getAttributeValue(null, ATTRIBUTE_OFFSET)
            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                tracking.value = parser.text.trim()
            }
            VastParserEvent.END_TAG_EVENT -> {
                if (parser.name == TAG_TRACKING) {
                    tracking.xmlString = VastElementHandler.obtainXmlString(
                        vastParser.xmlString, startColumn, parser.columnNumber
                    )
                }
            }
            else -> {
            }

        }

    }
}
