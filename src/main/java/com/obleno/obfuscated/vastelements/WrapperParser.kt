/*
 * Builds a Wrapper from one Wrapper element and drops it if no ad tag URI text was found.
 * Start-tag attributes set three flags. Each child start tag arrives as a NEXT_TAG_EVENT:
 * single-valued children are parsed by nested handlers or read as text, and repeated children are
 * appended to lists. The Creatives, Extensions and AdVerifications containers are not handed off
 * to other handlers; this handler sees them and their children directly and gives each grandchild
 * a route that includes the container tag.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.Wrapper
import com.ad.core.utils.common.extension.toBooleanPermissive
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

internal class WrapperParser : VastElementHandler<Wrapper> {

    companion object {
        const val TAG_WRAPPER = "Wrapper"
        const val TAG_VAST_AD_TAG_URI = "VASTAdTagURI"
        const val TAG_CREATIVES = "Creatives"
        const val TAG_ERROR = "Error"
        const val TAG_EXTENSIONS = "Extensions"
        const val TAG_AD_VERIFICATIONS = "AdVerifications"

        const val ATTRIBUTE_FOLLOW_ADDITIONAL_WRAPPERS = "followAdditionalWrappers"
        const val ATTRIBUTE_ALLOW_MULTIPLE_ADS = "allowMultipleAds"
        const val ATTRIBUTE_FALLBACK_ON_NO_AD = "fallbackOnNoAd"
    }

    /**
     * Until the Wrapper end tag fails its URI check, this returns the object as filled so far.
     */
    override fun getEncapsulatedValue(): Wrapper? = if (valid) wrapper else null

    private var startColumn: Int? = null

    // Nesting depths; only children of the outermost Creatives / AdVerifications are parsed
    private var creativesDepth: Int = 0
    private var adVerificationsDepth: Int = 0

    private val wrapper = Wrapper()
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
                // An absent attribute defaults to true here and to false for allowMultipleAds on
                // the next line.
                wrapper.followAdditionalWrappers = parser.getAttributeValue(null, ATTRIBUTE_FOLLOW_ADDITIONAL_WRAPPERS)?.toBooleanPermissive() ?: true
                wrapper.allowMultipleAds = parser.getAttributeValue(null, ATTRIBUTE_ALLOW_MULTIPLE_ADS)?.toBooleanPermissive() ?: false
                // fallbackOnNoAd has no default and stays null when the attribute is absent.
                wrapper.fallbackOnNoAd = parser.getAttributeValue(null, ATTRIBUTE_FALLBACK_ON_NO_AD)?.toBooleanPermissive()
            }
            VastParserEvent.NEXT_TAG_EVENT -> {
                val childRoute = VastParser.addTagToRoute(route, TAG_WRAPPER)
                when (parser.name ?: return) {
                    "AdSystem" -> {
                        wrapper.adSystem = vastParser.parseElement(AdSystemParser::class.java, childRoute).encapsulatedValue
                    }
                    TAG_VAST_AD_TAG_URI -> {
                        // orEmpty turns a null text result into "", which the end-tag check then
                        // treats as missing.
                        wrapper.vastAdTagUri = vastParser.parseStringElement().orEmpty()
                    }
                    "Impression" -> {
                        // A null impression returns early, so no empty list is created for it.
                        val impression = vastParser.parseElement(ImpressionParser::class.java, childRoute).encapsulatedValue ?: return

                        if (wrapper.impressions == null) {
                            wrapper.impressions = ArrayList()
                        }

                        wrapper.impressions?.add(impression)
                    }
                    TAG_CREATIVES -> {
                        // Example: the outer Creatives raises the depth to 1, and a nested
                        // Creatives raises it to 2, so Creative tags inside the nested one are
                        // ignored until its end tag brings the depth back to 1.
                        creativesDepth++

                        if (wrapper.creatives == null) {
                            // The list is created on the container tag, so an empty Creatives
                            // element gives an empty list rather than null.
                            wrapper.creatives = ArrayList()
                        }
                    }
                    "Creative" -> if (creativesDepth == 1) {
                        // A Creative outside any Creatives sees depth 0 and is ignored; the route
                        // passed on has both Wrapper and Creatives added.
                        val creative = vastParser.parseElement(CreativeParser::class.java, VastParser.addTagToRoute(childRoute, TAG_CREATIVES)).encapsulatedValue ?: return

                        wrapper.creatives?.add(creative)
                    }
                    TAG_ERROR -> {
                        if (wrapper.errors == null) {
                            wrapper.errors = ArrayList()
                        }

                        // An Error with no text adds "" instead of being skipped.
                        wrapper.errors?.add(vastParser.parseStringElement().orEmpty())
                    }
                    TAG_EXTENSIONS -> {
                        if (wrapper.extensions == null) {
                            wrapper.extensions = ArrayList()
                        }
                    }
                    "Extension" -> {
                        // Extension is not gated by depth, so any Extension tag that reaches this
                        // handler is parsed.
                        val vastExtension = vastParser.parseElement(VastExtensionParser::class.java, VastParser.addTagToRoute(childRoute, TAG_EXTENSIONS)).encapsulatedValue ?: return

                        // If no Extensions tag came first, extensions is still null and the safe
                        // call drops the result.
                        wrapper.extensions?.add(vastExtension)
                    }
                    TAG_AD_VERIFICATIONS -> {
                        adVerificationsDepth++

                        if (wrapper.adVerifications == null) {
                            wrapper.adVerifications = ArrayList()
                        }
                    }
                    "Verification" -> if (adVerificationsDepth == 1) {
                        // A null verification result is dropped; Verification tags outside the
                        // outermost AdVerifications are ignored.
                        vastParser.parseElement(VerificationParser::class.java, VastParser.addTagToRoute(childRoute, TAG_AD_VERIFICATIONS)).encapsulatedValue?.let {
                            wrapper.adVerifications?.add(it)
                        }
                    }
                    "ViewableImpression" -> {
                        // The last ViewableImpression wins, including a null result.
                        wrapper.viewableImpression = vastParser.parseElement(ViewableImpressionParser::class.java, childRoute).encapsulatedValue
                    }
                    "BlockedAdCategories" -> {
                        // Each BlockedAdCategories element that parses adds one entry, and the
                        // list is created only then.
                        vastParser.parseElement(BlockedAdCategoriesParser::class.java, childRoute).encapsulatedValue?.let {
                            if (wrapper.blockedAdCategories == null) {
                                wrapper.blockedAdCategories = ArrayList()
                            }

                            wrapper.blockedAdCategories?.add(it)
                        }
                    }
                    "Pricing" -> {
                        // A later Pricing element replaces an earlier one.
                        wrapper.pricing = vastParser.parseElement(PricingParser::class.java, childRoute).encapsulatedValue
                    }
                }
            }
            VastParserEvent.END_TAG_EVENT -> {
                when (parser.name ?: return) {
                    // Each closing container tag undoes its increment, so a Creative that appears
                    // after the closing Creatives tag sees depth 0 and is skipped.
                    TAG_CREATIVES -> creativesDepth--
                    TAG_AD_VERIFICATIONS -> adVerificationsDepth--
                    TAG_WRAPPER -> {
                        // Validity depends only on this check: an empty VASTAdTagURI element
                        // yields "" and marks the wrapper invalid.
                        if (wrapper.vastAdTagUri.isEmpty()) {
                            valid = false
                        }

                        // The raw XML is recorded even when the wrapper has just been marked
                        // invalid.
                        wrapper.xmlString = VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, parser.columnNumber)
                    }
                }
            }
            else -> {}
        }
    }
}
