/*
 * Builds a NonLinear creative from one NonLinear element and hands it out only if it passes the
 * InLine checks. The start tag reads the size and behaviour attributes. Each child start tag
 * arrives as a NEXT_TAG_EVENT and is either passed to a nested handler through parseElement or
 * read as text through parseStringElement, and repeated children go into lists created on first
 * use. When the closing NonLinear tag comes on a route containing InLine, a missing usable
 * resource or a missing width or height clears the valid flag, and getEncapsulatedValue then
 * returns null.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.NonLinear
import com.ad.core.adFetcher.model.StaticResource
import com.ad.core.utils.common.extension.parseToDurationInDouble
import com.ad.core.utils.common.extension.toBooleanPermissive
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

internal class NonLinearParser : VastElementHandler<NonLinear> {

    companion object {
        const val TAG_NON_LINEAR = "NonLinear"

        const val TAG_HTML_RESOURCE = "HTMLResource"
        const val TAG_I_FRAME_RESOURCE = "IFrameResource"
        const val TAG_NON_LINEAR_CLICK_THROUGH = "NonLinearClickThrough"
        const val TAG_NON_LINEAR_CLICK_TRACKING = "NonLinearClickTracking"

        const val ATTRIBUTE_ID = "id"
        const val ATTRIBUTE_WIDTH = "width"
        const val ATTRIBUTE_HEIGHT = "height"
        const val ATTRIBUTE_EXPANDED_HEIGHT = "expandedHeight"
        const val ATTRIBUTE_EXPANDED_WIDTH = "expandedWidth"
        const val ATTRIBUTE_SCALABLE = "scalable"
        const val ATTRIBUTE_MAINTAIN_ASPECT_RATIO = "maintainAspectRatio"
        const val ATTRIBUTE_API_FRAMEWORK = "apiFramework"
        const val ATTRIBUTE_MIN_SUGGESTED_DURATION = "minSuggestedDuration"
    }
    /**
     * Before the end-tag check runs, this returns the object as filled so far; after a failed
     * check it returns null.
     */
    override fun getEncapsulatedValue(): NonLinear? = if (valid) nonLinear else null

    private var startColumn: Int? = null
    private val nonLinear = NonLinear()
    /**
     * Starts true and is only ever set to false, so later events cannot undo a failed check.
     */
    private var valid = true

    override fun onVastParserEvent(
        vastParser: VastParser,
        vastParserEvent: VastParserEvent,
        route: String,
    ) {
        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                nonLinear.id = parser.getAttributeValue(null, ATTRIBUTE_ID)
                // toIntOrNull turns a non-numeric value such as "300px" into null, and the InLine
                // check then treats it the same as a missing width.
                nonLinear.width = parser.getAttributeValue(null, ATTRIBUTE_WIDTH)?.toIntOrNull()
                nonLinear.height = parser.getAttributeValue(null, ATTRIBUTE_HEIGHT)?.toIntOrNull()
                nonLinear.expandedHeight = parser.getAttributeValue(null, ATTRIBUTE_EXPANDED_HEIGHT)?.toIntOrNull()
                nonLinear.expandedWidth = parser.getAttributeValue(null, ATTRIBUTE_EXPANDED_WIDTH)?.toIntOrNull()
                // Absent attributes leave these fields null; no default value is filled in.
                nonLinear.scalable = parser.getAttributeValue(null, ATTRIBUTE_SCALABLE)?.toBooleanPermissive()
                nonLinear.maintainAspectRatio = parser.getAttributeValue(null, ATTRIBUTE_MAINTAIN_ASPECT_RATIO)?.toBooleanPermissive()
                nonLinear.apiFramework = parser.getAttributeValue(null, ATTRIBUTE_API_FRAMEWORK)
                nonLinear.minSuggestedDuration = parser.getAttributeValue(null, ATTRIBUTE_MIN_SUGGESTED_DURATION)?.parseToDurationInDouble()
            }
            VastParserEvent.NEXT_TAG_EVENT -> {
                // Nested handlers receive this route with NonLinear added, while route itself
                // stays unchanged for this handler's own checks.
                val childRoute = VastParser.addTagToRoute(route, TAG_NON_LINEAR)
                // If the tag has no name, the event is dropped without touching the model.
                when (parser.name ?: return) {
                    "StaticResource" -> {
                        // A null result returns early before the list is created, so
                        // staticResources stays null until the first usable entry arrives.
                        val staticResource = vastParser.parseElement(StaticResourceParser::class.java, childRoute).encapsulatedValue ?: return

                        if (nonLinear.staticResources == null) {
                            nonLinear.staticResources = ArrayList()
                        }

                        nonLinear.staticResources?.add(staticResource)
                    }
                    TAG_HTML_RESOURCE -> {
                        // Only a null result is skipped; any non-null string, even an empty one,
                        // is appended.
                        val htmlResource = vastParser.parseStringElement() ?: return

                        if (nonLinear.htmlResources == null) {
                            nonLinear.htmlResources = ArrayList()
                        }

                        nonLinear.htmlResources?.add(htmlResource)
                    }
                    TAG_I_FRAME_RESOURCE -> {
                        val iFrameResource = vastParser.parseStringElement() ?: return

                        if (nonLinear.iFrameResources == null) {
                            nonLinear.iFrameResources = ArrayList()
                        }

                        nonLinear.iFrameResources?.add(iFrameResource)
                    }
                    AdParametersParser.TAG_AD_PARAMETERS -> {
                        // A second AdParameters child replaces the first, and a null result also
                        // clears an earlier value.
                        nonLinear.adParameters = vastParser.parseElement(AdParametersParser::class.java, childRoute).encapsulatedValue
                    }
                    TAG_NON_LINEAR_CLICK_THROUGH -> {
                        // The last NonLinearClickThrough wins, including a null result.
                        nonLinear.nonLinearClickThrough = vastParser.parseStringElement()
                    }
                    TAG_NON_LINEAR_CLICK_TRACKING -> {
                        // A null tracking result is skipped with the same lazy list creation as
                        // the resource lists.
                        val nonLinearClickTracking = vastParser.parseElement(ClickTrackingParser::class.java, childRoute).encapsulatedValue ?: return

                        if (nonLinear.nonLinearClickTrackingList == null) {
                            nonLinear.nonLinearClickTrackingList = ArrayList()
                        }

                        nonLinear.nonLinearClickTrackingList?.add(nonLinearClickTracking)
                    }
                }
            }
            VastParserEvent.END_TAG_EVENT -> {
                when (parser.name) {
                    TAG_NON_LINEAR -> {
                        // Resource and size requirements are only enforced for InLine ads
                        if (route.contains("InLine")) {
                            // This filtered list is used only for the check;
                            // nonLinear.staticResources still keeps entries that lack a value or
                            // creativeType.
                            var validStaticResources: List<StaticResource>? = null
                            val staticResources = nonLinear.staticResources
                            if (staticResources != null) {
                                validStaticResources = ArrayList<StaticResource>()
                                for (staticResource in staticResources) {
                                    // Example: a StaticResource with a value but no creativeType
                                    // is not counted, so a NonLinear whose only resource is that
                                    // one becomes invalid.
                                    if (staticResource.value != null && staticResource.creativeType != null) {
                                        validStaticResources.add(staticResource)
                                    }
                                }
                            }

                            val iFrameResources = nonLinear.iFrameResources
                            val htmlResources = nonLinear.htmlResources
                            // One entry of any of the three kinds is enough to pass; the HTML and
                            // iFrame lists are not filtered, so an empty string in them still
                            // counts.
                            if ((validStaticResources.isNullOrEmpty()) && (iFrameResources.isNullOrEmpty()) && (htmlResources.isNullOrEmpty())) {
                                valid = false
                            }

                            // Both sizes are required, so width="300" combined with height="auto"
                            // (which parses to null) fails the check.
                            if (nonLinear.width == null || nonLinear.height == null) {
                                valid = false
                            }
                        }

                        // xmlString is captured even when valid is false, although
                        // getEncapsulatedValue then hides the whole object.
                        nonLinear.xmlString = VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, parser.columnNumber)
                    }
                }
            }
            else -> {}
        }
    }
}
