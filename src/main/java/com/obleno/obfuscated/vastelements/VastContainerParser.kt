/*
 * Collects the root element of a VAST or DAAST document into a VastContainer: the start event
 * reads the version, next-tag events add Error texts and parsed Ad elements to lists created on
 * first use, and the closing root tag decides whether the container is kept. The root tag's
 * opening and closing columns give xmlString.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.VastContainer
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParserEvent

class VastContainerParser : VastElementHandler<VastContainer> {
    val vastContainer = VastContainer()
    private var active: Boolean = true
    private var startColumn: Int? = null

    override fun onVastParserEvent(
        vastParser: VastParser,
        vastParserEvent: VastParserEvent,
        route: String
    ) {
        val parser = vastParser.parser

        when(vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                startColumn = parser.columnNumber
                vastContainer.version = parser.getAttributeValue(null, ATTRIBUTE_VAST_VERSION)
            }
            VastParserEvent.NEXT_TAG_EVENT -> {
                val rt: String = VastParser.addTagToRoute(route, TAG_VAST)
                when (parser.name) {
                    TAG_ERROR -> {
                        val element: String =
                            vastParser.parseStringElement() ?: return
                        if (vastContainer.errorList == null)
                            vastContainer.errorList = ArrayList()
                        vastContainer.errorList?.add(element)
                    }
                    "Ad" -> {
                        // A null Ad from AdParser is dropped the same way, so this handler never
                        // adds null to ads.
                        val ad =
                            vastParser.parseElement(AdParser::class.java, rt).getEncapsulatedValue() ?: return
                        if (vastContainer.ads == null)
                            vastContainer.ads = ArrayList()
                        vastContainer.ads?.add(ad)
                    }
                    else -> {}
                }
            }
            VastParserEvent.END_TAG_EVENT -> {
                if(parser.name == TAG_VAST || parser.name == TAG_DAAST) {
                    // A container without ads or errors is dropped unless invalid payloads are accepted
                    if (vastContainer.ads.isNullOrEmpty() && vastContainer.errorList.isNullOrEmpty() && !vastParser.acceptInvalidPayload)
                        active = false
                    // xmlString is still set when the container is dropped, though
                    // getEncapsulatedValue then returns null.
                    vastContainer.xmlString = VastElementHandler.obtainXmlString(vastParser.xmlString, startColumn, parser.columnNumber)
                }
            }
            else -> {}
        }
    }

    /**
     * Example: a VAST root with a version but no Ad or Error children returns null unless
     * acceptInvalidPayload is set.
     */
    override fun getEncapsulatedValue(): VastContainer? {
        return if (active) vastContainer else null
    }

    companion object{
        const val TAG_VAST = "VAST"
        const val TAG_DAAST = "DAAST"
        const val ATTRIBUTE_VAST_VERSION = "version"
        const val TAG_ERROR = "Error"
    }
}
