/*
 * Fills one AdSystem object in place from the parser events of an AdSystem element and hands it
 * out through getEncapsulatedValue. A start event records the column and the version attribute,
 * and text events set the trimmed value. The closing AdSystem tag stores an XML string obtained
 * from the saved start column and the current column, so the object is complete only after that
 * event.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.AdSystem
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

/**
 * @suppress
 */
class AdSystemParser : VastElementHandler<AdSystem> {

    private var startColumn: Int? = null
    private val adSystem = AdSystem()

    companion object {
        const val TAG_AD_SYSTEM = "AdSystem"
        const val ATTRIBUTE_AD_SYSTEM_VERSION = "version"
    }

    override fun getEncapsulatedValue() = adSystem

    override fun onVastParserEvent(vastParser: VastParser, vastParserEvent: VastParserEvent, route: String) {

        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                // Saved so the end event can pass the element's starting column to
                // obtainXmlString; it stays null if no start event came first.
                startColumn = parser.columnNumber

                adSystem.apply {
                    version = parser.getAttributeValue(null, ATTRIBUTE_AD_SYSTEM_VERSION)
                }
            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                // Each text event overwrites the last one, and trimming turns "  v1 " into "v1".
                adSystem.value = parser.text.trim()
            }
            VastParserEvent.END_TAG_EVENT -> {
                if (parser.name == TAG_AD_SYSTEM) {
                    adSystem.xmlString = VastElementHandler.obtainXmlString(
                        vastParser.xmlString, startColumn, parser.columnNumber
                    )
                }
            }
            else -> {
            }

        }

    }
}
