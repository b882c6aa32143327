/*
 * Collects the Companion children of a CompanionAds element into one CompanionAds model while the
 * VastParser walks the XML. The start event records the opening column and the required attribute.
 * Each child Companion start tag is handed to a nested CompanionResourceParser through
 * vastParser.parseElement, and only non-null results are kept. At the closing tag, an InLine route
 * with no kept companion marks the result invalid, so getEncapsulatedValue returns null and the
 * caller drops it.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.CompanionAds
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class CompanionAdsParser : VastElementHandler<CompanionAds> {

    companion object {
        const val TAG_COMPANION_ADS = "CompanionAds"
        const val ATTRIBUTE_REQUIRED = "required"
    }

    /**
     * Column of the opening tag, paired at the closing tag with the current column to fill
     * xmlString with this element's raw XML.
     */
    private var startColumn: Int? = null
    val companionAds = CompanionAds()
    private var valid = true

    /**
     * Null only when an InLine CompanionAds closed without a single usable Companion.
     */
    override fun getEncapsulatedValue(): CompanionAds? = if (valid) companionAds else null

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: VastParserEvent, route: String) {

        val parser = vastParser.parser
        val tagName: String? = parser.name

        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                companionAds.required = parser.getAttributeValue(null, ATTRIBUTE_REQUIRED)
            }
            VastParserEvent.TEXT_TAG_EVENT -> {
            }
            VastParserEvent.NEXT_TAG_EVENT -> {
                // Children get the route extended with this tag; CompanionResourceParser tests
                // that route for InLine at its own closing tag.
                val newRoute = VastParser.addTagToRoute(route, TAG_COMPANION_ADS)

                when (tagName) {
                    CompanionResourceParser.TAG_COMPANION -> {
                        vastParser.parseElement(CompanionResourceParser::class.java, newRoute).let {
                            val parsed = it.getEncapsulatedValue()

                            if (parsed != null) {
                                // The list is created only on the first accepted companion, so it
                                // stays null when none parsed, and the end check treats null like
                                // an empty list.
                                if (companionAds.companionList == null) {
                                    companionAds.companionList = arrayListOf()
                                }
                                companionAds.companionList?.add(parsed)
                            }
                        }
                    }
                }
            }
            VastParserEvent.END_TAG_EVENT -> {
                when (tagName) {
                    TAG_COMPANION_ADS -> {
                        // Only an InLine route demands at least one companion; on any other route
                        // an empty or missing list still leaves the result valid.
                        if (route.contains("InLine")) {
                            companionAds.companionList?.let {
                                if (it.isEmpty()) {
                                    valid = false
                                }
                            } ?: run {
                                valid = false
                            }
                        }
                        companionAds.xmlString = VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, parser.columnNumber)
                    }
                }
            }
        }
    }
}
