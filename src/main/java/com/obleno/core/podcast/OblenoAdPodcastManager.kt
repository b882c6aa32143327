/*
 * Runs ad playback around podcast streams. A web stream URL is decorated and a listening session
 * id is fetched. Ad metadata is then loaded into an AdBreakSetup: VAST XML when client-side
 * reporting is on, JSON metadata otherwise. Only after that does the superclass start playing. The
 * same chain can instead save the metadata as XML under the app's files directory, named by the
 * MD5 of the download location, and add that location to a preference set so a later play of it
 * reads ad breaks from disk. A module connector and a main-thread RAD polling runnable are shared
 * across playback.
 */
package com.obleno.core.podcast

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Patterns
import com.ad.core.AdSDK
import com.ad.core.AdvertisementSettings
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adBaseManager.AdFormat
import com.ad.core.adBaseManager.internal.AdDataImpl
import com.ad.core.adFetcher.model.AdParameters
import com.ad.core.adFetcher.model.VastContainer
import com.ad.core.adFetcher.model.VastExtension
import com.ad.core.adFetcher.model.Verification
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.ModuleConnector
import com.ad.core.module.ModuleEvent
import com.ad.core.module.ModuleManager
import com.ad.core.podcast.AdPodcastManager
import com.ad.core.podcast.AdPodcastManagerSettings
import com.ad.core.utils.common.extension.toStringPosition
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.log.DefaultLogger
import com.obleno.core.OblenoCoreManager
import com.obleno.core.podcast.internal.model.smcModel
import com.obleno.core.zc.ZCManager
import com.obleno.obfuscated.adcontext.AdContextDecoder
import com.obleno.obfuscated.admanager.AdBreakSetup
import com.obleno.obfuscated.analytics.AnalyticsParamsProvider
import com.obleno.obfuscated.podcast.AdBreak
import com.obleno.obfuscated.podcast.AdCompanionCallback
import com.obleno.obfuscated.podcast.AdParametersCallback
import com.obleno.obfuscated.podcast.CompanionAfrCallback
import com.obleno.obfuscated.podcast.SessionIdCallback
import com.obleno.obfuscated.podcast.SmcFileCallback
import com.obleno.obfuscated.podcast.SmcFileContinuationCallback
import com.obleno.obfuscated.podcast.VastFileCallback
import com.obleno.obfuscated.podcast.VastFileContinuationCallback
import com.obleno.obfuscated.rad.AdRadEventTracker
import com.obleno.obfuscated.radconfig.RadFeatureFlags
import com.obleno.obfuscated.request.AdRequestParams
import java.io.File
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Random

/**
 * OblenoAdPodcastManager designed to control the playback of advertisements during a podcast stream.
 *
 * Ad breaks will be triggered and played following the specific given settings in the stream.
 * To start the podcast, please use the [AdPodcastManager.play] method with the correct stream URL.
 *
 */
class OblenoAdPodcastManager @JvmOverloads constructor(settings: AdPodcastManagerSettings? = null) : AdPodcastManager(settings) {

    /**
     * Replaced by a new tracker on every onRadMetadata call; checkRunnable always reads whichever
     * instance is current, and it stays null while RAD is disabled.
     */
    internal var adRadManager: AdRadEventTracker? = null
    private val prefsName = "obleno_podcast_shared_prefs"
    /**
     * Preference key for the string set of download locations whose XML was saved; play compares
     * its URI string against this set, so entries must equal the exact location.toString() used
     * when downloading.
     */
    private val downloadedUrlsKey = "downloadedUrls"
    /**
     * Read once at construction; it chooses VAST XML (reporting=true) over JSON metadata
     * (reporting=false) for both playback and download, and decides whether local playback
     * consults the downloaded set.
     */
    private var clientReporting: Boolean = !ZCManager.zcConfig.podcast.disableClientSideReporting
    /**
     * Shared decoder used by loadAdBreaks to turn each break's context into a direct-selection URL
     * and a companion flag.
     */
    private val adContextDecoder = AdContextDecoder()

    /**
     * A play call ends one of three ways. A rawresource scheme is rejected and reported to
     * listeners. A web URL goes through decoration, session id and metadata fetch before
     * super.play receives the decorated URI. Any other URI is treated as a download location whose
     * saved XML drives the ad breaks before super.play gets a file URI. If no saved file exists or
     * parsing yields null, the method returns without starting playback.
     */
    override fun play(uri: Uri) {

        // Are we attempting to play an invalid rawresource stream, e.g.: "rawresource:///podcast"?
        try {
            // The comparison ignores case, so "RAWRESOURCE" is caught too; a null scheme gives
            // null, which fails the == true test, so such URIs continue.
            if (uri.scheme?.equals("rawresource", true) == true) {
                DefaultLogger.e("OblenoSDK->OblenoPodcastManager", "Invalid podcast URL provided. The playback is aborted!")
                logInvalidStreamURL(uri.toString(), "stream URL failed SDK validation")
                return
            }
        }
        catch (e: Exception) {
            // Any exception while inspecting the URI is reported through logInvalidStreamURL with
            // the exception message, and playback is abandoned.
            DefaultLogger.e("OblenoSDK->OblenoPodcastManager", "Invalid podcast URL provided. The playback is aborted!", e)
            logInvalidStreamURL(uri.toString(), e.message)
            return
        }

        // A web URL is decorated and streamed, anything else is looked up as a downloaded podcast
        val streamUrl = uri.toString()
        if (Patterns.WEB_URL.matcher(streamUrl).matches()) {
            // true requests a live decoration; playbackSessionCallback continues with the
            // decorated URI.
            resolvePodcastUri(uri.toString(), true, playbackSessionCallback())
            return
        }
        else {

            // load from file
            val vastXMLPath = "${uri.toString().md5()}.xml"
            // The name must match saveVastFile's naming, MD5 hex of the same URI string, so play
            // has to receive the exact location that was passed to startDownloadPodcast.
            var vastXMLContentString: String? = null
            // Without an application context the content stays null and nothing is played.
            AdSDK.applicationContext?.apply {
                File("$filesDir/OblenoDocuments/VASTfiles/$vastXMLPath").apply {
                    if (this.exists()) {
                        vastXMLContentString = this.readText()
                    }
                }
            }

            // parse container
            vastXMLContentString?.run {
                // acceptInvalidPayload(true) lets partly malformed saved XML still build; inside
                // this block, this is the parsed container passed to loadAdBreaks.
                VastContainer.Builder().vastXMLContentString(this).acceptInvalidPayload(true).build()?.run vastContainer@ {
                    // super.play receives a file URI built from the location string rather than
                    // the URI as given.
                    val fileUri = Uri.fromFile(File(uri.toString()))

                    // Becomes true only when client reporting is on and the location is missing
                    // from the downloaded set; it is forwarded to AdBreakSetup.setup.
                    var downloadFlow = false
                    val callback = if (clientReporting) {
                        // check if the download is over, if not, we fallback to the original VAST
                        val preference = AdSDK.applicationContext?.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                        val downloadedUrls = preference?.getStringSet(downloadedUrlsKey, setOf())
                        if (downloadedUrls?.contains(uri.toString()) == true) {
                            cachedAdBreakCallback(fileUri, uri)
                        } else {
                            downloadFlow = true
                            adBreakLoadCallback(fileUri, uri)
                        }
                    } else {
                        streamAdBreakCallback(fileUri, uri)
                    }

                    // The chosen callback runs once the setup is delivered, and it is what finally
                    // starts playback of fileUri.
                    loadAdBreaks(this, downloadFlow, callback)
                    return
                }
            }
        }
    }

    /**
     * download all advertisement sessions for this podcast. URLDataTask execute as async task
     * @param uri uri of remote podcast.
     * @param location file path of zipping podcast.
     * @param result callback execute on success or failure of the downloading operation.
     */
    fun startDownloadPodcast(uri: Uri, location: Uri, result: ((success: Boolean, error: Exception?) -> Unit)? = null) {
        val streamUrl = uri.toString()
        // An invalid URL is reported to listeners and the method returns without invoking result.
        if (!Patterns.WEB_URL.matcher(streamUrl).matches()) {
            logInvalidStreamURL(uri.toString(), "provide a valid Uri to download")
            return
        }

        // false requests a non-live decoration; after the session id arrives,
        // downloadSessionCallback fetches the metadata as text and writes it for location.
        resolvePodcastUri(uri.toString(), false) {
            fetchSessionId(it, downloadSessionCallback(it, location, result))
        }
    }

    /**
     * Call this method to stop download advertisement sessions for this podcast.
     * Use "startDownloadPodcast" method with correct stream url to start download.
     * All advertisement sessions for this podcast will be stop if call this method.
     * It stops download file operation and delete our downloaded data in specified.
     * file path of zipping podcast.
     * @param location file path of zipping podcast.
     */
    fun stopDownloadPodcast(location: Uri) {
        // The XML is named by MD5 of location, the same key play and saveVastFile use.
        deleteVastFile(location.toString())
        adDownloadManager?.stopDownloadFile(location)
    }

    /**
     * Call this method to remove downloaded advertisement sessions for this podcast.
     * It removes file path of zipping podcast.
     * @param location file path of zipping podcast.
     */
    fun removePodcast(location: Uri) {
        deleteVastFile(location.toString())
        adDownloadManager?.deleteDownloadFile(location)
    }

    /**
     * Cleans up resources used by the podcast manager: unregisters from module event notifications,
     * cleans up the ad download manager and stops the periodic RAD event check.
     */
    fun cleanup() {
        // Unregisters the connector added in init; afterwards module events such as AdAdded no
        // longer reach this manager.
        ModuleManager.remove(moduleConnector)
        adDownloadManager?.cleanup()
        // checkRunnable reposts itself indefinitely, so it must be removed explicitly here or in
        // onEndPlayback.
        handler.removeCallbacks(checkRunnable)
    }

    override fun onEndPlayback() {
        // Stops RAD polling at the end of playback; the current tracker object is kept.
        handler.removeCallbacks(checkRunnable)
    }

    override fun onRadMetadata(podcastUri: String, json: String) {
        if (!RadFeatureFlags.disabled) {
            adRadManager = AdRadEventTracker(checkInterval)
            // Each call builds a fresh tracker with the current checkInterval and registers events
            // against latestUri; polling is posted to the main-thread handler only when
            // registration reports success.
            adRadManager?.registerEventsFromJson(latestUri.toString(), json) { eventsRegistered ->
                if (eventsRegistered) {
                    handler.post(checkRunnable)
                }
            }
        }
    }


    internal fun logAfrRequest(companionZoneId: String, adId: String?, abmfm: AdBaseManagerForModules?) {
        // Default analytics params for the manager come first, then adId when present and the
        // companion zone; the lifecycle's custom data goes as a separate map.
        val linkedHashMap = LinkedHashMap<String, Any>().apply {
            putAll(AnalyticsParamsProvider.defaultAnalyticsParams(abmfm, null, null))
            adId?.run {
                put("adId", this)
            }
            put("companionZone", companionZoneId)
        }
        val event = AnalyticsEvent("companion-ad-afr-request", "ADRET", AnalyticsCollector.Level.INFO,
            linkedHashMap, abmfm?.analyticsLifecycle?.customData?.params?.toMap())
        AdSDK.analytics?.log(event)
    }

    internal fun logAfrRequestError(companionZoneId: String, adId: String?, abmfm: AdBaseManagerForModules?, customParams: Map<String, Any>? = null) {
        // Defaults go in first so later keys override them. error starts as AFR_ERROR; when
        // customParams is given it is merged and error is then forced to AFR_BANNER_ERROR, even if
        // customParams carried its own error key. adId and companionZone are written last and
        // likewise win.
        val linkedHashMap = LinkedHashMap<String, Any>().apply {
            putAll(AnalyticsParamsProvider.defaultAnalyticsParams(abmfm, null, null))
            put("error", SDKError.SDKErrorCode.AFR_ERROR.rawValue.toString())
            customParams?.run {
                putAll(this)
                put("error", SDKError.SDKErrorCode.AFR_BANNER_ERROR.rawValue.toString())
            }
            adId?.run {
                put("adId", this)
            }
            put("companionZone", companionZoneId)
        }
        val event = AnalyticsEvent("companion-ad-afr-request-error", "ADRET", AnalyticsCollector.Level.INFO,
            linkedHashMap, abmfm?.analyticsLifecycle?.customData?.params?.toMap())
        AdSDK.analytics?.log(event)
    }

    internal fun logErrorFetchingSessionId(url: String?, reason: String?) {
        // Logs at ERROR level, then notifies every listener whose reference still resolves; a null
        // reason appears as the text "null" in the Error message.
        val linkedHashMap = LinkedHashMap<String, Any>().apply {
            putAll(AnalyticsParamsProvider.defaultAnalyticsParams(null, null, null))
            url?.run {
                put("url", this)
            }
            reason?.run {
                put("reason", this)
            }
        }
        val event = AnalyticsEvent("ad-podcast-manager-error-fetching-session-id", "ADREN",
            AnalyticsCollector.Level.ERROR, linkedHashMap)
        AdSDK.analytics?.log(event)

        listeners.forEach {
            it.get()?.onError(this, Error("error fetching sessionId $reason"))
        }
    }

    internal fun logErrorFetchingVast(url: String?, reason: String?) {
        // Same shape as logErrorFetchingSessionId, used when the metadata request fails.
        val linkedHashMap = LinkedHashMap<String, Any>().apply {
            putAll(AnalyticsParamsProvider.defaultAnalyticsParams(null, null, null))
            url?.run {
                put("url", this)
            }
            reason?.run {
                put("reason", this)
            }
        }
        val event = AnalyticsEvent("ad-podcast-manager-error-fetching-vast", "ADREN",
            AnalyticsCollector.Level.ERROR, linkedHashMap)
        AdSDK.analytics?.log(event)

        listeners.forEach {
            it.get()?.onError(this, Error("error fetching VAST $reason"))
        }
    }

    internal fun logInvalidStreamURL(streamURL: String?, reason: String?) {
        // Unlike the two fetch-error loggers, listeners receive Error(reason) directly, so a null
        // reason yields an Error with no message.
        val linkedHashMap = LinkedHashMap<String, Any>().apply {
            putAll(AnalyticsParamsProvider.defaultAnalyticsParams(null, null, null))
            streamURL?.run {
                put("url", this)
            }
            reason?.run {
                put("reason", this)
            }
        }
        val event = AnalyticsEvent("ad-podcast-manager-invalid-stream-url", "ADREN",
            AnalyticsCollector.Level.ERROR, linkedHashMap)
        AdSDK.analytics?.log(event)

        listeners.forEach {
            it.get()?.onError(this, Error(reason))
        }
    }

    internal fun logMissingCompanionZone(adId: String?, abmfm: AdBaseManagerForModules?) {
        // INFO level with no error code; processAdContext logs it when a break has a companion but
        // neither the break nor the AFR config provides a zone.
        val linkedHashMap = LinkedHashMap<String, Any>().apply {
            putAll(AnalyticsParamsProvider.defaultAnalyticsParams(abmfm, null, null))
            adId?.run {
                put("adId", this)
            }
        }
        val event = AnalyticsEvent("ad-podcast-manager-missing-companion-zone", "ADREN",
            AnalyticsCollector.Level.INFO, linkedHashMap, abmfm?.analyticsLifecycle?.customData?.params?.toMap())
        AdSDK.analytics?.log(event)
    }

    fun ByteArray.toHex(): String {
        // Each byte is masked to 0..255 before formatting, so negative bytes print as two hex
        // digits: -1 becomes "ff" and 10 becomes "0a".
        return joinToString("") { String.format("%02x", (it.toInt() and 0xff)) }
    }

    fun String.md5(): String {
        // MD5 yields 16 bytes, hence a 32-character lowercase hex string used as the saved XML
        // file name.
        return MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8)).toHex()
    }

    // region: private

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Poll period in milliseconds; at 50, checkEvent runs about 20 times per second while polling.
     * The value is also handed to each new AdRadEventTracker.
     */
    private var checkInterval: Long = 50
    /**
     * The feature flag is checked on every tick. If RAD becomes disabled mid-playback, checks stop
     * but the runnable keeps rescheduling itself until removeCallbacks is called.
     */
    private val checkRunnable = object : Runnable {
        override fun run() {
            if (!RadFeatureFlags.disabled) {
                adRadManager?.checkEvent(player.getCurrentTime())
            }
            handler.postDelayed(this, checkInterval)
        }
    }

    internal val moduleConnector: ModuleConnector = object : ModuleConnector {

        override fun onReceivedAdBaseManagerForModules(adBaseManagerForModules: AdBaseManagerForModules) {
            // Nothing to do
        }

        override fun onEventReceived(event: ModuleEvent) {
            // Events from other ad managers registered with ModuleManager are dropped here.
            if (event.adBaseManagerForModules != adBreakManager) return
            when (event.type) {

                // "DidSkip" and "NotUsed" events are ignored
                AdEvent.Type.State.DidSkip,
                AdEvent.Type.State.NotUsed -> {
                    // do nothing
                }

                // Play media file if "AdAdded" event is triggered during podcast playback
                AdEvent.Type.Other.AdAdded -> {
                    event.ad?.run {
                        // Only ads of EXTENSION format trigger playMediaFile; other formats are
                        // ignored.
                        if (adFormat == AdFormat.EXTENSION) {
                            // On failure the extended-ad flag is cleared and the podcast player
                            // resumes, so the stream does not stay paused.
                            if (!playMediaFile(this)) {
                                // If ad fails to fetch media file, let the podcast continue playing
                                playingExtendedAd = false
                                player.play()
                            }
                        }
                    }
                }

                else -> {
                    // do nothing
                }
            }
        }
    }

    init {
        // Registration happens at construction, so every instance receives module events until
        // cleanup removes the connector.
        ModuleManager.add(moduleConnector)
    }

    /**
     * Uses the same MD5 naming as saveVastFile; the result of delete is ignored, so a missing file
     * is not an error.
     */
    fun deleteVastFile(url: String) {
        val vastXMLPath = "${url.md5()}.xml"
        AdSDK.applicationContext?.run {
            File("$filesDir/OblenoDocuments/VASTfiles/$vastXMLPath").run {
                delete()
            }
        }
    }

    fun resolvePodcastUri(streamUrl: String, liveInstance: Boolean, callback: ((uri: Uri) -> Unit)) {
        // build url
        AdRequestParams.AdUrlBuilder()
            .withServer(streamUrl)
            .withScheme(
                if (streamUrl.trim().startsWith("https", true)) "https" else "http")
            .withRepoKey().apply {
                if (liveInstance) {
                    this.isPlayingLive()
                }
            }.build().run {
                this.buildUri(callback)
            }
    }

    private fun playbackSessionCallback(): ((uri: Uri) -> Unit) {
        // Chain: decorated URI, then session id, then VAST (client reporting) or JSON metadata,
        // then loadAdBreaks with downloadFlow false, then super.play with the decorated URI. The
        // stream only starts after the ad setup callback runs.
        return { decoratedUri ->
            println("Podcast decorated url aisSessionId = $decoratedUri")
            fetchSessionId(decoratedUri) { sessionId ->
                val vastCallback: (VastContainer) -> Unit = { vastContainer ->
                    loadAdBreaks(vastContainer, false) {
                        super.play(decoratedUri)
                    }
                }
                if (clientReporting) {
                    fetchVastFile(decoratedUri, sessionId, vastCallback)
                } else {
                    fetchSMCFile(decoratedUri, sessionId, vastCallback)
                }
            }
        }
    }

    private fun downloadSessionCallback(
        decoratedUri: Uri,
        location: Uri,
        result: ((success: Boolean, error: Exception?) -> Unit)?
    ): ((sessionId: String) -> Unit) {
        // After the session id, the metadata is fetched as text and written to disk. A successful
        // save adds location to the downloaded set and a failed one removes it; result receives
        // the save outcome with a null error.
        return { sessionId ->
            val vastXMLCallback: (String) -> Unit = { vastXML ->
                val saved = saveVastFile(vastXML, location)
                if (saved) {
                    saveLocationToPreference(location)
                } else {
                    removeLocationFromPreference(location)
                }
                result?.invoke(saved, null)
            }
            if (clientReporting) {
                fetchVastFileWithContinuation(decoratedUri, sessionId, vastXMLCallback)
            } else {
                fetchSmcFileWithContinuation(decoratedUri, sessionId, vastXMLCallback)
            }
        }
    }

    /**
     * Used when client reporting is off; it plays the local file URI once the ad setup is ready.
     */
    private fun streamAdBreakCallback(fileUri: Uri, uri: Uri): ((adBreakManager: AdBreakSetup) -> Unit) {
        return {
            super.play(fileUri)
        }
    }

    /**
     * Used when the location is already in the downloaded set.
     */
    private fun cachedAdBreakCallback(fileUri: Uri, uri: Uri): ((adBreakManager: AdBreakSetup) -> Unit) {
        return {
            super.play(fileUri)
        }
    }

    /**
     * Used when client reporting is on but the location is not yet in the downloaded set, together
     * with downloadFlow true.
     */
    private fun adBreakLoadCallback(fileUri: Uri, uri: Uri): ((adBreakManager: AdBreakSetup) -> Unit) {
        return {
            super.play(fileUri)
        }
    }

    /**
     * The fetched parameters, verifications and extensions are ignored. It only announces the
     * setup to ModuleManager and hands it to the caller, the same two steps taken when there is no
     * direct selection.
     */
    private fun firstBreakCallback(adBreakSetup: AdBreakSetup, adBreakSetupCallback: (AdBreakSetup) -> Unit) =
        { _: AdParameters, _: List<Verification>?, _: List<VastExtension>? ->
            ModuleManager.adBaseManagerCreatedWith(adBreakSetup)
            adBreakSetupCallback(adBreakSetup)
        }

    fun fetchAdParameters(
        uri: Uri,
        callback: ((AdParameters, List<Verification>?, List<VastExtension>?) -> Unit),
        onNoParameters: () -> Unit = {}
    ) {
        // The timeout is 3000 ms. Only the first ad's inline parameters are used. On failure, or
        // when no parameters are found, onNoParameters is called instead of the callback.
        URLDataTask(uri.toString(), timeout = 3000)
            .execute { result, _ ->
                if (result is ResultIO.Success) {
                    // The body bytes are decoded as UTF-8 and parsed leniently; a null body leaves
                    // vastContainer null, which leads to onNoParameters.
                    val vastContainer = result.output?.let {
                        VastContainer.Builder().vastXMLContentString(String(it)).acceptInvalidPayload(true).build()
                    }
                    // If the first inline ad lacks adParameters, the inner let yields null and the
                    // elvis branch calls onNoParameters instead of callback.
                    vastContainer?.ads?.firstOrNull()?.inlineAd?.let { inlineAd ->
                        inlineAd.adParameters?.let {
                            callback(it, inlineAd.adVerifications, inlineAd.extensions)
                        }
                    } ?: onNoParameters()
                } else {
                    onNoParameters()
                }
            }
    }

    private fun fetchSessionId(uri: Uri, function: (sessionId: String) -> Unit) {
        // The Range header asks for only the first two bytes of the decorated stream;
        // SessionIdCallback passes the id on to function.
        val headers = mapOf("Range" to "bytes=0-1")
        URLDataTask(uri.toString(), headers = headers, timeout = 3000)
            .executeForApiResponse(SessionIdCallback(this, function, uri))
    }

    private fun fetchSMCFile(location: Uri, sessionId: String, completion: (VastContainer) -> Unit) {
        // Same host as the decorated URI, with its path replaced by metadata and the original
        // query dropped. reporting=false and type=json select the JSON metadata, and completion
        // receives a VastContainer.
        val smcUri = location.buildUpon()
            .clearQuery()
            .path("metadata")
            .appendQueryParameter("reporting", "false")
            .appendQueryParameter("listeningSessionID", sessionId)
            .appendQueryParameter("type", "json")
        // The session id travels both as a query parameter and as the AISSessionId cookie.
        val headers = mapOf("Cookie" to "AISSessionId=$sessionId")
        URLDataTask(smcUri.toString(), headers = headers, timeout = 3000)
            .execute(SmcFileCallback(this, completion, location))
    }

    private fun fetchSmcFileWithContinuation(location: Uri, sessionId: String, completion: (String) -> Unit) {
        // Download form of the JSON request; completion receives a String, which
        // downloadSessionCallback saves as the XML file.
        val vastUri = location.buildUpon()
            .clearQuery()
            .path("metadata")
            .appendQueryParameter("reporting", "false")
            .appendQueryParameter("listeningSessionId", sessionId)
            .appendQueryParameter("type", "json")
        val headers = mapOf("Cookie" to "AISSessionId=$sessionId")
        URLDataTask(vastUri.toString(), headers = headers, timeout = 3000)
            .execute(SmcFileContinuationCallback(this, completion, location))
    }

    private fun fetchVastFile(location: Uri, sessionId: String, completion: (VastContainer) -> Unit) {
        // Client-reporting form: reporting=true and type=xml, with completion receiving the parsed
        // container.
        val vastUri = location.buildUpon()
            .clearQuery()
            .path("metadata")
            .appendQueryParameter("reporting", "true")
            .appendQueryParameter("listeningSessionID", sessionId)
            .appendQueryParameter("type", "xml")
        val headers = mapOf("Cookie" to "AISSessionId=$sessionId")
        URLDataTask(vastUri.toString(), headers = headers, timeout = 3000)
            .execute(VastFileCallback(this, completion, location))
    }

    private fun fetchVastFileWithContinuation(location: Uri, sessionId: String, completion: (String) -> Unit) {
        // Download form with reporting=true; VastFileContinuationCallback hands the response text
        // to completion.
        val vastUri = location.buildUpon()
            .clearQuery()
            .path("metadata")
            .appendQueryParameter("reporting", "true")
            .appendQueryParameter("listeningSessionId", sessionId)
        val headers = mapOf("Cookie" to "AISSessionId=$sessionId")
        URLDataTask(vastUri.toString(), headers = headers, timeout = 3000)
            .execute(VastFileContinuationCallback(this, completion, location))
    }

    private fun saveLocationToPreference(location: Uri) {
        AdSDK.applicationContext?.run {
            val preference = getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            // Android forbids modifying the set returned by getStringSet, so it is copied before
            // adding. commit writes synchronously, and a location already present is not
            // rewritten.
            val downloadedUrls = preference.getStringSet(downloadedUrlsKey, setOf())
            if (downloadedUrls == null || !downloadedUrls.contains(location.toString())) {
                val updatedUrls = downloadedUrls?.toMutableSet() ?: LinkedHashSet()
                updatedUrls.add(location.toString())
                preference.edit().putStringSet(downloadedUrlsKey, updatedUrls).commit()
            }
        }
    }

    private fun removeLocationFromPreference(location: Uri) {
        AdSDK.applicationContext?.run {
            val preference = getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            val downloadedUrls = preference.getStringSet(downloadedUrlsKey, setOf())
            // Mirror of saveLocationToPreference: it writes only when the location is actually
            // present.
            if (downloadedUrls != null && downloadedUrls.contains(location.toString())) {
                val updatedUrls = downloadedUrls.toMutableSet()
                updatedUrls.remove(location.toString())
                preference.edit().putStringSet(downloadedUrlsKey, updatedUrls).commit()
            }
        }
    }

    private fun saveVastFile(vastXML: String, location: Uri): Boolean {
        val vastXMLPath = "${location.toString().md5()}.xml"
        // Returns false only when no application context exists; an exception from writeText
        // propagates instead of returning false.
        val context = AdSDK.applicationContext ?: return false
        // The parent folder is created before VASTfiles because mkdir creates a single level.
        File("${context.filesDir}/OblenoDocuments").apply {
            if (!exists()) {
                mkdir()
            }
        }
        File("${context.filesDir}/OblenoDocuments/VASTfiles").apply {
            if (!exists()) {
                mkdir()
            }
        }
        File("${context.filesDir}/OblenoDocuments/VASTfiles/$vastXMLPath").writeText(vastXML)
        return true
    }

    // Builds a VAST document out of the ad contexts found in the SMC metadata entries
    private fun vastFromScmFile(model: smcModel): VastContainer? {
        // Starts a VAST 2.0 document; when no entry yields an ad, the result is an empty VAST
        // element.
        var vastXML = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<VAST version=\"2.0\">"
        for (metadataEntry in model.metadataList) {
            // A missing or non-numeric start becomes 0. start is divided by 1000 for Position, so
            // "90500" gives 90.5 before toStringPosition formats it.
            val start = (metadataEntry["start"] ?: "0").toIntOrNull() ?: 0
            val metadata = metadataEntry["metadata"]
            // Entries whose metadata begins with title=, in any case, are skipped. Others are
            // URL-decoded and decoded as an ad context, and an entry that fails to decode adds
            // nothing.
            if (metadata != null && !metadata.startsWith("title=", true)) {
                val decodedAdContext = AdContextDecoder().decodeString(URLDecoder.decode(metadata, "UTF-8"))
                if (decodedAdContext != null) {
                    val duration = decodedAdContext.duration.toStringPosition()
                    val position = (start.toDouble() / 1000).toStringPosition()
                    val czId = decodedAdContext.czId
                    // The zone element is added only when the decoded context carries a zone id.
                    val companionZone = if (czId != null) "<CompanionZoneId>$czId</CompanionZoneId>" else ""
                    vastXML += "<Ad id=\"" + decodedAdContext.adId + "\"><InLine><AdSystem>Adswizz</AdSystem><AdTitle>" +
                        decodedAdContext.adId + "</AdTitle><Creatives><Creative><Linear><Duration>" + duration +
                        "</Duration></Linear></Creative></Creatives><Extensions><Extension type=\"AdServer\"><AdContext>" +
                        decodedAdContext.oblenoContext + "</AdContext><Position>" + position + "</Position>" + companionZone +
                        "</Extension></Extensions></InLine></Ad>"
                }
            }
        }
        vastXML += "</VAST>"
        return VastContainer.Builder().vastXMLContentString(vastXML).acceptInvalidPayload(true).build()
    }

    /**
     * Breaks are built from the container's ads. Each break's context yields a direct-selection
     * URI and a companion flag. The setup is then delivered, waiting for the first break's
     * parameter fetch when that break has a URI. Independently, advertising settings are requested
     * so every break is processed for parameters and companions.
     */
    fun loadAdBreaks(vastXML: VastContainer, downloadFlow: Boolean, adBreakSetupCallback: (AdBreakSetup) -> Unit) {
        val adBreakSetup = AdBreakSetup(this)

        val ads = vastXML.ads
        // Missing ads or a present error list still announce and return the empty setup, so
        // playback continues without ad breaks.
        if (ads == null || vastXML.errorList != null) {
            ModuleManager.adBaseManagerCreatedWith(adBreakSetup)
            adBreakSetupCallback(adBreakSetup)
            return
        }

        adBreakSetup.setup(ads, downloadFlow)

        // Direct selection
        adBreakSetup.adBreaks.forEach { adBreak ->
            val context = adBreak.context
            if (context != null) {
                // The decoder receives the context as a ctx= parameter and returns a URL or null
                // plus a companion flag, both copied onto the break and its ad data.
                val streamUrlParameter = "ctx=$context"
                val adContextData = adContextDecoder.getUrlFromEncodedAdContext(streamUrlParameter)
                val url = adContextData.first
                val hasCompanion = adContextData.second

                adBreak.directSelectionUri = if (url != null) Uri.parse(url) else null
                adBreak.hasCompanion = hasCompanion
                (adBreak.adData as AdDataImpl).hasCompanion = hasCompanion
            }
        }

        // Only the first break decides whether delivery waits on a network fetch; an empty break
        // list takes the else branch.
        val firstAdBreak = adBreakSetup.adBreaks.firstOrNull()
        val directSelectionUri = firstAdBreak?.directSelectionUri

        // With direct selection the first break's ad parameters are fetched before notifying;
        // without them the setup is notified all the same.
        if (directSelectionUri != null) {
            // On success firstBreakCallback delivers the setup, and on failure or missing
            // parameters the trailing lambda does the same two steps.
            fetchAdParameters(directSelectionUri, firstBreakCallback(adBreakSetup, adBreakSetupCallback)) {
                ModuleManager.adBaseManagerCreatedWith(adBreakSetup)
                adBreakSetupCallback(adBreakSetup)
            }
        } else {
            ModuleManager.adBaseManagerCreatedWith(adBreakSetup)
            adBreakSetupCallback(adBreakSetup)
        }

        // Getting Ad Settings, for "aw_0_awz.listenerid" param for AFR
        AdvertisementSettings.getAdvertisingSettings { adAnalyticsIdentifierForAdvertising, _ ->
            adBreakSetup.adBreaks.forEachIndexed { index, adBreak ->
                processAdContext(index, adBreak, adAnalyticsIdentifierForAdvertising)
            }
        }
    }

    /**
     * Index 0 is skipped for parameters because loadAdBreaks already fetched the first break's
     * URI; later breaks receive results through AdParametersCallback. For breaks with a companion,
     * an AFR GET request is built from the config, zone, context and identifiers.
     */
    private fun processAdContext(index: Int, adBreak: AdBreak, adAnalyticsIdentifierForAdvertising: String?) {

        // Fetching ad parameters if is not first break
        val directSelectionUri = adBreak.directSelectionUri
        if (directSelectionUri != null && index != 0) {
            fetchAdParameters(directSelectionUri, AdParametersCallback(adBreak))
        }

        // Fetching Companion ad
        if (adBreak.hasCompanion) {
            (adBreak.adData as AdDataImpl).hasCompanion = true
            val callback = AdCompanionCallback(this, adBreak)
            val oblenoGdpr = OblenoCoreManager.gdprConsent.stringValue()
            val afrConfig = OblenoCoreManager.afrConfig
            val adID = adBreak.adData?.id ?: ""
            val context = adBreak.context ?: ""

            // Note: adBreak.companionZoneId - can carry undefined zone
            val companionZone = adBreak.companionZoneId ?: afrConfig?.companionZone
            // When neither the break nor the AFR config supplies a zone, only the missing-zone
            // event is logged and the companion callback is not invoked.
            if (companionZone == null) {
                logMissingCompanionZone(adID, adBreakManager)
                return
            }

            // With a zone but no AFR config, the failure is logged and reported to the companion
            // callback as AFR_ERROR.
            if (afrConfig == null) {
                logAfrRequestError(companionZone, adID, adBreakManager)
                callback(ResultIO.Failure(SDKError.buildSdkError(SDKError.SDKErrorCode.AFR_ERROR)))
                return
            }

            val macPath = afrConfig.server
            // Ensures one slash before the endpoint: "srv" becomes "srv/", "srv/" stays as is, and
            // an empty server stays empty.
            val macServer = if (macPath.isNotEmpty() && macPath[macPath.lastIndex] != '/') "$macPath/" else macPath
            // aw_0_1st.cb carries a random long so each request URL differs.
            val params: MutableMap<String, String> = mutableMapOf(
                "aw_0_1st.zoneId" to companionZone,
                "aw_0_1st.context" to context,
                "aw_0_1st.cb" to Random().nextLong().toString(),
            )
            // The listener id is added only when non-empty, and the GDPR string only when
            // non-null.
            if (adAnalyticsIdentifierForAdvertising != null && adAnalyticsIdentifierForAdvertising.isNotEmpty()) {
                params["aw_0_awz.listenerid"] = adAnalyticsIdentifierForAdvertising
            }
            if (oblenoGdpr != null) {
                params["aw_0_req.gdpr"] = oblenoGdpr
            }
            params[AdRequestParams.RequestParamKey.SDK_VERSION.rawValue] = AdRequestParams.sdkVersion
            // Final form: protocol, "://", server with trailing slash, endpoint, then the query
            // string built from params.
            val url = "${afrConfig.protocol.rawValue}://" + macServer + afrConfig.endpoint + Utils.urlQueryStringFor(params.toMap())

            // GET with no body or headers and a 3000 ms timeout; CompanionAfrCallback receives the
            // zone, ad id and companion callback.
            URLDataTask(url, Utils.HttpMethodEnum.GET, null, null, 3000)
                .execute(CompanionAfrCallback(this, companionZone, adID, callback))
        }
    }

    // endregion: private

    companion object {
        /**
         * Helper static function to apply the needed decoration to the podcast stream url before to set it to the play.
         *
         * @param url the URL to the podcast stream.
         * @return the uri decorated.
         */
        fun decorateUrl(url: String): Uri {
            // Same builder chain as resolvePodcastUri, except the live flag is always set.
            fun decorateUrlWith(streamUrlString: String): AdRequestParams {

                val adUrlBuilder = AdRequestParams.AdUrlBuilder()
                    .withServer(streamUrlString)
                    .withScheme(if (streamUrlString.trim().startsWith("https", true)) "https" else "http")
                    .withRepoKey()
                adUrlBuilder.isPlayingLive()
                val adRequestParams = adUrlBuilder.build()
                return adRequestParams
            }

            val urlParameters = decorateUrlWith(url)
            // buildSynchronizedUri returns the decorated Uri directly, unlike buildUri, which
            // delivers it through a callback.
            return urlParameters.buildSynchronizedUri()
        }
    }

}
