package com.raltalin.lamusica.service20

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.widget.Toast
import androidx.media.MediaBrowserServiceCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.model20.PlaylistContent
import com.raltalin.lamusica.model20.Track
import com.raltalin.lamusica.network20.v2.repository.StationApiRepository
import com.raltalin.lamusica.util20.PersistentStorage
import com.raltalin.lamusica.util20.ads.AdsManager
import com.raltalin.lamusica.util20.ads.TrackEvent
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

class LaMusicaService : MediaBrowserServiceCompat() {

    private lateinit var currentPlaylistContent: PlaylistContent
    private lateinit var mediaSession: MediaSessionCompat
    internal lateinit var playbackPreparer: LaMuicaPlaybackPreparer
    internal var retryWithHttp = false
    internal lateinit var storage: PersistentStorage
    internal var mediaMetadata = Bundle()
    private var mediaRootId: String? = null
    internal var currentPlaylist: String? = null
    private var playlistIndexPosition = 0
    private var playlistTracks: ArrayList<Track> = arrayListOf()
    private val stationApiRepository = StationApiRepository()
    private val client = OkHttpClient.Builder()
        .build()

    internal fun playOblenoAds(
        mediaResumed: Boolean,
        newSession: Boolean,
        isPreroll: Boolean,
        increaseCounter: Boolean
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            getAvailableAd()?.let {
                if (increaseCounter) {
                    val numberOfAdsPlayed = storage.getIntPreference("companion_ads_showed_count", 0)
                    storage.setIntPreference("companion_ads_showed_count", numberOfAdsPlayed + 1)
                }
                if (isPreroll) {
                    storage.setBooleanPreference("companion_preroll_ad_showed", true)
                }
                val impressionElements =
                    it.impressionEvent
                val mediaUrl: String = it.linearAd?.content ?: ""
                val mediaThumbnail: String = it.companionAd?.content?.let { data ->
                    if (data.isNotEmpty()) {
                        val isStatic = it.companionAd?.type == "StaticResource"
                        AdsManager.fitContentToWebView(data, isStatic)
                    } else {
                        ""
                    }
                } ?: ""
                val audioTrackingEvents = mutableListOf<TrackEvent>()
                val trackingEvents = mutableListOf<TrackEvent>()
                it.linearAd?.trackingEvent?.let { adEvents ->
                    val audioEvents = adEvents.filter { data ->
                        data.content.isNotEmpty()
                    }
                    audioEvents.forEach { audioEvent ->
                        audioTrackingEvents.add(TrackEvent(false, audioEvent))
                    }
                }
                it.companionAd?.trackingEvent?.let { companionTrackingEvents ->
                    val filteredEvents = companionTrackingEvents.filter { data ->
                        data.content.isNotEmpty()
                    }
                    filteredEvents.forEach { filteredEvent ->
                        trackingEvents.add(TrackEvent(false, filteredEvent))
                    }
                }
                mediaMetadata = Bundle()
                mediaMetadata.apply {
                    putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
                    putString(
                        MediaMetadataCompat.METADATA_KEY_TITLE,
                        currentPlaylistContent.title.en
                    )
                    putString(
                        MediaMetadataCompat.METADATA_KEY_ARTIST,
                        currentPlaylistContent.description.en
                    )
                    putString(MediaMetadataCompat.METADATA_KEY_ALBUM, currentPlaylist)
                    putString(
                        MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                        currentPlaylistContent.images.thumbnail.portrait
                    )
                    putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, mediaThumbnail)
                    putLong(MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT, 1L)
                }
                val url = currentPlaylistContent.images.thumbnail.portrait
                val target = ArtworkTarget(this@LaMusicaService)
                Glide.with(applicationContext)
                    .asBitmap()
                    .load(url)
                    .error(Glide.with(applicationContext)
                        .asBitmap()
                        .load(url.replace("https://", "http://")))
                    .placeholder(R.drawable.card_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(target)
                val metadataBuilder = MediaMetadataCompat.Builder()
                metadataBuilder.putLong(
                    MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT,
                    1L
                )
                mediaSession.setMetadata(metadataBuilder.build())
                impressionElements?.forEach { element ->
                    if (element.content.isNotEmpty()) {
                        oblenoRequest(element.content)
                    }
                }
                removeAvailableAd()
                if (mediaUrl.isNotEmpty()) {
                    AdsManager.setIsPlayingCompanionAds(true)
                    AdsManager.setAudioTrackingEvents(audioTrackingEvents)
                    AdsManager.setCompanionTrackingEvents(trackingEvents)
                    AdsManager.setShowCompanionWebView(mediaThumbnail.isNotEmpty())
                    val dontAllowManualSkip = !(mediaResumed && newSession)
                    playbackPreparer.onPrepareFromUri(
                        Uri.parse(mediaUrl),
                        dontAllowManualSkip,
                        mediaMetadata
                    )
                } else {
                    playNextTrack(newSession, mediaResumed)
                }
            } ?: run {
                playNextTrack(newSession, mediaResumed)
            }
        }
    }

    private fun oblenoRequest(adImpression: String) {
        val request = Request.Builder().url(adImpression)
            .build()
        val adCall = client.newCall(request)
        adCall.enqueue(OblenoCallback(adImpression))
    }

    internal fun playNextTrack(newSession: Boolean, mediaResumed: Boolean) {
        if (hasAvailableAds()) {
            playOblenoAds(newSession, mediaResumed, isPreroll = false, increaseCounter = false)
        } else {
            if (playlistTracks.size > 0) {
                var playedSongsFromLastAd =
                    storage.getIntPreference("companion_ads_played_songs_count", 0)
                storage.setIntPreference("companion_ads_played_songs_count", ++playedSongsFromLastAd)
                playlistIndexPosition += 1
                if (playlistIndexPosition > playlistTracks.size) {
                    playlistIndexPosition = 0
                }

                val newTrack = try {
                    playlistTracks[playlistIndexPosition]
                } catch (e: IndexOutOfBoundsException) {
                    playlistIndexPosition = 0
                    playlistTracks[playlistIndexPosition]
                }

                val track = "${newTrack.artistName} | ${newTrack.title}"
                AnalyticsManager.trackList.add(track)

                val url = newTrack.image
                val target = NextTrackTarget(newTrack, this, mediaResumed, newSession)
                Glide.with(this)
                    .asBitmap()
                    .load(url)
                    .error(Glide.with(this)
                        .asBitmap()
                        .load(url.replace("https://", "http://")))
                    .placeholder(R.drawable.card_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(target)
            }
        }
    }

    /**
     * Method to register a listener action.
     * It needs to know:
     * - the resource
     * - the song
     * - a value to identify the action
     */
    private fun registerListenerAction(
        resourceId: String,
        trackId: String,
        feedbackValue: String
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            registerListenerRequest(trackId, feedbackValue, resourceId, this@LaMusicaService)
        }
    }

    // Builds the stream URL with an HS256-signed JWT token appended as a query parameter.
    internal fun getPlaylistStreamUrl(trackId: String): String {
        val trackUrl = if (retryWithHttp) {
            "http://stream.example/content/$trackId.m4a"
        } else {
            "https://stream.example/content/$trackId.m4a"
        }
        val stamp = System.currentTimeMillis() / 1000
        val resource = "/content/$trackId.m4a"
        val payload = "{\"stamp\":$stamp,\"resource\":\"$resource\"}"
        val headerBase64Url = Base64.getUrlEncoder().withoutPadding()
            .encodeToString("{\"typ\":\"JWT\",\"alg\":\"HS256\"}".toByteArray())
        val payloadBase64Url = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(payload.toByteArray())
        val unsignedToken = "$headerBase64Url.$payloadBase64Url"
        val signingKey = SecretKeySpec("HMAC_SECRET_PLACEHOLDER".toByteArray(), "HmacSHA256")
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(signingKey)
        val signatureBase64Url = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(mac.doFinal(unsignedToken.toByteArray()))
        val token = "$unsignedToken.$signatureBase64Url"
        return "$trackUrl?jwt=on&token=$token"
    }

    internal fun getSingleStation(contentId: String, mediaResumed: Boolean) {
        mediaRootId = contentId
        CoroutineScope(Dispatchers.Main).launch {
            val items = stationApiRepository.getSingleStation(contentId, 7)
            if (items != null) {
                val stationContent = items.items?.firstOrNull()
                stationContent?.let {
                    loadStation(it, mediaResumed)
                } ?: Toast.makeText(
                    applicationContext,
                    applicationContext.resources.getString(R.string.content_connection_error),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                Toast.makeText(
                    applicationContext,
                    applicationContext.resources.getString(R.string.content_connection_error),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
