/*
 * Reads one InteractiveCreativeFile element through VastParser events. The opening tag captures
 * the start column and the type, apiFramework and variableDuration attributes, text supplies the
 * trimmed value, and the closing tag of the same name stores xmlString built from the document
 * string and both columns. getEncapsulatedValue returns the same instance at any point, so fields
 * not yet reached are still at their defaults.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.InteractiveCreativeFile
import com.ad.core.utils.common.extension.toBooleanPermissive
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class InteractiveCreativeFileParser : VastElementHandler<InteractiveCreativeFile> {
    companion object {
        const val TAG_INTERACTIVE_CREATIVE_FILE = "InteractiveCreativeFile"
        const val ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_TYPE = "type"
        const val ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_API_FRAMEWORK = "apiFramework"
        const val ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_VARIABLE_DURATION = "variableDuration"
    }

    override fun getEncapsulatedValue(): InteractiveCreativeFile = this.interactiveCreativeFile

    private val interactiveCreativeFile: InteractiveCreativeFile = InteractiveCreativeFile()
    private var column: Int? = null

    override fun onVastParserEvent(
        vastParser: VastParser,
        vastParserEvent: VastParserEvent,
        route: String
    ) {
        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                column = parser.columnNumber
                // type and apiFramework become null when their attributes are missing.
                interactiveCreativeFile.type =
                    parser.getAttributeValue(null, ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_TYPE)
                interactiveCreativeFile.apiFramework =
                    parser.getAttributeValue(null, ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_API_FRAMEWORK)
                // variableDuration is converted with toBooleanPermissive only when the attribute
                // is present; a missing attribute leaves whatever value InteractiveCreativeFile()
                // set.
                parser.getAttributeValue(null, ATTRIBUTE_INTERACTIVE_CREATIVE_FILE_VARIABLE_DURATION)
                    ?.let {
                        interactiveCreativeFile.variableDuration = it.toBooleanPermissive()
                    }
            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                // Each text event overwrites the value, so if several arrive, the last trimmed
                // text wins.
                interactiveCreativeFile.value = parser.text.trim()
            }
            VastParserEvent.END_TAG_EVENT -> {
                if (parser.name == TAG_INTERACTIVE_CREATIVE_FILE)
                    interactiveCreativeFile.xmlString = VastElementHandler.obtainXmlString(
                        vastParser.xmlString,
                        column,
                        parser.columnNumber
                    )
            }
            VastParserEvent.NEXT_TAG_EVENT -> Unit
        }
    }
}
