/*
 * Builds a CustomClick from the events of one CustomClick element. The start tag saves the column
 * and the id attribute, and text events store the trimmed body. The closing CustomClick tag
 * captures the raw XML from the saved start column to the current column.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.CustomClick
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

internal class CustomClickParser : VastElementHandler<CustomClick> {

    companion object {
        const val TAG_CUSTOM_CLICK = "CustomClick"

        const val ATTRIBUTE_ID = "id"
    }

    override fun getEncapsulatedValue(): CustomClick = customClick

    private var startColumn: Int? = null
    private val customClick = CustomClick()

    override fun onVastParserEvent(
        vastParser: VastParser,
        vastParserEvent: VastParserEvent,
        route: String,
    ) {
        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                // id becomes null when the attribute is absent.
                customClick.id = parser.getAttributeValue(null, ATTRIBUTE_ID)
            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                // A later text event overwrites an earlier one rather than appending to it.
                customClick.value = parser.text.trim()
            }
            VastParserEvent.END_TAG_EVENT -> {
                // Only the CustomClick end tag sets xmlString, so if that tag is never seen the
                // field keeps its initial value.
                when (parser.name) {
                    TAG_CUSTOM_CLICK -> {
                        customClick.xmlString = VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, parser.columnNumber)
                    }
                }
            }
            else -> {}
        }
    }
}
