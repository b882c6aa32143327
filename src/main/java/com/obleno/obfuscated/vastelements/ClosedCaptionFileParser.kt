/*
 * Builds one ClosedCaptionFile from the events of a ClosedCaptionFile element: the start event
 * saves the opening column and the type and language attributes, text events set the trimmed
 * value, and the end event derives xmlString from the saved and closing columns.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.ClosedCaptionFile
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class ClosedCaptionFileParser : VastElementHandler<ClosedCaptionFile> {
    /**
     * Set only by a start event; if the end event comes first it is still null, and that null is
     * passed on to obtainXmlString.
     */
    private var startColumn: Int? = null
    val closedCaptionFile = ClosedCaptionFile()
    override fun onVastParserEvent(
        vastParser: VastParser,
        vastParserEvent: VastParserEvent,
        route: String
    ) {
        val parser = vastParser.parser

        when(vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                closedCaptionFile.type = parser.getAttributeValue(null, ATTRIBUTE_CLOSED_CAPTION_FILE_TYPE)
                closedCaptionFile.language = parser.getAttributeValue(null, ATTRIBUTE_CLOSED_CAPTION_FILE_LANGUAGE)
            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                closedCaptionFile.value = parser.text.trim()
            }
            VastParserEvent.END_TAG_EVENT -> {
                // End tags with any other name leave xmlString untouched.
                if(parser.name == TAG_CLOSED_CAPTION_FILE) {
                    closedCaptionFile.xmlString = VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, parser.columnNumber)
                }
            }
            else -> {}
        }
    }

    /**
     * Returns the same instance the events fill, so calling it before the end event gives a partly
     * filled object.
     */
    override fun getEncapsulatedValue(): ClosedCaptionFile {
        return closedCaptionFile
    }

    companion object {
        const val TAG_CLOSED_CAPTION_FILE = "ClosedCaptionFile"
        const val ATTRIBUTE_CLOSED_CAPTION_FILE_TYPE = "type"
        const val ATTRIBUTE_CLOSED_CAPTION_FILE_LANGUAGE = "language"
    }
}
