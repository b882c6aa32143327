/*
 * Fills a Mezzanine model from one VAST Mezzanine element. Attributes are read on the start tag,
 * the trimmed text becomes the value, and the element's XML slice is stored on the end tag. Unlike
 * the other handlers here, it applies no validity check, so getEncapsulatedValue always returns
 * the model.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.Mezzanine
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class MezzanineParser : VastElementHandler<Mezzanine> {

    companion object {
        const val TAG_MEZZANINE = "Mezzanine"
        const val ATTRIBUTE_MEZZANINE_DELIVERY = "delivery"
        const val ATTRIBUTE_MEZZANINE_TYPE = "type"
        const val ATTRIBUTE_MEZZANINE_WIDTH = "width"
        const val ATTRIBUTE_MEZZANINE_HEIGHT = "height"
        const val ATTRIBUTE_MEZZANINE_CODEC = "codec"
        const val ATTRIBUTE_MEZZANINE_ID = "id"
        const val ATTRIBUTE_MEZZANINE_FILE_SIZE = "fileSize"
        const val ATTRIBUTE_MEZZANINE_MEDIA_TYPE = "mediaType"
    }

    var startColumn: Int? = null
    private val mezzanine = Mezzanine()

    override fun getEncapsulatedValue(): Mezzanine = mezzanine

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: VastParserEvent, route: String) {

        val xmlPullParser = vastParser.getParser()

        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {

                startColumn = xmlPullParser.columnNumber

                // delivery and type are overwritten only when the attribute is present. codec, id
                // and mediaType below are assigned directly, so they become null when absent.
                xmlPullParser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_DELIVERY)?.let {
                    mezzanine.delivery = it
                }
                xmlPullParser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_TYPE)?.let {
                    mezzanine.type = it
                }
                // Numeric attributes use toIntOrNull, so width="640" gives 640 and width="wide"
                // gives null instead of throwing.
                xmlPullParser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_WIDTH)?.let {
                    mezzanine.width = it.toIntOrNull()
                }
                xmlPullParser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_HEIGHT)?.let {
                    mezzanine.height = it.toIntOrNull()
                }
                mezzanine.codec =
                    xmlPullParser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_CODEC)
                mezzanine.id =
                    xmlPullParser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_ID)
                xmlPullParser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_FILE_SIZE)?.let {
                    mezzanine.fileSize = it.toIntOrNull()
                }
                mezzanine.mediaType =
                    xmlPullParser.getAttributeValue(null, ATTRIBUTE_MEZZANINE_MEDIA_TYPE)
            }
            VastParserEvent.TEXT_TAG_EVENT -> {

                // Each text event replaces the previous value, so only the last text segment is
                // kept, with surrounding whitespace and newlines removed.
                mezzanine.value = xmlPullParser.text.trim()
            }
            VastParserEvent.END_TAG_EVENT -> {

                // Only the Mezzanine end tag stores the slice, using the startColumn recorded at
                // the start tag.
                if (xmlPullParser.name == TAG_MEZZANINE) {

                    mezzanine.xmlString = VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, xmlPullParser.columnNumber)
                }
            }
            else -> {}
        }
    }
}
