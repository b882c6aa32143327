/*
 * Builds a ViewableImpression from its element. The start tag gives the id. The text of each
 * Viewable, NotViewable or ViewUndetermined child is read directly, with no child parser, and
 * appended to the matching list. Each list is created on its first kept URL. The closing tag
 * stores the element's source text, and getEncapsulatedValue returns the object whatever it holds.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.ViewableImpression
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class ViewableImpressionParser : VastElementHandler<ViewableImpression> {
    /**
     * This is the start tag's column, paired with the closing tag's column to cut xmlString.
     */
    private var startColumn: Int? = null
    val viewableImpression = ViewableImpression()

    override fun onVastParserEvent(
        vastParser: VastParser,
        vastParserEvent: VastParserEvent,
        route: String
    ) {
        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                viewableImpression.id = parser.getAttributeValue(null, ATTRIBUTE_ID)
            }
            VastParserEvent.NEXT_TAG_EVENT -> {
                // Each child is a URL; one without text is skipped.
                when (parser.name) {
                    TAG_VIEWABLE -> {
                        // return ends only this event's handling, so the next child still arrives
                        // as a later event.
                        val url = vastParser.parseStringElement() ?: return
                        if (viewableImpression.viewable == null)
                            // For example, two Viewable tags and no NotViewable give viewable a
                            // size of 2 and leave notViewable null.
                            viewableImpression.viewable = ArrayList()
                        viewableImpression.viewable?.add(url)
                    }
                    TAG_NOT_VIEWABLE -> {
                        val url = vastParser.parseStringElement() ?: return
                        if (viewableImpression.notViewable == null)
                            viewableImpression.notViewable = ArrayList()
                        viewableImpression.notViewable?.add(url)
                    }
                    TAG_VIEW_UNDETERMINED -> {
                        val url = vastParser.parseStringElement() ?: return
                        if (viewableImpression.viewUndetermined == null)
                            viewableImpression.viewUndetermined = ArrayList()
                        viewableImpression.viewUndetermined?.add(url)
                    }
                    else -> {}
                }
            }
            VastParserEvent.END_TAG_EVENT -> {
                // Child end tags also reach this check and are ignored by it.
                if (parser.name == TAG_VIEWABLE_IMPRESSION)
                    viewableImpression.xmlString = VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, parser.columnNumber)
            }
            else -> {}
        }
    }

    /**
     * The result is never null, even when no URL was found; the three lists are then null.
     */
    override fun getEncapsulatedValue(): ViewableImpression {
        return viewableImpression
    }

    companion object {
        const val TAG_VIEWABLE_IMPRESSION = "ViewableImpression"
        const val TAG_VIEWABLE = "Viewable"
        const val TAG_NOT_VIEWABLE = "NotViewable"
        const val TAG_VIEW_UNDETERMINED = "ViewUndetermined"
        const val ATTRIBUTE_ID = "id"
    }
}
