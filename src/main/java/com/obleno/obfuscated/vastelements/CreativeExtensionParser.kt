/*
 * Reads one VAST CreativeExtension element into a CreativeExtension model. Attributes come from
 * the start-tag event, but the inner body comes from a separate regex pass over the raw XML.
 * parseCreativeExtensionValues fills a list that every instance shares, and each end tag takes the
 * next entry from it. So the list must be filled for the same document before events arrive, and
 * bodies are matched to extensions only by their order.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.CreativeExtension
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent
import kotlin.math.max

class CreativeExtensionParser : VastElementHandler<CreativeExtension> {

    companion object {

        const val TAG_CREATIVE_EXTENSION = "CreativeExtension"
        const val ATTRIBUTE_CREATIVE_EXTENSION_TYPE = "type"

        /**
         * Shared cursor into valuesList. It advances once per CreativeExtension end tag across all
         * parser instances, so it follows document order rather than any single instance.
         */
        var valuesIndex = 0
        /**
         * The body part refuses to cross a closing tag, so each match stops at the first closing
         * tag; '.' matches newlines too, so a multi-line body is matched like a one-line one.
         */
        private val creativeExtensionPattern = Regex("<\\s*CreativeExtension(\\s[^>]*)?>((?!</\\s*CreativeExtension\\s*>).)*</\\s*CreativeExtension\\s*>", RegexOption.DOT_MATCHES_ALL)
        val valuesList = mutableListOf<String>()

        /**
         * Resets the shared list and cursor, then stores each match's body in document order. With
         * no matches the list stays empty, and end tags then leave value untouched.
         */
        fun parseCreativeExtensionValues(xml: String) {

            valuesList.clear()
            valuesIndex = 0

            var nextMatch = creativeExtensionPattern.find(xml, 0)

            while (nextMatch != null) {

                // Cuts between the first '>' and the last '<'. The first '>' ends the opening tag,
                // because the pattern allows no '>' inside the attributes, and the last '<' starts
                // the closing tag. For example, <CreativeExtension
                // type="t"><a/></CreativeExtension> yields <a/>.
                val creativeExtensionValue =

                    nextMatch.value.substring(nextMatch.value.indexOf('>') + 1, max(nextMatch.value.lastIndexOf('<'), 0))

                valuesList.add(creativeExtensionValue)

                nextMatch = nextMatch.next()
            }
        }
    }

    private val creativeExtension = CreativeExtension()
    var startColumn:Int? = null

    override fun getEncapsulatedValue(): CreativeExtension? = creativeExtension

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: VastParserEvent, route: String) {

        val xmlPullParser = vastParser.getParser()

        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {

                if (xmlPullParser.name == TAG_CREATIVE_EXTENSION) {

                    startColumn = xmlPullParser.columnNumber

                    // The 'type' attribute goes to its own field, and every other attribute is
                    // kept by name in the attributes map.
                    for (i in 0 until xmlPullParser.attributeCount) {

                        if (xmlPullParser.getAttributeName(i) == ATTRIBUTE_CREATIVE_EXTENSION_TYPE) {

                            creativeExtension.type = xmlPullParser.getAttributeValue(i)
                        } else {

                            creativeExtension.attributes[xmlPullParser.getAttributeName(i)] = xmlPullParser.getAttributeValue(i)
                        }
                    }
                }
            }
            VastParserEvent.END_TAG_EVENT -> {

                if (xmlPullParser.name == TAG_CREATIVE_EXTENSION) {

                    // The guard stops an end tag that has no matching regex entry from indexing
                    // past the list; in that case value is left unchanged.
                    if (valuesIndex < valuesList.size) {

                        creativeExtension.value = valuesList[valuesIndex]
                        valuesIndex++
                    }

                    creativeExtension.xmlString =
                        VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, xmlPullParser.columnNumber)
                }
            }
            else -> {}
        }
    }
}
