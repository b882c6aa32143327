/*
 * Builds NonLinearAds from its element. Each NonLinear child goes to NonLinearParser and is kept
 * only if that parser accepts it. Tracking tags directly under TrackingEvents go to
 * TrackingParser. A depth counter, raised on TrackingEvents start tags and lowered on their end
 * tags, decides which Tracking tags count. At the closing tag the result is marked invalid when it
 * sits under InLine and holds no NonLinear, and getEncapsulatedValue then returns null.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.NonLinearAds
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class NonLinearAdsParser : VastElementHandler<NonLinearAds> {
    private var startColumn: Int? = null
    val nonLinearAds = NonLinearAds()
    /**
     * This flag can only turn false, at the closing NonLinearAds tag; getEncapsulatedValue reads
     * it.
     */
    private var valid = true
    // Nesting depth; only direct children of TrackingEvents are parsed
    private var trackingEventsDepth = 0

    override fun onVastParserEvent(
        vastParser: VastParser,
        vastParserEvent: VastParserEvent,
        route: String
    ) {
        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
            }
            VastParserEvent.NEXT_TAG_EVENT -> {
                val rt = VastParser.addTagToRoute(route, TAG_NON_LINEAR_ADS)
                when (parser.name) {
                    NonLinearParser.TAG_NON_LINEAR -> {
                        // A NonLinear its parser refuses is not added.
                        val nonLinear = vastParser.parseElement(NonLinearParser::class.java, rt).encapsulatedValue ?: return
                        if (nonLinearAds.nonLinearList == null)
                            nonLinearAds.nonLinearList = ArrayList()
                        nonLinearAds.nonLinearList?.add(nonLinear)
                    }
                    TAG_TRACKING_EVENTS -> {
                        // For example, opening TrackingEvents gives depth 1, so its Tracking
                        // children are parsed. A nested TrackingEvents would give depth 2 and its
                        // Tracking tags are skipped until its end tag brings the depth back to 1.
                        trackingEventsDepth++
                        if (nonLinearAds.trackingEvents == null)
                            nonLinearAds.trackingEvents = ArrayList()
                    }
                    TrackingParser.TAG_TRACKING -> if (trackingEventsDepth == 1) {
                        val tracking = vastParser.parseElement(TrackingParser::class.java, VastParser.addTagToRoute(rt, TAG_TRACKING_EVENTS)).getEncapsulatedValue()
                        // The list is non-null here because depth 1 means a TrackingEvents start
                        // has already created it.
                        nonLinearAds.trackingEvents?.add(tracking)
                    }
                    else -> {}
                }
            }
            VastParserEvent.END_TAG_EVENT -> {
                when (parser.name) {
                    TAG_TRACKING_EVENTS -> trackingEventsDepth--
                    TAG_NON_LINEAR_ADS -> {
                        // As with CompanionAds, InLine NonLinearAds need at least one NonLinear.
                        if (route.contains("InLine") && nonLinearAds.nonLinearList.isNullOrEmpty())
                            valid = false
                        // xmlString is stored whether or not the result is valid.
                        nonLinearAds.xmlString = VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, parser.columnNumber)
                    }
                }
            }
            else -> {}
        }
    }

    override fun getEncapsulatedValue(): NonLinearAds? {
        return if (valid) nonLinearAds else null
    }

    companion object {
        const val TAG_NON_LINEAR_ADS = "NonLinearAds"
        const val TAG_TRACKING_EVENTS = "TrackingEvents"
    }
}
