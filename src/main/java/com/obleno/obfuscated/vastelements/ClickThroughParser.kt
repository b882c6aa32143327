/*
 * Builds a ClickThrough from its element through the event callbacks that VastParser drives. The
 * opening tag supplies the id attribute and the start column, and text supplies the trimmed value.
 * The closing ClickThrough tag stores xmlString, derived from the whole document string plus the
 * start and end columns. The returned object is the single field, so it is never null.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.ClickThrough
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class ClickThroughParser : VastElementHandler<ClickThrough> {
    companion object {
        const val TAG_CLICK_THROUGH = "ClickThrough"
        const val ATTRIBUTE_ID = "id"
    }

    override fun getEncapsulatedValue(): ClickThrough = this.clickThrough

    private val clickThrough: ClickThrough = ClickThrough()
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
                // getAttributeValue with a null namespace returns null when the id attribute is
                // absent, so id stays null then.
                clickThrough.id = parser.getAttributeValue(null, ATTRIBUTE_ID)

            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                clickThrough.value = parser.text.trim()
            }
            VastParserEvent.END_TAG_EVENT -> {
                if (parser.name == TAG_CLICK_THROUGH)
                    clickThrough.xmlString = VastElementHandler.obtainXmlString(
                        vastParser.xmlString,
                        column,
                        parser.columnNumber
                    )
            }
            VastParserEvent.NEXT_TAG_EVENT -> Unit
        }
    }
}
