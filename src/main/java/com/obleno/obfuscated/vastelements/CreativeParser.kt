/*
 * Builds a Creative model from a VAST Creative element. The id, adId, apiFramework and sequence
 * attributes are read on the start tag, and child elements are handed to their own parsers as
 * NEXT_TAG events arrive. Whether the route contains "InLine" gates UniversalAdId,
 * CreativeExtensions handling and the end-of-element checks, so outside InLine a creative is never
 * marked invalid. On the Creative end tag, validity is decided from the linear, nonLinearAds and
 * companionAds children already collected, and once valid is false getEncapsulatedValue returns
 * null.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.Creative
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class CreativeParser : VastElementHandler<Creative> {

    companion object {

        const val TAG_CREATIVE = "Creative"
        const val ATTRIBUTE_CREATIVE_ID = "id"
        const val ATTRIBUTE_CREATIVE_AD_ID = "adId"
        const val ATTRIBUTE_CREATIVE_SEQUENCE = "sequence"
        const val ATTRIBUTE_CREATIVE_API_FRAMEWORK = "apiFramework"

        const val TAG_CREATIVE_EXTENSIONS = "CreativeExtensions"
    }

    private val creative = Creative()

    var startColumn: Int? = null

    /**
     * Counts the open CreativeExtensions wrappers. It is raised and lowered only under the same
     * InLine route test, so increments and decrements stay paired.
     */
    private var extensionsDepth = 0

    var valid = true // Creative is valid when it contains either Linear, NonLinearAds or CompanionAd element
    internal var essentialValid = true // Essential Creative is valid when Linear or NonLinearAds exist

    override fun getEncapsulatedValue(): Creative? = if (valid) creative else null

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: VastParserEvent, route: String) {

        val xmlPullParser = vastParser.getParser()

        when (vastParserEvent) {

            VastParserEvent.START_TAG_EVENT -> {

                // Reads the attributes from whatever start tag reaches this handler, without
                // checking its name.
                startColumn = xmlPullParser.columnNumber
                creative.creativeId = xmlPullParser.getAttributeValue(null, ATTRIBUTE_CREATIVE_ID)
                creative.adId = xmlPullParser.getAttributeValue(null, ATTRIBUTE_CREATIVE_AD_ID)
                creative.apiFramework =
                    xmlPullParser.getAttributeValue(null, ATTRIBUTE_CREATIVE_API_FRAMEWORK)
                // A sequence that fails to parse falls back to 0: sequence="abc" gives 0 and "2"
                // gives 2. If the attribute is absent, sequence is left as it was.
                xmlPullParser.getAttributeValue(null, ATTRIBUTE_CREATIVE_SEQUENCE)?.let {
                    try {
                        creative.sequence = it.toInt()
                    } catch (e: Exception) {
                    }
                    if(creative.sequence == null){
                        creative.sequence = 0
                    }
                }
            }
            VastParserEvent.END_TAG_EVENT -> {

                // This local flag shadows the valid property and only says whether this Creative
                // sits under InLine.
                val valid = route.contains("InLine")

                when (xmlPullParser.name ?: return) {
                    TAG_CREATIVE_EXTENSIONS -> {
                        if (valid) {
                            extensionsDepth -= 1
                        }
                    }
                    TAG_CREATIVE -> {

                        // No need to validate if not InLine
                        if (valid) {
                            // A Creative with none of the three children is dropped. valid turns
                            // false here and nothing turns it back, so getEncapsulatedValue yields
                            // null.
                            if (creative.linear == null && creative.nonLinearAds == null && creative.companionAds == null) {
                                this.valid = false
                            }

                            // Validate Essential Creative
                            if (creative.linear != null || creative.nonLinearAds != null) {
                                this.essentialValid = true
                            } else {
                                this.essentialValid = false
                            }
                        }

                        // Stored for every Creative, InLine or not, using the column captured at
                        // the start tag and the current end-tag column.
                        creative.xmlString = VastElementHandler.obtainXmlString(
                            vastParser.xmlString, startColumn, xmlPullParser.columnNumber
                        )
                    }
                }
            }
            VastParserEvent.NEXT_TAG_EVENT -> {

                // UniversalAdId and CreativeExtensions are only handled inside InLine
                val valid = route.contains("InLine")
                // Children are parsed with Creative appended to the current route, so an InLine
                // segment in the route carries through to nested handlers.
                val nextRoute = VastParser.addTagToRoute(route, TAG_CREATIVE)

                when (xmlPullParser.name ?: return) {
                    "UniversalAdId" -> {

                        if (valid) {
                            creative.universalAdId =
                                vastParser.parseElement(UniversalAdIdParser::class.java, nextRoute).encapsulatedValue
                        }
                    }
                    "CompanionAds" -> {

                        // CompanionAds, NonLinearAds and Linear are each parsed regardless of
                        // route, and a later occurrence replaces an earlier one.
                        creative.companionAds =
                            vastParser.parseElement(CompanionAdsParser::class.java, nextRoute)?.encapsulatedValue
                    }
                    CreativeExtensionParser.TAG_CREATIVE_EXTENSION -> {

                        // Only extensions directly inside one open CreativeExtensions wrapper are
                        // collected; without a wrapper the list is null and nothing is added.
                        // Every extension is parsed so the parse order stays in step; others are
                        // discarded.
                        val creativeExtension =

                            vastParser.parseElement(CreativeExtensionParser::class.java, VastParser.addTagToRoute(nextRoute,
                                TAG_CREATIVE_EXTENSIONS)).encapsulatedValue

                        // Example: in CreativeExtensions > CreativeExtension the extension is
                        // added at depth 1. An extension inside a second, nested
                        // CreativeExtensions sits at depth 2, so it is parsed but dropped.
                        if (valid && extensionsDepth == 1 && creativeExtension != null) {
                            creative.creativeExtensions?.add(creativeExtension)
                        }
                    }
                    TAG_CREATIVE_EXTENSIONS -> {
                        if (valid) {
                            extensionsDepth += 1
                            // The list is created on the first wrapper and reused by later ones,
                            // so several CreativeExtensions blocks feed one list. This is the only
                            // place the list is created.
                            if (creative.creativeExtensions == null) {
                                creative.creativeExtensions = mutableListOf()
                            }
                        }
                    }
                    "NonLinearAds" -> {
                        creative.nonLinearAds =
                            vastParser.parseElement(NonLinearAdsParser::class.java, nextRoute)?.encapsulatedValue
                    }
                    "Linear" -> {
                        creative.linear =
                            vastParser.parseElement(LinearParser::class.java, nextRoute)?.encapsulatedValue
                    }
                }
            }
            else -> {}
        }
    }
}
