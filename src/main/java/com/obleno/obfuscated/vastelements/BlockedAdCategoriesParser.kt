/*
 * Turns the events of one BlockedAdCategories element into a BlockedAdCategories object that is
 * changed in place and returned by getEncapsulatedValue. The authority attribute and the start
 * column come from the start event, and the trimmed text comes from text events. The XML string
 * comes from obtainXmlString when the closing BlockedAdCategories tag arrives.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.BlockedAdCategories
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

/**
 * @suppress
 */
class BlockedAdCategoriesParser : VastElementHandler<BlockedAdCategories> {

    private var startColumn: Int? = null
    private val blockedAdCategories = BlockedAdCategories()

    companion object {
        const val TAG_BLOCKED_AD_CATEGORIES = "BlockedAdCategories"
        const val ATTRIBUTE_AUTHORITY = "authority"
    }

    override fun getEncapsulatedValue() = blockedAdCategories

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: VastParserEvent, route: String) {

        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                blockedAdCategories.authority = parser.getAttributeValue(null, ATTRIBUTE_AUTHORITY)
            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                // Trimming strips surrounding whitespace and line breaks, so a body written over
                // several lines still yields just its inner text.
                blockedAdCategories.value = parser.text.trim()
            }
            VastParserEvent.END_TAG_EVENT -> {
                if (parser.name == TAG_BLOCKED_AD_CATEGORIES) {
                    blockedAdCategories.xmlString = VastElementHandler.obtainXmlString(
                        vastParser.xmlString, startColumn, parser.columnNumber
                    )
                }
            }
            else -> {
            }

        }

    }
}
