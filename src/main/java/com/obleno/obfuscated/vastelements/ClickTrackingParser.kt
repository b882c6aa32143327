/*
 * Fills one ClickTracking object from the parser events of a single click-tracking element: the
 * start event records the id attribute and the opening column, text events set the trimmed value,
 * and the end event derives xmlString from the opening and closing columns.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.ClickTracking
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class ClickTrackingParser : VastElementHandler<ClickTracking> {
    val clickTracking: ClickTracking = ClickTracking()
    /**
     * Null until a start event arrives; an end event without one passes null to obtainXmlString.
     */
    var startColumn: Int? = null

    override fun onVastParserEvent(
        vastParser: VastParser,
        vastParserEvent: VastParserEvent,
        route: String
    ) {
        val parser = vastParser.parser

        when(vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                clickTracking.id = parser.getAttributeValue(null, ATTRIBUTE_ID)
            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                // Each text event overwrites value, so only the last one received is kept.
                clickTracking.value = parser.text.trim()
            }
            VastParserEvent.END_TAG_EVENT -> {
                // The same handler serves all three click-tracking tag names; end tags with any
                // other name are ignored.
                if (parser.name == TAG_CLICK_TRACKING || parser.name == TAG_NON_LINEAR_CLICK_TRACKING || parser.name == TAG_COMPANION_CLICK_TRACKING) {
                    clickTracking.xmlString = VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, parser.columnNumber)
                }
            }
            else -> {}
        }
    }

    override fun getEncapsulatedValue(): ClickTracking {
        return clickTracking
    }

    companion object{
        const val TAG_CLICK_TRACKING = "ClickTracking"
        const val ATTRIBUTE_ID = "id"
        const val TAG_NON_LINEAR_CLICK_TRACKING = "NonLinearClickTracking"
        const val TAG_COMPANION_CLICK_TRACKING = "CompanionClickTracking"
    }
}
