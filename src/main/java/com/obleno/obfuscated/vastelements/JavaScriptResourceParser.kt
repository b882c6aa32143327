/*
 * Turns a JavaScriptResource element into a JavaScriptResource object: the start event records the
 * opening column, apiFramework and browserOptional, text events store the trimmed body, and the
 * matching end event derives xmlString from the opening and closing columns. getEncapsulatedValue
 * hands back this one instance.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.JavaScriptResource
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class JavaScriptResourceParser : VastElementHandler<JavaScriptResource> {
    val javaScriptResource = JavaScriptResource()
    var startColumn: Int? = null

    override fun onVastParserEvent(
        vastParser: VastParser,
        vastParserEvent: VastParserEvent,
        route: String
    ) {
        val parser = vastParser.parser

        when(vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                javaScriptResource.apiFramework = parser.getAttributeValue(null, ATTRIBUTE_API_FRAMEWORK)
                // Only the exact strings "true" and "false" change browserOptional; any other
                // value, such as "TRUE", leaves its existing value in place.
                when (parser.getAttributeValue(null, ATTRIBUTE_BROWSER_OPTIONAL)) {
                    "true" -> javaScriptResource.browserOptional = true
                    "false" -> javaScriptResource.browserOptional = false
                }
            }
            VastParserEvent.END_TAG_EVENT -> {
                if (parser.name == TAG_JAVASCRIPT_RESOURCE)
                    javaScriptResource.xmlString = VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, parser.columnNumber)
            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                // Each text event replaces value, so the last trimmed text received wins.
                javaScriptResource.value = parser.text.trim()
            }
            else -> {}
        }
    }

    override fun getEncapsulatedValue(): JavaScriptResource {
        return javaScriptResource
    }

    companion object{
        const val TAG_JAVASCRIPT_RESOURCE = "JavaScriptResource"
        const val ATTRIBUTE_API_FRAMEWORK = "apiFramework"
        const val ATTRIBUTE_BROWSER_OPTIONAL = "browserOptional"
    }
}
