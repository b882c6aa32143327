/*
 * Builds one Survey object from the events of a Survey element and returns the same instance from
 * getEncapsulatedValue. The type attribute and the start column come from the start event, and the
 * trimmed text comes from text events. The XML string comes from obtainXmlString once the closing
 * Survey tag arrives.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.Survey
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

/**
 * @suppress
 */
class SurveyParser : VastElementHandler<Survey> {

    /**
     * Null until the first start event; the end event reads it, so START_TAG_EVENT must reach this
     * handler before END_TAG_EVENT.
     */
    private var startColumn: Int? = null
    private val survey = Survey()

    companion object {
        const val TAG_SURVEY = "Survey"
        const val ATTRIBUTE_SURVEY_TYPE = "type"
    }

    override fun getEncapsulatedValue() = survey

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: VastParserEvent, route: String) {

        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                survey.type = parser.getAttributeValue(null, ATTRIBUTE_SURVEY_TYPE)
            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                survey.value = parser.text.trim()
            }
            VastParserEvent.END_TAG_EVENT -> {
                if (parser.name == TAG_SURVEY) {
                    survey.xmlString = VastElementHandler.obtainXmlString(
                        vastParser.xmlString, startColumn, parser.columnNumber
                    )
                }
            }
            else -> {
            }

        }

    }
}
