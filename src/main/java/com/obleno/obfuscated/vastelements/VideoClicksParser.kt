/*
 * Builds VideoClicks from its element. ClickThrough, ClickTracking and CustomClick children each
 * go to their own parser under a route ending in VideoClicks. Tracking and custom clicks are
 * appended in document order to lists made on first use. The closing tag stores the element's
 * source text. getEncapsulatedValue returns the object even when there are no children, whose
 * fields then stay null.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.VideoClicks
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class VideoClicksParser : VastElementHandler<VideoClicks> {
    /**
     * This is the start tag's column, used with the end tag's column to cut xmlString.
     */
    private var startColumn: Int? = null
    val videoClicks = VideoClicks()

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
                val rt = VastParser.addTagToRoute(route, TAG_VIDEO_CLICKS)
                when (parser.name) {
                    // A later ClickThrough replaces an earlier one.
                    ClickThroughParser.TAG_CLICK_THROUGH -> videoClicks.clickThrough = vastParser.parseElement(ClickThroughParser::class.java, rt).encapsulatedValue
                    ClickTrackingParser.TAG_CLICK_TRACKING -> {
                        val clickTracking = vastParser.parseElement(ClickTrackingParser::class.java, rt).getEncapsulatedValue()
                        // The lists stay null until the first matching child, so callers must
                        // handle null and not only empty lists.
                        if (videoClicks.clickTrackingList == null)
                            videoClicks.clickTrackingList = ArrayList()
                        videoClicks.clickTrackingList?.add(clickTracking)
                    }
                    CustomClickParser.TAG_CUSTOM_CLICK -> {
                        // Each CustomClick is appended in document order; two CustomClick tags
                        // give a list of size 2.
                        val customClick = vastParser.parseElement(CustomClickParser::class.java, rt).encapsulatedValue
                        if (videoClicks.customClickList == null)
                            videoClicks.customClickList = ArrayList()
                        videoClicks.customClickList?.add(customClick)
                    }
                    else -> {}
                }
            }
            VastParserEvent.END_TAG_EVENT -> {
                // Only the VideoClicks end tag counts; end tags of children that reach this
                // handler are ignored.
                if (parser.name == TAG_VIDEO_CLICKS)
                    videoClicks.xmlString = VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, parser.columnNumber)
            }
            else -> {}
        }
    }

    override fun getEncapsulatedValue(): VideoClicks {
        return videoClicks
    }

    companion object {
        const val TAG_VIDEO_CLICKS = "VideoClicks"
    }
}
