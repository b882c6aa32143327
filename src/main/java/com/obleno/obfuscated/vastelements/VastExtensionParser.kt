/*
 * Builds a VastExtension from an Extension element. The start event saves the opening column and
 * type attribute; next-tag events pass Verification children of AdVerifications to
 * VerificationParser and read AdContext, CompanionZoneId and Position as strings; text events set
 * the trimmed value; and the closing Extension tag sets xmlString from the saved and closing
 * columns. The adVerificationsDepth counter rises on each AdVerifications start and falls on its
 * end, and only Verification tags seen at depth 1 are parsed.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.VastExtension
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class VastExtensionParser : VastElementHandler<VastExtension> {
    private var startColumn: Int? = null
    val vastExtension = VastExtension()
    // Nesting depth; only direct children of AdVerifications are parsed
    private var adVerificationsDepth = 0

    override fun onVastParserEvent(
        vastParser: VastParser,
        vastParserEvent: VastParserEvent,
        route: String
    ) {
        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                vastExtension.type = parser.getAttributeValue(null, ATTRIBUTE_TYPE)
            }
            VastParserEvent.NEXT_TAG_EVENT -> {
                val rt = VastParser.addTagToRoute(route, TAG_EXTENSION)
                when (parser.name) {
                    "AdVerifications" -> {
                        adVerificationsDepth++
                        if (vastExtension.adVerifications == null)
                            // Created once and reused, so verifications from several
                            // AdVerifications blocks land in one list.
                            vastExtension.adVerifications = ArrayList()
                    }
                    "Verification" -> {
                        if(adVerificationsDepth == 1) {
                            // The child handler gets the route extended by Extension and then
                            // AdVerifications; a null result is not added.
                            val verification = vastParser.parseElement(VerificationParser::class.java, VastParser.addTagToRoute(rt, "AdVerifications")).getEncapsulatedValue()
                            if(verification != null) {
                                vastExtension.adVerifications?.add(verification)
                            }
                        }
                    }
                    "AdContext" -> vastExtension.adContext = vastParser.parseStringElement()
                    "CompanionZoneId" -> vastExtension.companionZoneId = vastParser.parseStringElement()
                    "Position" -> vastExtension.position = vastParser.parseStringElement()
                }
            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                // Each text event replaces value, so only the last trimmed text received is kept.
                vastExtension.value = parser.text.trim()
            }
            VastParserEvent.END_TAG_EVENT -> {
                when(parser.name) {
                    "AdVerifications" -> adVerificationsDepth--
                    TAG_EXTENSION -> vastExtension.xmlString = VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, parser.columnNumber)
                    else -> return
                }
            }
            else -> {}
        }
    }

    override fun getEncapsulatedValue(): VastExtension {
        return vastExtension
    }

    companion object{
        const val TAG_EXTENSION = "Extension"
        const val TAG_COMPANION_ZONE_ID = "CompanionZoneId"
        const val ATTRIBUTE_TYPE = "type"
        const val TAG_AD_CONTEXT = "AdContext"
        const val TAG_POSITION = "Position"
    }
}
