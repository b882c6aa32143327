/*
 * Collects an InLine ad from its element and stores the results on one shared InLine. Simple
 * children are read as strings, while other children go to their own handlers through
 * vastParser.parseElement, with InLine added to the route. The wrapper tags Extensions and
 * AdVerifications only create their lists, and Creatives only raises a depth counter, so the item
 * tags inside them decide what is stored. At the closing InLine tag the handler decides validity,
 * and getEncapsulatedValue then yields null for an invalid ad.
 */
package com.obleno.obfuscated.vastelements

import com.ad.core.adFetcher.model.InLine
import com.obleno.obfuscated.vastparser.VastElementHandler
import com.obleno.obfuscated.vastparser.VastParser
import com.obleno.obfuscated.vastparser.VastParser.addTagToRoute
import com.obleno.obfuscated.vastparser.VastParserEvent
import com.obleno.obfuscated.vastparser.VastParserException.VastElementException
import com.obleno.obfuscated.vastparser.VastParserException.VastParsingException
import java.io.IOException
import org.xmlpull.v1.XmlPullParserException

/**
 * [VastElementHandler] class handling the parsing of the VAST element InLine.
 * @property inLine [InLine] object filled during the parsing.
 */
class InLineParser : VastElementHandler<InLine> {
    companion object {
        const val TAG_IN_LINE = "InLine"
        const val TAG_AD_SERVING_ID = "AdServingId"
        const val TAG_CREATIVES = "Creatives"
        const val TAG_AD_TITLE = "AdTitle"
        const val TAG_DESCRIPTION = "Description"
        const val TAG_ERROR = "Error"
        const val TAG_EXPIRES = "Expires"
        const val TAG_EXTENSIONS = "Extensions"
        const val TAG_AD_VERIFICATIONS = "AdVerifications"
    }

    override fun getEncapsulatedValue(): InLine? = if (valid) inLine else null
    private val inLine: InLine = InLine()
    /**
     * Holds the parser of each creative that produced a value, in the same order as
     * inLine.creatives, so that the closing tag can ask each one for essentialValid.
     */
    private val creativeParsers: MutableList<CreativeParser> = ArrayList()
    /**
     * Number of Creatives tags currently open, raised on each opening and lowered on each closing
     * Creatives tag; a Creative is parsed only while this is exactly 1.
     */
    private var creativesDepth = 0
    private var column: Int? = null
    /**
     * Starts true and can be cleared only by the checks at the closing InLine tag;
     * acceptInvalidPayload sets it back to true.
     */
    private var valid: Boolean = true
    @Throws(
        VastParsingException::class,
        VastElementException::class,
        IOException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        XmlPullParserException::class
    )
    override fun onVastParserEvent(
        vastParser: VastParser,
        vastParserEvent: VastParserEvent, route: String
    ) {
        val parser = vastParser.parser
        when (vastParserEvent) {
            VastParserEvent.START_TAG_EVENT -> {
                this.column = parser.columnNumber
            }
            VastParserEvent.TEXT_TAG_EVENT -> {
                if (!parser.text.trim().isEmpty()) {
                    // text content directly inside InLine is ignored
                }
            }
            VastParserEvent.NEXT_TAG_EVENT -> {
                // Route handed to child handlers is the incoming route with InLine appended;
                // Creative, Verification and Extension also append their wrapper tag.
                val nextRoute = addTagToRoute(route, TAG_IN_LINE)
                when (parser.name) {
                    TAG_EXPIRES -> {
                        // A body of 30 sets expires to 30. A body of abc, or a missing body turned
                        // into an empty string, makes toInt throw, and that is rethrown as
                        // VastElementException carrying the text and the Expires tag name.
                        var expiresValue = ""
                        try {
                            expiresValue = vastParser.parseStringElement() ?: ""
                            inLine.expires = expiresValue.toInt()
                        } catch (e: NumberFormatException) {
                            throw VastElementException(expiresValue, TAG_EXPIRES)
                        }
                    }
                    // Only creates the list; the Extension branch stores the items and drops them
                    // through the safe call if no Extensions tag came first.
                    TAG_EXTENSIONS -> if (inLine.extensions == null) {
                        inLine.extensions = ArrayList()
                    }

                    TAG_ERROR -> {
                        // The list is created even when this Error element yields no string, so an
                        // empty errors list can appear.
                        if (inLine.errors == null) {
                            inLine.errors = ArrayList()
                        }
                        val encapsulatedValue = vastParser.parseStringElement()
                        if (encapsulatedValue != null)
                            inLine.errors?.add(encapsulatedValue)
                    }
                    TAG_AD_SERVING_ID -> {
                        inLine.adServingId = vastParser.parseStringElement() ?: ""
                    }
                    TAG_CREATIVES -> {
                        ++creativesDepth
                    }
                    TAG_AD_VERIFICATIONS -> if (inLine.adVerifications == null) {
                        inLine.adVerifications = ArrayList()
                    }

                    TAG_AD_TITLE -> inLine.adTitle = vastParser.parseStringElement() ?: ""
                    TAG_DESCRIPTION -> inLine.description = vastParser.parseStringElement()
                    "AdSystem" -> inLine.adSystem =
                        vastParser.parseElement(AdSystemParser::class.java, nextRoute)
                            .encapsulatedValue

                    "ViewableImpression" -> inLine.viewableImpression =
                        vastParser.parseElement(
                            ViewableImpressionParser::class.java, nextRoute
                        ).encapsulatedValue

                    "Pricing" -> inLine.pricing =
                        vastParser.parseElement(PricingParser::class.java, nextRoute)
                            .encapsulatedValue
                    "Survey" -> inLine.survey =
                        vastParser.parseElement(SurveyParser::class.java, nextRoute).encapsulatedValue
                    "Impression" -> vastParser.parseElement(
                        ImpressionParser::class.java, nextRoute
                    ).encapsulatedValue?.let { inLine.impressions.add(it) }
                    "Advertiser" -> inLine.advertiser =
                        vastParser.parseElement(AdvertiserParser::class.java, nextRoute)
                            .encapsulatedValue
                    // The categories list is made on the first parsed category, so it stays null
                    // when the ad has none.
                    CategoryParser.TAG_CATEGORY -> vastParser.parseElement(
                        CategoryParser::class.java, nextRoute
                    ).encapsulatedValue?.let {
                        if (inLine.categories == null) inLine.categories = arrayListOf()
                        inLine.categories?.add(it)
                    }
                    "Creative" -> if (creativesDepth == 1) {
                        // At depth 1, a Creative directly under Creatives gets the route InLine
                        // then Creatives; at depth 0 or 2 no handler is run for it here.
                        val creativeObjectRoute = addTagToRoute(nextRoute, TAG_CREATIVES)
                        val creativeParser =
                            vastParser.parseElement(CreativeParser::class.java, creativeObjectRoute)
                        // The value and its parser are added together, which keeps both lists
                        // aligned; a creative with a null value adds neither.
                        creativeParser.encapsulatedValue?.let { obj ->
                            inLine.creatives.add(obj)
                            creativeParsers.add(creativeParser)
                        }
                    }
                    "Verification" -> {
                        // The verification is added only if an AdVerifications tag already created
                        // the list; otherwise it is dropped.
                        vastParser.parseElement(
                            VerificationParser::class.java,
                            addTagToRoute(nextRoute, TAG_AD_VERIFICATIONS)
                        ).encapsulatedValue?.let { inLine.adVerifications?.add(it) }
                    }
                    "Extension" -> vastParser.parseElement(
                        VastExtensionParser::class.java, addTagToRoute(nextRoute, TAG_EXTENSIONS)
                    ).encapsulatedValue?.let { obj -> inLine.extensions?.add(obj) }
                    else -> {
                    }
                }
            }
            VastParserEvent.END_TAG_EVENT -> {
                when (parser.name) {
                    TAG_CREATIVES -> {
                        --creativesDepth
                    }
                    TAG_IN_LINE -> {
                        if (inLine.impressions.isEmpty()) {
                            valid = false
                        }
                        // At least one kept creative parser must report essentialValid, and with
                        // no creatives the flag stays false. For example, two creatives that are
                        // neither essential-valid give valid false even when impressions are
                        // present.
                        var essentialValid = false
                        if (inLine.creatives.isNotEmpty()) {
                            for (it in creativeParsers) {
                                if (it.essentialValid) {
                                    essentialValid = true
                                    break
                                }
                            }
                        }
                        if (!essentialValid) {
                            valid = false
                        }
                        // This override comes after both checks, so acceptInvalidPayload keeps the
                        // ad whatever the impression and creative results were.
                        if (vastParser.acceptInvalidPayload)
                            valid = true
                        // xmlString is set here whether or not the ad is valid, using the document
                        // string and the InLine start and end columns.
                        inLine.xmlString = VastElementHandler.obtainXmlString(
                            vastParser.xmlString, column, parser.columnNumber
                        )
                    }
                }
            }
        }
    }
}
