/*
 * Turns VAST ad XML into a list of InlineAd objects and hands that list to completedAds.
 * decodeVastXML converts the XML with Jackson into a tree, re-reads it as org.json objects and
 * decodes each Ad: InLine ads become InlineAd values, while Wrapper ads only queue their
 * VASTAdTagURI. Queued URIs are then fetched one at a time with OkHttp, and each response is fed
 * back into decodeVastXML, so nested wrappers extend the queue. Once the queue is empty,
 * completedAds receives adList with every ad decoded so far by this instance.
 */
package com.raltalin.lamusica.util20.ads

import android.util.Log
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule
import com.fasterxml.jackson.dataformat.xml.XmlMapper
import com.google.gson.Gson
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

class OblenoVastParser(
    val completedAds: (ArrayList<InlineAd>) -> Unit,
) {

    /**
     * XML element names, used as keys because Jackson turns each child element into a key of the
     * same name.
     */
    companion object {
        const val VAST_TAG = "VAST"
        const val AD_TAG = "Ad"
        const val INLINE_TAG = "InLine"
        const val WRAPPER_TAG = "Wrapper"
        const val VAST_AD_TAG = "VASTAdTagURI"
        const val IMPRESSION_TAG = "Impression"
        const val CREATIVES_TAG = "Creatives"
        const val CREATIVE_TAG = "Creative"
        const val LINEAR_TAG = "Linear"
        const val TRACKING_EVENT_TAG = "TrackingEvents"
        const val TRACKING_TAG = "Tracking"
        const val MEDIAFILES_TAG = "MediaFiles"
        const val MEDIAFILE_TAG = "MediaFile"
        const val COMPANION_ADS_TAG = "CompanionAds"
        const val COMPANION_TAG = "Companion"

        const val STATIC_RESOURCE_TAG = "StaticResource"
        const val HTML_RESOURCE_TAG = "HTMLResource"

        /**
         * Key that an element's text is placed under, set on the XmlMapper in xmlToJson;
         * attributes such as type become sibling keys.
         */
        const val CONTENT_PROPERTY = "content"
        const val TYPE_PROPERTY = "type"
        const val CREATIVE_TYPE_PROPERTY = "creativeType"
    }

    val gson = Gson()

    private val requestClient = OkHttpClient()

    /**
     * Never reassigned in this class, so requests and removals always act on the head of
     * pendingVastList, giving first-in first-out order.
     */
    private var vastIndex = 0
    /**
     * Ads gather here across every decodeVastXML call on this instance, and this same list object
     * is passed to completedAds.
     */
    private var adList = ArrayList<InlineAd>()
    /**
     * Wrapper URIs still to fetch; it is appended to while decoding and shrinks after each request
     * settles.
     */
    private val pendingVastList: ArrayList<String> = ArrayList<String>()

    /**
     * Every path reaches checkPendingVast exactly once, so XML that cannot be parsed or holds no
     * Ad still moves the queue on. decodeAds runs first so that wrapper URIs found in this
     * document are queued before the check.
     */
    fun decodeVastXML(response: String) {
        val xmlJson = xmlToJson(response)
        if (xmlJson != null) {
            val jsonObject = convertJsonNodeToJSONObject(xmlJson)
            // An object with Ad at the top level is accepted too, because the VAST root element
            // itself does not become a key.
            if (jsonObject != null && (jsonObject.has(VAST_TAG) || jsonObject.has(AD_TAG))) {
                val vast = if (jsonObject.has(VAST_TAG)) getObject(jsonObject, VAST_TAG) else jsonObject
                if (!vast.has(AD_TAG)) {
                    checkPendingVast()
                    return
                }
                val ads = getArray(vast, AD_TAG)
                adList.addAll(decodeAds(ads))
                checkPendingVast()
            } else {
                checkPendingVast()
            }
        } else {
            checkPendingVast()
        }
    }

    /**
     * Drives the loop. With a start document holding one InLine ad and wrappers A and B, adList
     * gets one ad and the queue [A, B]; A is fetched and decoded (possibly queueing C at the end),
     * then B, then C, and only then does completedAds fire. Once any wrapper has been fetched,
     * completedAds runs on an OkHttp callback thread; otherwise it runs on the caller's thread.
     */
    private fun checkPendingVast() {
        if (pendingVastList.size > 0)
            requestPendingVast()
        else
            completedAds(adList)
    }

    private fun requestPendingVast(
    ) {
        // Request.Builder.url throws for a malformed URL; the catch drops that entry and carries
        // on with the rest of the queue.
        try {
            val request = Request.Builder()
                .url(pendingVastList[vastIndex])
                .build()

            requestClient.newCall(request)
                .enqueue(object : Callback {
                    // A network failure skips this wrapper instead of stopping, so completedAds is
                    // still reached.
                    override fun onFailure(call: Call, e: IOException) {
                        Log.d("AdsManager", "requestPendingVast: FAILED - ${e.message}")
                        removeFromPendingVastList()
                        checkPendingVast()
                    }

                    override fun onResponse(call: Call, response: Response) {
                        Log.d(
                            "AdsManager",
                            "requestPendingVast: ${if (response.isSuccessful) "SUCCESS" else "FAILED"} - ${response.message}"
                        )
                        // The URL is removed before decoding. decodeVastXML calls checkPendingVast
                        // again, which would otherwise fetch the same head entry a second time.
                        // Any body is decoded whether or not the status was successful.
                        removeFromPendingVastList()
                        decodeVastXML(response.body!!.string())
                    }
                })

        } catch (e: Exception) {
            Log.e("AdsManager", "VAST Request: FAILED - ${e.message}")
            removeFromPendingVastList()
            checkPendingVast()
        }
    }

    private fun removeFromPendingVastList() {
        pendingVastList.removeAt(vastIndex)
    }

    private fun addToPendingVastList(vastUrl: String) {
        pendingVastList.add(vastUrl)
    }


    private fun decodeAds(ads: JSONArray): ArrayList<InlineAd> {
        val decodedAds = ArrayList<InlineAd>()
        for (i in 0 until ads.length()) {
            val adJsonObject = ads.getJSONObject(i)
            val inlineAd = decodeAd(adJsonObject)
            inlineAd?.let { decodedAds.add(it) }
        }
        return decodedAds
    }

    /**
     * Wrappers add nothing directly; they only queue their URI and yield null, which decodeAds
     * drops.
     */
    private fun decodeAd(ad: JSONObject): InlineAd? {
        return if (ad.has(INLINE_TAG)) {
            val inLine = getObject(ad, INLINE_TAG)
            decodeInlineAd(inLine)
        } else {
            verifyWrapperAd(ad)
            null
        }
    }

    private fun decodeInlineAd(ad: JSONObject): InlineAd? {
        var inlineAd: InlineAd? = null

        // Both Impression and Creatives must be present, and Creatives must hold a Creative,
        // otherwise the ad is dropped as null.
        if (ad.has(IMPRESSION_TAG) && ad.has(CREATIVES_TAG)) {
            val creatives = getObject(ad, CREATIVES_TAG)
            if (!creatives.has(CREATIVE_TAG)) return inlineAd

            val creativesArray = getArray(creatives, CREATIVE_TAG)
            inlineAd = decodeCreatives(creativesArray)

            if (ad.has(IMPRESSION_TAG)) {
                // Impressions go through getArray because a single Impression element converts to
                // an object rather than an array. One without attributes converts to a plain
                // string, which is put under "content" as the others have it.
                val impression = getArray(ad, IMPRESSION_TAG)
                for (i in 0 until impression.length()) {
                    if (isString(impression[i])) impression.put(i, JSONObject().put(CONTENT_PROPERTY, impression[i]))
                }
                inlineAd.impressionEvent = gson.fromJson(
                    impression.toString(),
                    Array<ImpressionEvent>::class.java
                ).asList()
            }
        }
        return inlineAd
    }

    /**
     * Only the first Linear and the first CompanionAds that decode are kept. Because a failed
     * decode leaves the field null, a later one is still tried: with creatives [Linear without
     * MediaFiles, Linear with a MediaFile], the second fills linearAd.
     */
    private fun decodeCreatives(creatives: JSONArray): InlineAd {
        val inlineAd = InlineAd()

        for (i in 0 until creatives.length()) {
            if (creatives.getJSONObject(i).has(LINEAR_TAG) && inlineAd.linearAd == null) {
                val creativeJSONObject = creatives.getJSONObject(i)

                val linear = getObject(creativeJSONObject, LINEAR_TAG)
                inlineAd.linearAd = decodeLinear(linear)
            } else if (creatives.getJSONObject(i).has(COMPANION_ADS_TAG) && inlineAd.companionAd == null) {
                val creativeJSONObject = creatives.getJSONObject(i)
                val companionAds = getObject(creativeJSONObject, COMPANION_ADS_TAG)
                inlineAd.companionAd = decodeCompanion(companionAds)
            }
        }

        return inlineAd
    }

    private fun decodeLinear(linear: JSONObject): Creative.LinearAd? {
        if (!linear.has(MEDIAFILES_TAG)) {
            return null
        }
        val mediaFiles = getObject(linear, MEDIAFILES_TAG)
        if (!mediaFiles.has(MEDIAFILE_TAG)) {
            return null
        }
        // Only the first MediaFile is read when several exist.
        val media = getArray(mediaFiles, MEDIAFILE_TAG).getJSONObject(0)
        // An empty MediaFile element has no content key. The chosen MediaFile must also carry a
        // type attribute, or getString throws.
        if (!media.has(CONTENT_PROPERTY)) {
            return null
        }
        val content = media.getString(CONTENT_PROPERTY)
        val type = media.getString(TYPE_PROPERTY)

        val trackingEvent = getTracking(linear)

        return Creative.LinearAd(
            content,
            type,
            trackingEvent
        )
    }

    /**
     * Only the first Companion is read, and StaticResource is preferred over HTMLResource. The
     * stored type is the tag name, not the creativeType attribute.
     */
    private fun decodeCompanion(companionAd: JSONObject): Creative.CompanionAd? {
        if (!companionAd.has(COMPANION_TAG)) {
            return null
        }
        val companion = getArray(companionAd, COMPANION_TAG).getJSONObject(0)

        return if (companion.has(STATIC_RESOURCE_TAG)) {
            decodeResourceTag(companion, STATIC_RESOURCE_TAG)
        } else if (companion.has(HTML_RESOURCE_TAG)) {
            decodeResourceTag(companion, HTML_RESOURCE_TAG)
        } else {
            null
        }

    }

    private fun decodeResourceTag(
        companion: JSONObject,
        tag: String
    ): Creative.CompanionAd? {
        // A resource element without attributes converts to a bare string; one with attributes
        // such as creativeType becomes an object whose text sits under content.
        if (isString(companion[tag])) {
            val content = companion.getString(tag)
            val trackingEvent = getTracking(companion)
            return Creative.CompanionAd(
                content,
                tag,
                trackingEvent
            )
        } else if (isObject(companion.get(tag))) {
            val resource = getObject(companion, tag)
            if (!resource.has(CONTENT_PROPERTY)) {
                return null
            }
            val content = resource.getString(CONTENT_PROPERTY)
            // Tracking events are read from the Companion node, not from the resource element.
            val trackingEvent = getTracking(companion)
            return Creative.CompanionAd(
                content,
                tag,
                trackingEvent
            )
        }
        return null
    }

    /**
     * Returns null when TrackingEvents or Tracking is absent. Each Tracking element is expected to
     * have attributes so that it converts to an object, which Gson then maps onto TrackingEvent.
     */
    private fun getTracking(node: JSONObject): ArrayList<TrackingEvent>? {
        if (!node.has(TRACKING_EVENT_TAG)) {
            return null
        }

        val tracking = getObject(node, TRACKING_EVENT_TAG)
        if (!tracking.has(TRACKING_TAG)) {
            return null
        }

        val trackingEvent = getArray(tracking, TRACKING_TAG)
        val eventList = ArrayList<TrackingEvent>()
        for (i in 0 until trackingEvent.length()) {
            val item = trackingEvent.getJSONObject(i)
            val event = gson.fromJson(item.toString(), TrackingEvent::class.java)
            eventList.add(event)
        }

        return eventList
    }

    /**
     * The wrapper's nested ads arrive later through requestPendingVast, after all ads in the
     * current document are decoded.
     */
    private fun verifyWrapperAd(ad: JSONObject) {
        if (ad.has(WRAPPER_TAG)) {
            val wrapper = getObject(ad, WRAPPER_TAG)
            if (wrapper.has(VAST_AD_TAG)) {
                val vastURI = wrapper.getString(VAST_AD_TAG)
                addToPendingVastList(vastURI)
            }
        }
    }

    private fun isString(json: Any?): Boolean {
        return json is String
    }

    private fun isObject(json: Any?): Boolean {
        return json is JSONObject
    }

    private fun isArray(json: Any?): Boolean {
        return json is JSONArray
    }

    // A single XML child element converts to a plain value, so wrap it in an array
    private fun getArray(jsonObject: JSONObject, key: String): JSONArray {
        // For example {"Ad": {...}} becomes [{...}], while {"Ad": [{...}, {...}]} is returned as
        // it is.
        return if (isArray(jsonObject.get(key))) {
            jsonObject.get(key) as JSONArray
        } else {
            JSONArray().put(jsonObject.get(key))
        }
    }

    /**
     * Throws JSONException when the value is not an object, for example an element that has only
     * text.
     */
    private fun getObject(jsonObject: JSONObject, key: String): JSONObject {
        return jsonObject.getJSONObject(key)
    }

    /**
     * Any parse failure returns null, which decodeVastXML treats as a document with no ads.
     */
    private fun xmlToJson(xml: String): JsonNode? {
        return try {
            // The XML root element is not a key in the tree, so the children of a VAST root
            // appear at the top level.
            val xmlMapper = XmlMapper(JacksonXmlModule().apply { setXMLTextElementName(CONTENT_PROPERTY) })
            val jsonNode = xmlMapper.readTree(xml)
            jsonNode
        } catch (e: Exception) {
            Log.e("OblenoVastParser", "Error converting XML to JSON", e)
            null
        }
    }

    /**
     * Serialises the Jackson tree back to text so the decoding code can work with org.json
     * objects; a failure returns null and is handled like unparsable XML.
     */
    private fun convertJsonNodeToJSONObject(node: JsonNode): JSONObject? {
        return try {
            val objectMapper = ObjectMapper()
            val jsonStr = objectMapper.writeValueAsString(node)
            JSONObject(jsonStr)
        } catch (e: Exception) {
            Log.e("OblenoVastParser", "Error converting JsonNode to JSONObject", e)
            null
        }
    }
}
