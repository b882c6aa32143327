/*
 * Reads one ExecutableResource element into an ExecutableResource object held by this handler and
 * returned by getEncapsulatedValue. Its start event supplies the apiFramework and type attributes
 * together with the start column, and text events give the trimmed body. The closing
 * ExecutableResource tag triggers obtainXmlString with the saved start column and the current
 * column.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.ExecutableResource
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

/**
 * @suppress
 */
class ExecutableResourceParser : VastElementHandler<ExecutableResource> {

    private var startColumn: Int? = null
    private val resource = ExecutableResource()

    companion object {
        const val TAG_EXECUTABLE_RESOURCE = "ExecutableResource"
        const val ATTRIBUTE_API_FRAMEWORK = "apiFramework"
        const val ATTRIBUTE_TYPE = "type"
    }

    override fun getEncapsulatedValue() = resource

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: VastParserEvent, route: String) {

        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                resource.apiFramework = parser.getAttributeValue(null, ATTRIBUTE_API_FRAMEWORK)
                resource.type = parser.getAttributeValue(null, ATTRIBUTE_TYPE)
            }

            VastParserEvent.TEXT_TAG_EVENT -> {
                // Only leading and trailing whitespace is removed; whitespace inside the body is
                // kept.
                resource.value = parser.text.trim()
            }

            VastParserEvent.END_TAG_EVENT -> {
                if (parser.name == TAG_EXECUTABLE_RESOURCE) {
                    resource.xmlString = VastElementHandler.obtainXmlString(
                        vastParser.xmlString, startColumn, parser.columnNumber
                    )
                }
            }

            else -> {
            }

        }

    }
}
