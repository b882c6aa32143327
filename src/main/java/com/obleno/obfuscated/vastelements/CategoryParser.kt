/*
 * Fills one Category from a Category element as the VastParser feeds it events. The opening tag
 * records the start column and the authority attribute, text sets the trimmed value, and the
 * matching closing tag sets xmlString from the document string and the two columns.
 * getEncapsulatedValue hands back the same instance, which is never null.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.Category
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class CategoryParser : VastElementHandler<Category> {
    companion object {
        const val TAG_CATEGORY = "Category"
        const val ATTRIBUTE_CATEGORY_AUTHORITY = "authority"
    }

    override fun getEncapsulatedValue(): Category = this.category

    private var category: Category = Category()
    /**
     * Start column of the opening tag; it stays null if no START_TAG_EVENT arrived before the
     * closing tag.
     */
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
                category.authority = parser.getAttributeValue(null, ATTRIBUTE_CATEGORY_AUTHORITY)
            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                category.value = parser.text.trim()
            }
            VastParserEvent.END_TAG_EVENT -> {
                if (parser.name == TAG_CATEGORY)
                    category.xmlString = VastElementHandler.obtainXmlString(
                        vastParser.xmlString,
                        column,
                        parser.columnNumber
                    )
            }
            VastParserEvent.NEXT_TAG_EVENT -> Unit
        }
    }
}
