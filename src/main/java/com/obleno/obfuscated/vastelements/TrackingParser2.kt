/*
 * Builds a TrackingVerification from a Tracking element. The opening tag stores the start column
 * and the event attribute, text sets the trimmed value, and the closing Tracking tag sets
 * xmlString from the document string and the start and end columns. It is driven entirely by
 * VastParser calls to onVastParserEvent, and getEncapsulatedValue returns the same non-null
 * object.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.TrackingVerification
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class TrackingParser2 : VastElementHandler<TrackingVerification> {
    companion object {
        const val TAG_TRACKING_EVENT = "Tracking"
        const val ATTRIBUTE_EVENT = "event"
    }

    override fun getEncapsulatedValue(): TrackingVerification = this.trackingVerification

    private val trackingVerification: TrackingVerification = TrackingVerification()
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
                trackingVerification.event = parser.getAttributeValue(null, ATTRIBUTE_EVENT)

            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                trackingVerification.value = parser.text.trim()
            }
            VastParserEvent.END_TAG_EVENT -> {
                // An end event with any other name leaves xmlString unset, so only the element's
                // own closing tag counts.
                if (parser.name == TAG_TRACKING_EVENT)
                    trackingVerification.xmlString = VastElementHandler.obtainXmlString(
                        vastParser.xmlString,
                        column,
                        parser.columnNumber
                    )
            }
            VastParserEvent.NEXT_TAG_EVENT -> Unit
        }
    }
}
