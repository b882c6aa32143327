/*
 * Builds a Verification from its element as VastParser sends events. The start tag gives the
 * vendor. JavaScriptResource and ExecutableResource children go to their own parsers and are
 * appended in order. VerificationParameters text is read directly. The tracking tags handled by
 * TrackingParser2 are parsed only one level inside TrackingEvents, which a depth counter tracks.
 * The closing Verification tag stores the element's source text, and getEncapsulatedValue returns
 * the verification whatever it holds.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.Verification
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class VerificationParser : VastElementHandler<Verification> {
    /**
     * This is the start tag's column, paired with the closing tag's column to cut xmlString.
     */
    private var startColumn: Int? = null
    val verification = Verification()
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
                verification.vendor = parser.getAttributeValue(null, ATTRIBUTE_VENDOR)
            }
            VastParserEvent.NEXT_TAG_EVENT -> {
                val rt = VastParser.addTagToRoute(route, TAG_VERIFICATION)
                when (parser.name) {
                    JavaScriptResourceParser.TAG_JAVASCRIPT_RESOURCE -> {
                        val javaScriptResource = vastParser.parseElement(JavaScriptResourceParser::class.java, rt).getEncapsulatedValue()
                        if (verification.javaScriptResources == null)
                            verification.javaScriptResources = ArrayList()
                        verification.javaScriptResources?.add(javaScriptResource)
                    }
                    ExecutableResourceParser.TAG_EXECUTABLE_RESOURCE -> {
                        val executableResource = vastParser.parseElement(ExecutableResourceParser::class.java, rt).getEncapsulatedValue()
                        if (verification.executableResources == null)
                            verification.executableResources = ArrayList()
                        verification.executableResources?.add(executableResource)
                    }
                    TAG_TRACKING_EVENTS -> {
                        // The depth rises on each TrackingEvents start. For example, it is 1
                        // inside the first TrackingEvents and back to 0 after its end tag.
                        trackingEventsDepth++
                        if (verification.trackingEvents == null)
                            // The list is created once, so tracking from several TrackingEvents
                            // blocks collects in one list, and an empty block still leaves an
                            // empty list.
                            verification.trackingEvents = ArrayList()
                    }
                    // A tracking tag outside TrackingEvents, at depth 0, or one nested deeper, is
                    // ignored.
                    TrackingParser2.TAG_TRACKING_EVENT -> if (trackingEventsDepth == 1) {
                        val tracking = vastParser.parseElement(TrackingParser2::class.java, VastParser.addTagToRoute(rt, TAG_TRACKING_EVENTS)).encapsulatedValue
                        // trackingEvents is non-null here because depth 1 means a TrackingEvents
                        // start already created it.
                        verification.trackingEvents?.add(tracking)
                    }
                    // A later VerificationParameters replaces an earlier one, and one without text
                    // sets the field to null.
                    TAG_VERIFICATION_PARAMETERS -> verification.verificationParameters = vastParser.parseStringElement()
                    else -> {}
                }
            }
            VastParserEvent.END_TAG_EVENT -> {
                when (parser.name) {
                    // Decrementing on the end tag restores the depth, so tracking tags after the
                    // block are not parsed.
                    TAG_TRACKING_EVENTS -> trackingEventsDepth--
                    TAG_VERIFICATION -> verification.xmlString = VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, parser.columnNumber)
                }
            }
            else -> {}
        }
    }

    override fun getEncapsulatedValue(): Verification {
        return verification
    }

    companion object {
        const val TAG_VERIFICATION = "Verification"
        const val TAG_TRACKING_EVENTS = "TrackingEvents"
        const val TAG_VERIFICATION_PARAMETERS = "VerificationParameters"
        const val ATTRIBUTE_VENDOR = "vendor"
    }
}
