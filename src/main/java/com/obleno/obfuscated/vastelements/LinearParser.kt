/*
 * Builds a Linear from a Linear element by reacting to each child tag the VastParser reports as a
 * next-tag event. MediaFiles, Duration and AdParameters are read only when the route contains
 * InLine, while VideoClicks, Tracking and Icon are read on any route, the last two only as direct
 * children of TrackingEvents and Icons. Depth counters track those two containers and are lowered
 * by end events. Child elements go to their own handlers with the route extended by Linear. On the
 * closing Linear tag an InLine Linear without media files is marked inactive, and
 * getEncapsulatedValue then returns null.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.Linear
import com.ad.core.utils.common.extension.parseToDurationInDouble
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class LinearParser : VastElementHandler<Linear> {
    private var startColumn: Int? = null
    val linear = Linear()
    /**
     * Cleared only at the closing Linear tag; once false, getEncapsulatedValue returns null.
     */
    private var active = true
    // Nesting depths; only direct children of Icons / TrackingEvents are parsed
    private var iconsDepth = 0
    private var trackingEventsDepth = 0

    override fun onVastParserEvent(
        vastParser: VastParser,
        vastParserEvent: VastParserEvent,
        route: String
    ) {
        val parser = vastParser.parser
        when(vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                // Start events for other tag names are ignored, so only the Linear tag sets the
                // opening column and skipoffset.
                if (parser.name == TAG_LINEAR) {
                    startColumn = parser.columnNumber
                    linear.skipoffset = parser.getAttributeValue(null, ATTRIBUTE_LINEAR_SKIP_OFFSET)
                }
            }
            VastParserEvent.NEXT_TAG_EVENT -> {
                val rt = VastParser.addTagToRoute(route, TAG_LINEAR)
                val inline = route.contains("InLine")
                when (parser.name) {
                    "MediaFiles" -> if (inline)
                        linear.mediaFiles = vastParser.parseElement(MediaFilesParser::class.java, rt).getEncapsulatedValue()
                    "Duration" -> {
                        if(inline) {
                            // A null result from either call becomes 0.0.
                            linear.duration =  vastParser.parseStringElement()?.parseToDurationInDouble() ?: 0.0
                        }
                    }
                    "TrackingEvents" -> {
                        // Several TrackingEvents blocks share one list, created on the first and
                        // appended to by later ones.
                        trackingEventsDepth++
                        if (linear.trackingEvents == null)
                            linear.trackingEvents = ArrayList()
                    }

                    "AdParameters" -> if(inline)
                        linear.adParameters = vastParser.parseElement(AdParametersParser::class.java, rt).getEncapsulatedValue()
                    "Tracking" -> if(trackingEventsDepth == 1) {
                        val trackingEvent = vastParser.parseElement(TrackingParser::class.java, VastParser.addTagToRoute(rt, TAG_TRACKING_EVENTS)).getEncapsulatedValue()
                        if(trackingEvent != null)
                            linear.trackingEvents?.add(trackingEvent)
                    }
                    "VideoClicks" -> linear.videoClicks = vastParser.parseElement(VideoClicksParser::class.java, rt).getEncapsulatedValue()
                    "Icons" -> {
                        iconsDepth++
                        if (linear.icons == null)
                            linear.icons = ArrayList()
                    }
                    "Icon" -> if (iconsDepth == 1) {
                        val icon = vastParser.parseElement(IconParser::class.java, VastParser.addTagToRoute(rt, TAG_ICONS)).getEncapsulatedValue()
                        if(icon != null)
                            linear.icons?.add(icon)
                    }
                    else -> {}
                }
            }
            VastParserEvent.END_TAG_EVENT -> {
                when (parser.name) {
                    TAG_TRACKING_EVENTS -> trackingEventsDepth--
                    TAG_ICONS -> iconsDepth--
                    TAG_LINEAR -> {
                        if (route.contains("InLine")) {
                            // Example: on a route containing InLine, a Linear with no MediaFiles
                            // yields null unless acceptInvalidPayload is set; outside InLine
                            // routes media files are not required.
                            if (linear.mediaFiles == null && !vastParser.acceptInvalidPayload)
                                active = false
                        }
                        linear.xmlString = VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, parser.columnNumber)
                    }
                    else -> return
                }
            }
            else -> {}
        }
    }

    override fun getEncapsulatedValue(): Linear? {
        return if (active) linear else null
    }

    companion object {
        const val TAG_LINEAR = "Linear"
        const val TAG_DURATION = "Duration"
        const val TAG_TRACKING_EVENTS = "TrackingEvents"
        const val TAG_ICONS = "Icons"
        const val ATTRIBUTE_LINEAR_SKIP_OFFSET = "skipoffset"
    }
}
