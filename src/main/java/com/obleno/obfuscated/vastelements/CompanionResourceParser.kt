/*
 * Builds a CompanionVast model from one Companion element: the start event reads its id, sizes,
 * asset sizes, slot, pixel ratio and rendering mode from attributes, and each child start tag is
 * then routed by name. StaticResource, CompanionClickTracking, AdParameters and Tracking children
 * go to their own nested parsers via vastParser.parseElement. CompanionClickThrough, AltText,
 * IFrameResource and HTMLResource text is read with parseStringElement. TrackingEvents opening and
 * closing tags move trackingDepth up and down, which decides which Tracking children are taken. At
 * the closing Companion tag on an InLine route, the companion is marked invalid unless it holds a
 * usable static resource or at least one iframe or HTML resource, and getEncapsulatedValue then
 * yields null.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.CompanionVast
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class CompanionResourceParser : VastElementHandler<CompanionVast> {

    companion object {
        const val TAG_COMPANION = "Companion"
        const val TAG_COMPANION_CLICK_THROUGH = "CompanionClickThrough"
        const val TAG_COMPANION_CLICK_TRACKING = "CompanionClickTracking"
        const val TAG_ALT_TEXT = "AltText"
        const val TAG_TRACKING_EVENTS = "TrackingEvents"
        const val TAG_I_FRAME_RESOURCE = "IFrameResource"
        const val TAG_HTML_RESOURCE = "HTMLResource"

        const val ATTRIBUTE_ID = "id"
        const val ATTRIBUTE_WIDTH = "width"
        const val ATTRIBUTE_HEIGHT = "height"
        const val ATTRIBUTE_EXPANDED_WIDTH = "expandedWidth"
        const val ATTRIBUTE_EXPANDED_HEIGHT = "expandedHeight"
        const val ATTRIBUTE_ASSET_WIDTH = "assetWidth"
        const val ATTRIBUTE_ASSET_HEIGHT = "assetHeight"
        const val ATTRIBUTE_API_FRAMEWORK = "apiFramework"
        const val ATTRIBUTE_AD_SLOT_ID = "adSlotId"
        const val ATTRIBUTE_PX_RATIO = "pxratio"
        const val ATTRIBUTE_RENDERING_MODE = "renderingMode"
    }

    /**
     * Opening column, paired with the closing column to fill xmlString.
     */
    private var startColumn: Int? = null

    // Nesting level of TrackingEvents; only Tracking elements at level 1 are collected
    private var trackingDepth: Int = 0
    val companionResource = CompanionVast()
    private var valid = true

    override fun getEncapsulatedValue(): CompanionVast? = if (valid) companionResource else null

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: VastParserEvent, route: String) {

        val parser = vastParser.parser
        val tagName: String? = parser.name

        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {

                startColumn = parser.columnNumber

                companionResource.id = parser.getAttributeValue(null, ATTRIBUTE_ID)
                // Numeric attributes that are missing or not plain integers, such as
                // width="300px", become null instead of throwing.
                companionResource.width = parser.getAttributeValue(null, ATTRIBUTE_WIDTH)?.toIntOrNull()
                companionResource.height = parser.getAttributeValue(null, ATTRIBUTE_HEIGHT)?.toIntOrNull()
                companionResource.expandedHeight = parser.getAttributeValue(null, ATTRIBUTE_EXPANDED_HEIGHT)?.toIntOrNull()
                companionResource.expandedWidth = parser.getAttributeValue(null, ATTRIBUTE_EXPANDED_WIDTH)?.toIntOrNull()
                companionResource.assetHeight = parser.getAttributeValue(null, ATTRIBUTE_ASSET_HEIGHT)?.toIntOrNull()
                companionResource.assetWidth = parser.getAttributeValue(null, ATTRIBUTE_ASSET_WIDTH)?.toIntOrNull()
                companionResource.apiFramework = parser.getAttributeValue(null, ATTRIBUTE_API_FRAMEWORK)
                companionResource.adSlotId = parser.getAttributeValue(null, ATTRIBUTE_AD_SLOT_ID)
                // Parsed as BigDecimal so a fractional ratio such as 1.5 is kept exactly; an
                // unparsable value becomes null.
                companionResource.pxRatio = parser.getAttributeValue(null, ATTRIBUTE_PX_RATIO)?.toBigDecimalOrNull()
                // An absent attribute gives the mode "default"; an empty attribute value is kept
                // as an empty string.
                companionResource.renderingMode = parser.getAttributeValue(null, ATTRIBUTE_RENDERING_MODE) ?: "default"
            }
            VastParserEvent.TEXT_TAG_EVENT -> {
            }
            VastParserEvent.NEXT_TAG_EVENT -> {
                // Nested parsers receive this route; Tracking children extend it once more with
                // TrackingEvents.
                val newRoute = VastParser.addTagToRoute(route, "NonLinear")

                when (tagName) {
                    "StaticResource" -> {
                        vastParser.parseElement(StaticResourceParser::class.java, newRoute).let {
                            val parsed = it.getEncapsulatedValue()

                            if (parsed != null) {
                                // Lists are created only when the first item is accepted, so a
                                // companion without such children keeps null here.
                                if (companionResource.staticResources == null) {
                                    companionResource.staticResources = arrayListOf()
                                }
                                companionResource.staticResources?.add(parsed)
                            }
                        }
                    }
                    TAG_COMPANION_CLICK_THROUGH -> {
                        // A plain assignment, so a later CompanionClickThrough replaces an earlier
                        // one.
                        companionResource.companionClickThrough = vastParser.parseStringElement()
                    }
                    TAG_COMPANION_CLICK_TRACKING -> {
                        vastParser.parseElement(ClickTrackingParser::class.java, newRoute).let {
                            val parsed = it.getEncapsulatedValue()
                            if (parsed != null) {
                                if (companionResource.companionClickTracking == null) {
                                    companionResource.companionClickTracking = arrayListOf()
                                }
                                companionResource.companionClickTracking?.add(parsed)
                            }
                        }
                    }
                    TAG_ALT_TEXT -> {
                        companionResource.altText = vastParser.parseStringElement()
                    }
                    "AdParameters" -> {
                        // Stored even when the nested parser returns null, replacing any earlier
                        // AdParameters value.
                        companionResource.adParameters = vastParser.parseElement(AdParametersParser::class.java, newRoute).getEncapsulatedValue()
                    }
                    TAG_TRACKING_EVENTS -> {
                        // The list is created here because depth-1 Tracking items are added with a
                        // safe call and would be dropped if it were still null.
                        trackingDepth++
                        if (companionResource.trackingEvents == null) {
                            companionResource.trackingEvents = arrayListOf()
                        }
                    }
                    "Tracking" -> {
                        // A Tracking tag outside any TrackingEvents has depth 0 and is skipped as
                        // well, without being handed to a nested parser.
                        if (trackingDepth == 1) {
                            val impression = vastParser.parseElement(TrackingParser::class.java, VastParser.addTagToRoute(newRoute, TAG_TRACKING_EVENTS))
                            val parsed = impression.getEncapsulatedValue()
                            if (parsed != null) {
                                // The list is non-null here, since reaching depth 1 required a
                                // TrackingEvents start tag, which created it.
                                companionResource.trackingEvents?.add(parsed)
                            }
                        }
                    }
                    TAG_I_FRAME_RESOURCE -> {
                        val parsed = vastParser.parseStringElement()

                        // A null result from parseStringElement adds nothing, so no empty list is
                        // created for it.
                        if (parsed != null) {
                            if (companionResource.iFrameResources == null) {
                                companionResource.iFrameResources = arrayListOf()
                            }
                            companionResource.iFrameResources?.add(parsed)
                        }
                    }
                    TAG_HTML_RESOURCE -> {
                        val parsed = vastParser.parseStringElement()

                        if (parsed != null) {
                            if (companionResource.htmlResources == null) {
                                companionResource.htmlResources = arrayListOf()
                            }
                            companionResource.htmlResources?.add(parsed)
                        }
                    }
                }
            }
            VastParserEvent.END_TAG_EVENT -> {
                when (tagName) {
                    TAG_TRACKING_EVENTS -> {
                        // Mirrors the increment at the TrackingEvents start tag; balanced tags
                        // bring the depth back to 0.
                        trackingDepth--
                    }
                    TAG_COMPANION -> {
                        // Example: one StaticResource lacking creativeType and no other resources
                        // marks the companion invalid, while a single HTMLResource alone is enough
                        // to keep it.
                        if (route.contains("InLine")) {
                            // A static resource counts only when both its value and its
                            // creativeType are set.
                            val staticResourceList = companionResource.staticResources?.filter {
                                (it.value != null && it.creativeType != null)}

                            if (staticResourceList.isNullOrEmpty()) {

                                val iFrameList = companionResource.iFrameResources
                                val htmlList = companionResource.htmlResources

                                if (iFrameList.isNullOrEmpty() && htmlList.isNullOrEmpty()) {
                                    valid = false
                                }
                            }
                        }
                        // Filled whether or not the companion is valid.
                        companionResource.xmlString = VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, parser.columnNumber)
                    }
                }
            }
        }
    }
}
