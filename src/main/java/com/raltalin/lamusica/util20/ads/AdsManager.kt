/*
 * Keeps process-wide ad state and decides when video preroll and companion ads should be
 * requested. Until setAdvertisementSettings runs, the sample ad unit id and false flags apply.
 * After it runs, the preroll check, the ad tag URL, the companion getters and AdHelper's
 * disableInterstitial read the values it stored. Request decisions combine those flags with
 * remote-config limits and counters in PersistentStorage. This object reads those counters and
 * resets the companion ones, but never increments them.
 */
package com.raltalin.lamusica.util20.ads

import android.content.Context
import android.net.Uri
import android.util.Log
import com.raltalin.lamusica.model20.AdvertisementSettings
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.dialog.ads.VideoAdDialogFragment
import com.raltalin.lamusica.util20.PersistentStorage

object AdsManager {
    const val TAG = "AdsManager"
    var videoAdUnitId: String = "/124319096/external/single_ad_samples"
    var companionAdId = ""
        private set
    private var disableAds = false
    private var hasPreroll = false
    private var hasMidroll = false
    private var isSponsored = false
    /**
     * This is only ever true or null: true when the nested settings blocks were used. Here it is
     * only logged.
     */
    private var useAdsSettings: Boolean? = null
    var midrollVastUrl: String? = null
        private set
    var prerollVastUrl: String? = null
        private set
    /**
     * Read from remote config once, when AdsManager is first used. It supplies the preroll
     * cooldown and the companion ad amount and frequency.
     */
    private val configAdvertisements =
        LamusicaNetworkBuilder.remoteConfigResponse.advertisements
    var currentContentId = ""
        private set
    var showCompanionWebView = false

    /**
     * AdHelper.loadInterstitialAd skips loading while this is true.
     */
    var disableInterstitial = false
    private var isRequestingVideoAds = false
    private var isPlayingCompanionAds = false


    /**
     * With shouldUseAdsSettings true, values come from the nested videoAdsSettings and
     * audioAdsSettings blocks and the VAST URLs are filled in. With false, they come from the
     * top-level fields and companionAds, and both VAST URLs become null. companionAdId and
     * disableInterstitial come from the top level in both modes.
     */
    fun setAdvertisementSettings(
        advertisementSettings: AdvertisementSettings,
        shouldUseAdsSettings: Boolean = false
    ) {
        disableAds =
            if (shouldUseAdsSettings) advertisementSettings.videoAdsSettings.disableAds else advertisementSettings.disableAds
        isSponsored =
            if (shouldUseAdsSettings) advertisementSettings.videoAdsSettings.isSponsored else advertisementSettings.isSponsored
        videoAdUnitId =
            (if (shouldUseAdsSettings)
                advertisementSettings.videoAdsSettings.prerollAdUnitIds
            else
                advertisementSettings.prerollAdUnitIds).android
        companionAdId = advertisementSettings.companionAds.stationId
        hasPreroll =
            if (shouldUseAdsSettings) advertisementSettings.audioAdsSettings.hasPreroll else advertisementSettings.companionAds.hasPreroll
        hasMidroll =
            if (shouldUseAdsSettings) advertisementSettings.audioAdsSettings.hasMidroll else advertisementSettings.companionAds.hasMidroll
        useAdsSettings = if (shouldUseAdsSettings) true else null
        prerollVastUrl =
            if (shouldUseAdsSettings) advertisementSettings.audioAdsSettings.prerollVastUrl else null
        midrollVastUrl =
            if (shouldUseAdsSettings) advertisementSettings.audioAdsSettings.midrollVastUrl else null

        this.disableInterstitial = advertisementSettings.disableInterstitial


        Log.d(TAG, "disableAds:  $disableAds")
        Log.d(TAG, "isSponsored:  $isSponsored")
        Log.d(TAG, "videoAdUnitId:  $videoAdUnitId")
        Log.d(TAG, "stationId: $companionAdId")
        Log.d(TAG, "hasPreroll: $hasPreroll")
        Log.d(TAG, "hasMidroll: $hasMidroll")
        Log.d(TAG, "useAdsSettings: $useAdsSettings")
        Log.d(TAG, "prerollVastUrl: $prerollVastUrl")
        Log.d(TAG, "midrollVastUrl: $midrollVastUrl")
    }

    /**
     * Returns false on poor bandwidth, when ads are disabled, or when unsponsored content is still
     * inside the cooldown. It reads last_time_requested_ad but never writes it, so the cooldown
     * only works once something else stores that time.
     */
    fun shouldRequestVideoPrerollAd(context: Context, contentId: String = ""): Boolean {
        var requestAd = true
        try {
            // A context that is not MainActivityV2 makes the cast throw. The exception is printed
            // and the check goes on as if bandwidth were fine.
            if ((context as MainActivityV2).POOR_BANDWIDTH) return false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A repeat check for the same non-empty content id clears isSponsored, so the sponsor
        // bypass holds only for the first check. An empty id always takes the else branch.
        if (contentId.isNotEmpty() && contentId == currentContentId) {
            // The content has not changed since the last time we checked for prerolls
            isSponsored = false
        } else {
            // The content has changed since the last time we checked for prerolls
            currentContentId = contentId
        }

        val lastTimeRequested = PersistentStorage.getInstance(context)
            .getStringPreference("last_time_requested_ad", "0")
        val currentTime = (System.currentTimeMillis() / 1000)
        val requestedTimePlusRequestTimeout = (lastTimeRequested.toLong()
                + configAdvertisements.secondsBetweenPrerollAds)
        if (disableAds) {
            Log.d(TAG, "Disabled Ads")
            requestAd = false
        } else if (!isSponsored) {
            // A stored "0" means no request was recorded, so the cooldown is skipped. Example:
            // stored 1000, gap 300, now 1200 gives 1200 < 1300, so there is no preroll. From 1300
            // on, a preroll is allowed.
            if (lastTimeRequested != "0" && currentTime < requestedTimePlusRequestTimeout) {
                Log.d(TAG, "Don't show Preroll Ad")
                requestAd = false
            } else {
                Log.d(TAG, "Should show Preroll Ad")
            }
        } else {
            Log.d(TAG, "Should show Preroll Ad")
        }
        return requestAd
    }

    fun showVideoAdDialogFragment(
        mainActivityV2: MainActivityV2,
        adsManagerCallback: AdsManagerCallback
    ) {
        VideoAdDialogFragment(adsManagerCallback).show(
            mainActivityV2.supportFragmentManager,
            TAG
        )
    }

    /**
     * The correlator is the current time in seconds, so calls made in different seconds give
     * different URLs.
     */
    fun getAdTagUri(): Uri {
        Log.d(TAG, "videoAdUnitId: $videoAdUnitId")
        val timestamp = System.currentTimeMillis() / 1000
        val prodAdTagUri =
            ("https://pubads.g.doubleclick.net/gampad/ads?sz=640x480"
                    + "&iu=" + videoAdUnitId
                    + "&env=vp&gdfp_req=1&unviewed_position_start=1&ciu_szs=300x250&impl=s&gdfp_req=1&output=vast&correlator="
                    + timestamp)
        Log.d(TAG, "AdTagUri: $prodAdTagUri")

        return Uri.parse(prodAdTagUri)
    }

    /**
     * Uses a fixed tag that ignores videoAdUnitId and ends with an empty correlator.
     */
    fun getTestAdTagUri(): Uri {
        val devSiteAdTagUri =
            "https://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/124319096/external/single_ad_samples&ciu_szs=300x250&impl=s&gdfp_req=1&env=vp&output=vast&unviewed_position_start=1&cust_params=deployment%3Ddevsite%26sample_ct%3Dlinear&correlator="
        return Uri.parse(devSiteAdTagUri)
    }

    fun hasCompanionPrerollAd() = hasPreroll

    fun hasCompanionMidrollAd() = hasMidroll

    /**
     * Centers the content in a one-cell table. With isImage, the string is used as an img src URL;
     * otherwise it is inserted as markup unchanged.
     */
    fun fitContentToWebView(companionHtml: String, isImage: Boolean): String {
        return ("<table border=0 cellspacing=0 cellpadding=0 width=100% height=width=100%>"
                + "<tbody><tr><td align=center valign=middle>"
                + (if (isImage) "<img src=\"$companionHtml\">" else companionHtml)
                + "</td></tr></tbody></table>")
    }

    private var audioTracking = ArrayList<TrackEvent>()
    private var companionTracking = ArrayList<TrackEvent>()

    /**
     * These placeholders are replaced with the current time by getAdUnixTimeStamp. setAdMacros
     * keeps the caller's list itself.
     */
    private var adMacros = ArrayList<String>()

    fun setAdMacros(adMacros: ArrayList<String>) {
        this.adMacros = adMacros
    }

    /**
     * Every occurrence of each macro found in the URL is replaced by the current time in
     * milliseconds, read separately for each macro. Example: with macro [TS] at 123456 ms,
     * a?t=[TS] becomes a?t=123456. If no macro is present, the URL is returned unchanged.
     */
    fun getAdUnixTimeStamp(adUrl: String): String {
        var url = adUrl
        val macrosToReplace = arrayListOf<String>()
        adMacros.forEach {
            if (adUrl.contains(it)) {
                macrosToReplace.add(it)
            }
        }
        if (macrosToReplace.isNotEmpty()) {
            macrosToReplace.forEach {
                url = url.replace(it, System.currentTimeMillis().toString())
            }
        }

        Log.d(TAG, "url " + adUrl)
        Log.d(TAG, "url-unix " + url)
        return url
    }

    fun setIsPlayingCompanionAds(isPlaying: Boolean) {
        isPlayingCompanionAds = isPlaying
    }

    fun getIsPlayingCompanionAds(): Boolean {
        Log.d(TAG, "isPlayingCompanionAds: $isPlayingCompanionAds")
        return isPlayingCompanionAds
    }

    fun setIsRequestingVideoAds(isRequesting: Boolean) {
        isRequestingVideoAds = isRequesting
    }

    fun getIsRequestingVideoAds(): Boolean {
        Log.d(TAG, "isRequestingVideoAds: $isRequestingVideoAds")
        return isRequestingVideoAds
    }


    /**
     * Keeps the given list itself, so later changes by the caller show in the getter.
     */
    fun setAudioTrackingEvents(tracking: ArrayList<TrackEvent> = ArrayList()) {
        Log.d(TAG, "setAudioTrackingEvents: $tracking")
        this.audioTracking = tracking
    }

    /**
     * Builds a new list with only the events whose hasBeenCalled is false. These are the same
     * event objects, so an event drops out of later results once its hasBeenCalled is true.
     */
    fun getAudioTrackingEvents(): ArrayList<TrackEvent> {
        Log.d(TAG, "getAudioTrackingEvents: $audioTracking")
        val filteredTrackingEvents = ArrayList<TrackEvent>()
        audioTracking.forEachIndexed { index, trackingEvent ->
            if (!trackingEvent.hasBeenCalled) {
                filteredTrackingEvents.add(trackingEvent)
            }
        }
        return filteredTrackingEvents
    }

    fun setCompanionTrackingEvents(tracking: ArrayList<TrackEvent> = ArrayList()) {
        Log.d(TAG, "setCompanionTrackingEvents: $tracking")
        this.companionTracking = tracking
    }

    fun getCompanionTrackingEvents(): ArrayList<TrackEvent> {
        Log.d(TAG, "getCompanionTrackingEvents: $companionTracking")
        val filteredTrackingEvents = ArrayList<TrackEvent>()
        companionTracking.forEachIndexed { index, trackingEvent ->
            if (!trackingEvent.hasBeenCalled) {
                filteredTrackingEvents.add(trackingEvent)
            }
        }
        return filteredTrackingEvents
    }

    fun showCompanionWebView(): Boolean {
        Log.d(TAG, "showCompanionWebView: $showCompanionWebView")
        return showCompanionWebView
    }

    /**
     * Returns true only after more than playlistCompanionAdFrequency tracks, and while fewer than
     * playlistCompanionAdAmount ads are counted.
     */
    fun shouldRequestCompanionAd(context: Context): Boolean {
        var requestAd = true
        val persistentStorage = PersistentStorage.getInstance(context)
        val availableCount = configAdvertisements.playlistCompanionAdAmount
        val adsFrequency = configAdvertisements.playlistCompanionAdFrequency
        val countPlayedTracks =
            persistentStorage.getIntPreference("companion_ads_played_songs_count", 0)
        var countShowedAds =
            persistentStorage.getIntPreference("companion_ads_showed_count", 0)
        // A shown preroll companion ad does not count against the amount. Example: frequency 3,
        // amount 2, 4 tracks and 2 shown with the flag set gives 1 < 2, so an ad is requested.
        // Without the flag, 2 is not below 2 and the counters reset.
        if (persistentStorage.getBooleanPreference("companion_preroll_ad_showed", false)) {
            --countShowedAds
        }
        Log.d(TAG, "availableCount:  $availableCount")
        Log.d(TAG, "adsFrequency:  $adsFrequency")
        Log.d(TAG, "countPlayedTracks:  $countPlayedTracks")
        Log.d(TAG, "countShowedAds:  $countShowedAds")


        if (countPlayedTracks <= adsFrequency) {
            Log.d(TAG, "Don't request a Companion Ad")
            requestAd = false
        } else if (countShowedAds < availableCount) {
            Log.d(TAG, "Request a Companion Ad")
        } else {
            // Once the amount is used up, all three values are cleared and this call declines, so
            // the track count starts again from zero.
            Log.d(TAG, "Reset Companion Ads values")
            persistentStorage.setIntPreference("companion_ads_played_songs_count", 0)
            persistentStorage.setIntPreference("companion_ads_showed_count", 0)
            persistentStorage.setBooleanPreference("companion_preroll_ad_showed", false)
            requestAd = false
        }

        return requestAd
    }

}
