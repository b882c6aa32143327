/*
 * Reads a StaticResource element into a StaticResource object kept by this handler and returned by
 * getEncapsulatedValue. A start event stores the creativeType attribute and the start column, and
 * text events store the trimmed body. The closing StaticResource tag records an XML string from
 * the saved start column to the current column.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.StaticResource
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

/**
 * @suppress
 */
class StaticResourceParser : VastElementHandler<StaticResource> {

    private var startColumn: Int? = null
    private val staticResource = StaticResource()

    companion object {
        const val TAG_STATIC_RESOURCE = "StaticResource"
        const val ATTRIBUTE_CREATIVE_TYPE = "creativeType"
    }

    override fun getEncapsulatedValue() = staticResource

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: VastParserEvent, route: String) {

        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                staticResource.creativeType = parser.getAttributeValue(null, ATTRIBUTE_CREATIVE_TYPE)
            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                staticResource.value = parser.text.trim()
            }
            VastParserEvent.END_TAG_EVENT -> {
                // The name check keeps end events of any other element from setting xmlString with
                // that element's end column.
                if (parser.name == TAG_STATIC_RESOURCE) {
                    staticResource.xmlString = VastElementHandler.obtainXmlString(
                        vastParser.xmlString, startColumn, parser.columnNumber
                    )
                }
            }
            else -> {
            }

        }

    }
}
