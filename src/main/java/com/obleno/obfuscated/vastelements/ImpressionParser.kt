/*
 * Builds one Impression from the events of an Impression element and decides whether it is usable.
 * The start event stores the id and the start column, and text events store the trimmed value. The
 * closing Impression tag sets the XML string and checks the route: under any route containing
 * InLine, an empty value clears the valid flag. getEncapsulatedValue then returns null, and
 * nothing sets the flag back.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.Impression
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

/**
 * @suppress
 */
class ImpressionParser : VastElementHandler<Impression?> {

    private var startColumn: Int? = null
    private val impression = Impression()

    // if inline ad tag does not have impression value, then mark it as invalid
    private var valid = true

    companion object {
        const val TAG_IMPRESSION = "Impression"
        const val ATTRIBUTE_IMPRESSION_ID = "id"
    }

    override fun getEncapsulatedValue(): Impression? {
        return if (valid) {
            impression
        } else null
    }

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: VastParserEvent, route: String) {

        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                impression.impressionId = parser.getAttributeValue(null, ATTRIBUTE_IMPRESSION_ID)
            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                impression.value = parser.text.trim()
            }
            VastParserEvent.END_TAG_EVENT -> {
                if (parser.name == TAG_IMPRESSION) {

                    // Validate impression value
                    if (route.contains("InLine") && impression.value.isEmpty()) {
                        // impression is empty, mark as invalid
                        valid = false
                    }

                    impression.xmlString = VastElementHandler.obtainXmlString(
                        vastParser.xmlString, startColumn, parser.columnNumber
                    )
                }
            }
            else -> {
            }

        }

    }
}
