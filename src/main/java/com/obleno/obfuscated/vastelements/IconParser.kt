/*
 * Builds an Icon from an Icon element as VastParser delivers events. The start tag fills every
 * attribute: width and height are read as integers, and duration and offset are converted from
 * HH:MM:SS text to seconds. Child tags then fill the resource lists, the click-through, and the
 * click and view tracking. The end tag stores the element's source text. Each list is created on
 * its first entry, so an Icon with no such child keeps that list null. getEncapsulatedValue
 * returns the icon whatever was found.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.Icon
import com.ad.core.utils.common.extension.parseToDurationInDouble
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class IconParser : VastElementHandler<Icon> {
    /**
     * This is the start tag's column; together with the end tag's column, it marks the span copied
     * into xmlString.
     */
    private var startColumn: Int? = null
    val icon = Icon()

    override fun onVastParserEvent(
        vastParser: VastParser,
        vastParserEvent: VastParserEvent,
        route: String
    ) {
        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                icon.program = parser.getAttributeValue(null, ATTRIBUTE_PROGRAM)
                // Non-integer sizes and times that are not HH:MM:SS(.mmm) become null.
                icon.width = parser.getAttributeValue(null, ATTRIBUTE_WIDTH)?.toIntOrNull()
                icon.height = parser.getAttributeValue(null, ATTRIBUTE_HEIGHT)?.toIntOrNull()
                icon.xPosition = parser.getAttributeValue(null, ATTRIBUTE_X_POSITION)
                icon.yPosition = parser.getAttributeValue(null, ATTRIBUTE_Y_POSITION)
                // For example, "00:00:05" gives 5.0 and "00:00:02.5" gives 2.5, while "5s" has one
                // part instead of three and gives null.
                icon.duration = parser.getAttributeValue(null, ATTRIBUTE_DURATION)?.parseToDurationInDouble()
                icon.offset = parser.getAttributeValue(null, ATTRIBUTE_OFFSET)?.parseToDurationInDouble()
                icon.apiFramework = parser.getAttributeValue(null, ATTRIBUTE_API_FRAMEWORK)
            }
            VastParserEvent.NEXT_TAG_EVENT -> {
                // rt names this Icon as the parent in the route handed to child parsers.
                val rt = VastParser.addTagToRoute(route, TAG_ICON)
                // IconClicks is walked into, so its IconClickThrough and IconClickTracking
                // children arrive here.
                when (parser.name) {
                    "StaticResource" -> {
                        // Each StaticResource is parsed by its own handler under this icon's
                        // route, then appended in document order.
                        val staticResource = vastParser.parseElement(StaticResourceParser::class.java, rt).getEncapsulatedValue()
                        if (icon.staticResources == null)
                            icon.staticResources = ArrayList()
                        icon.staticResources?.add(staticResource)
                    }
                    TAG_I_FRAME_RESOURCE -> {
                        // return ends the handling of this one event only, so an IFrameResource
                        // without text adds nothing and later children still arrive.
                        val iFrameResource = vastParser.parseStringElement() ?: return
                        if (icon.iFrameResources == null)
                            icon.iFrameResources = ArrayList()
                        icon.iFrameResources?.add(iFrameResource)
                    }
                    TAG_HTML_RESOURCE -> {
                        val htmlResource = vastParser.parseStringElement() ?: return
                        if (icon.htmlResources == null)
                            icon.htmlResources = ArrayList()
                        icon.htmlResources?.add(htmlResource)
                    }
                    // A later IconClickThrough replaces an earlier one, and one without text sets
                    // the field back to null.
                    TAG_ICON_CLICK_THROUGH -> icon.iconClickThrough = vastParser.parseStringElement()
                    IconClickTrackingParser.TAG_ICON_CLICK_TRACKING -> {
                        // IconClicks is added to the route by hand so the tracking parser sees its
                        // real parent, not just Icon.
                        val iconClickTracking = vastParser.parseElement(IconClickTrackingParser::class.java, VastParser.addTagToRoute(rt, TAG_ICON_CLICKS)).getEncapsulatedValue()
                        if (icon.iconClickTrackingList == null)
                            icon.iconClickTrackingList = ArrayList()
                        icon.iconClickTrackingList?.add(iconClickTracking)
                    }
                    TAG_ICON_VIEW_TRACKING -> {
                        val iconViewTracking = vastParser.parseStringElement() ?: return
                        if (icon.iconViewTrackingList == null)
                            icon.iconViewTrackingList = ArrayList()
                        icon.iconViewTrackingList?.add(iconViewTracking)
                    }
                    else -> {}
                }
            }
            VastParserEvent.END_TAG_EVENT -> {
                // Only the closing Icon tag ends the span; end tags of children that reach this
                // handler are ignored.
                if (parser.name == TAG_ICON)
                    icon.xmlString = VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, parser.columnNumber)
            }
            else -> {}
        }
    }

    override fun getEncapsulatedValue(): Icon {
        return icon
    }

    companion object {
        const val TAG_ICON = "Icon"
        const val TAG_I_FRAME_RESOURCE = "IFrameResource"
        const val TAG_HTML_RESOURCE = "HTMLResource"
        const val TAG_ICON_CLICKS = "IconClicks"
        const val TAG_ICON_CLICK_THROUGH = "IconClickThrough"
        const val TAG_ICON_VIEW_TRACKING = "IconViewTracking"
        const val ATTRIBUTE_PROGRAM = "program"
        const val ATTRIBUTE_WIDTH = "width"
        const val ATTRIBUTE_HEIGHT = "height"
        const val ATTRIBUTE_X_POSITION = "xPosition"
        const val ATTRIBUTE_Y_POSITION = "yPosition"
        const val ATTRIBUTE_DURATION = "duration"
        const val ATTRIBUTE_OFFSET = "offset"
        const val ATTRIBUTE_API_FRAMEWORK = "apiFramework"
    }
}
