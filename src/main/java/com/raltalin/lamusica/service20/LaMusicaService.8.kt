package com.raltalin.lamusica.service20

import android.app.UiModeManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.os.ResultReceiver
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.widget.Toast
import androidx.media.MediaBrowserServiceCompat
import com.ad.core.streaming.AdManagerStreamingSettings
import com.ad.core.streaming.AdStreamManager
import com.obleno.core.adFetcher.OblenoAdRequest
import com.obleno.core.streaming.OblenoAdStreamManager
import com.obleno.core.streaming.AfrConfig
import com.obleno.sdk.OblenoSDK
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.Util
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.model20.StreamSettings
import com.raltalin.lamusica.model20.UserPodcastSession
import com.raltalin.lamusica.util20.MediaNavigationUtil
import com.raltalin.lamusica.util20.PersistentStorage
import com.raltalin.lamusica.util20.UserPropertiesUtil
import com.raltalin.lamusica.util20.ads.ExternalAdPlayer
import com.raltalin.lamusica.util20.deeplinking.DeepLink
import com.raltalin.lamusica.util20.deeplinking.Extras
import com.raltalin.lamusica.util20.podcasts.PodcastSessionManager
import kotlinx.coroutines.SupervisorJob

// This file holds part 8 of 9 of the LaMusicaService class. It covers service teardown,
// session analytics reporting, Obleno ad-stream setup and cleanup, and the inner
// playback preparer that resolves media sources and starts playback.
// Members used here but declared in other parts:
// private fun getExoPlayer(): ExoPlayer
// private fun search(query: String)
// private fun getSinglePlaylist(playlistID: String, mediaResumed: Boolean)
// internal fun getSingleStation(contentId: String, mediaResumed: Boolean)
// private fun stopRecordingByStateChange(state: String)
// private fun findEpisodeById(podcastId: String, episodeId: String, page: Int, mediaResumed: Boolean)
// private fun saveRecentItemPlayedToStorage(extras: Bundle?)
// private inner class PlayerEventListener : Player.Listener

/**
 * This class provides a MediaBrowser through a service. It exposes the media library to the
 * browsing client, contains the player, and passes everything between the two.
 */
class LaMusicaService : MediaBrowserServiceCompat() {

    private val serviceJob = SupervisorJob()

    private lateinit var mediaSession: MediaSessionCompat

    private val playerListener = PlayerEventListener()
    internal lateinit var playbackPreparer: LaMuicaPlaybackPreparer
    internal var mediaMetadata: Bundle? = null

    private lateinit var wakeLock: PowerManager.WakeLock

    /**
     * [OblenoAdStreamManager] used to play or stop ads
     */
    private var streamManager: OblenoAdStreamManager? = null
    private var externalAdPlayer: ExternalAdPlayer? = null

    /**
     * Listener registered on the [OblenoAdStreamManager]
     */
    private val adStreamManagerListener = object : AdStreamManager.Listener {
    }

    override fun onDestroy() {
        super.onDestroy()

        Log.d("LaMusicaService", "onDestroy")

        // Releasing an unheld wake lock throws, so it is released only when held.
        if (wakeLock.isHeld) {
            wakeLock.release()
        }
        mediaSession.isActive = false
        mediaSession.release()
        cleanupAdwizz()
        // Cancels coroutines tied to the service before the player they may use is released.
        serviceJob.cancel()
        // The listener is removed before release so no callbacks arrive during player teardown.
        getExoPlayer().removeListener(playerListener)
        getExoPlayer().release()
        stopForeground(STOP_FOREGROUND_DETACH)
        stopSelf()
    }

    // Sends the session-end event matching the type of the content currently tracked
    internal fun sendAnalyticsSessionReport() {
        // Nothing is sent without an active session and content base. Types other than the three
        // listed send nothing.
        if (AnalyticsManager.getIsSessionActive()) {
            val contentBase = AnalyticsManager.getContentBase()
            if (contentBase != null) {
                when (contentBase.type) {
                    "station" -> {
                        AnalyticsManager.eventPropertiesExtras.putString("source", "RADIO".lowercase())
                        AnalyticsManager.sendEvent(MixPanelEvent.StationSessionEnd)
                    }
                    "playlist" -> {
                        AnalyticsManager.eventPropertiesExtras.putString("source", "PLAYLIST".lowercase())
                        AnalyticsManager.sendEvent(MixPanelEvent.PlaylistSessionEnd)
                    }
                    "podcast" -> {
                        AnalyticsManager.eventPropertiesExtras.putString("source", "PODCAST".lowercase())
                        AnalyticsManager.sendEvent(MixPanelEvent.PodcastSessionEnd)
                    }
                }
            }
        }
    }

    /**
     * Returns `true` if the device is in car UI mode, `false` otherwise.
     */
    private fun isCarUiMode() = (getSystemService(UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_CAR

    internal fun initializeAdwizzSDK(streamSettings: StreamSettings) {
        // If the companion server is null, the AFR config is left unchanged. A
        // NullPointerException here shows a connection-error toast instead of crashing.
        try {
            val companionServer = streamSettings.companionServer
            if (companionServer != null) {
                // init your obleno AFR config
                val afrConfig = AfrConfig(
                    OblenoAdRequest.HttpProtocol.HTTP,
                    companionServer,
                    "www/delivery/afr.php",
                    streamSettings.zoneId
                )

                OblenoSDK.setAfrConfig(afrConfig)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
            Toast.makeText(applicationContext, applicationContext.resources.getString(R.string.content_connection_error), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * plays the url through the Obleno stream manager
     */
    private fun playStreamUrl(streamUrl: String?, playWhenReady: Boolean, extras: Bundle?) {
        // A null url leaves the current stream and ad manager untouched.
        val url = streamUrl ?: return

        // stop currently playing stream
        streamManager?.stop()
        streamManager?.removeListener(adStreamManagerListener)
        val player = getExoPlayer()

        externalAdPlayer = ExternalAdPlayer(
            applicationContext,
            player,
            playbackPreparer
        )
        externalAdPlayer?.playWhenReady = playWhenReady
        // extras must be non-null whenever a url is given.
        externalAdPlayer?.extras = extras!!
        val adStreamManagerBuilder = AdManagerStreamingSettings.Builder()

        externalAdPlayer?.let {
            adStreamManagerBuilder.adPlayerInstance(it)
        }
        val request = adStreamManagerBuilder.build()
        streamManager = OblenoAdStreamManager(request)

        streamManager?.addListener(adStreamManagerListener)
        // start primary stream
        streamManager?.play(url)
    }

    /**
     * cleanup obleno
     */
    private fun cleanupAdwizz() {
        // Each reference is cleared after cleanup, so a repeated call does nothing.
        streamManager?.cleanup()
        streamManager = null
        externalAdPlayer?.cleanup()
        externalAdPlayer = null
        Log.d("OblenoTesting", "OblenoSDK.cleanup")
    }

    /** Playback starts right away unless the media is being resumed. **/
    internal fun getPlayWhenReady(mediaResumed: Boolean, newSession: Boolean) = !mediaResumed

    inner class LaMuicaPlaybackPreparer(
        val dataSourceFactory: DataSource.Factory,
        val handler: Handler
    ) : MediaSessionConnector.PlaybackPreparer {

        override fun onPrepare(playWhenReady: Boolean) {
            val item = PersistentStorage.getInstance(applicationContext).loadRecentMedia()
            if (item == null) {
                return
            }

            // Assumes any stored recent media has a non-null mediaId. If nothing is stored, this
            // does nothing.
            onPrepareFromMediaId(item.mediaId!!, playWhenReady, item.description.extras)
        }

        override fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {
            stopRecordingByStateChange("PrepareFromMediaId")
            // With null extras, no loading happens and no deep link is saved, because the type
            // that selects what to load lives in extras.
            extras?.let {
                MediaNavigationUtil.extras = it
                /** Flag the prepared media as a new session **/
                MediaNavigationUtil.extras.putBoolean("com.raltalin.lamusica.MEDIA_NEW_SESSION", true)

                val type = it.getString("com.raltalin.lamusica.MEDIA_TYPE")
                val mediaResumed : Boolean = it.getBoolean("com.raltalin.lamusica.MEDIA_RESUMED")

                // Unknown types load nothing, but the deep link is still saved.
                when (type) {
                    "station" -> {
                        getSingleStation(mediaId, mediaResumed)
                    }

                    "playlist" -> {
                        getSinglePlaylist(mediaId, mediaResumed)
                    }

                    "podcast-episode" -> {
                            // Episodes require a parent id in extras. Without one, this throws.
                            val parentId : String = it.getString("com.raltalin.lamusica.MEDIA_PARENT_ID")!!
                            findEpisodeById(parentId, mediaId, 1, mediaResumed)
                    }
                }

                // Save the last playing deep link for reference
                val deepLink = DeepLink(
                    mediaId,
                    Extras(
                        it.getString("com.raltalin.lamusica.MEDIA_ID", ""),
                        it.getString("com.raltalin.lamusica.MEDIA_TYPE", ""),
                        it.getString("com.raltalin.lamusica.MEDIA_PARENT_ID", ""),
                        it.getBoolean("com.raltalin.lamusica.MEDIA_RESUMED", true),
                        it.getBoolean("com.raltalin.lamusica.MEDIA_NEW_SESSION", true),
                        it.getLong("com.raltalin.lamusica.MEDIA_START_POSITION", 0),
                    ),
                    false
                )

                UserPropertiesUtil.saveLastPlayingDeepLink(applicationContext, deepLink)
            }
        }

        override fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?) {
            Log.d("SearchQuery", "LaMuicaPlaybackPreparer - onPrepareFromSearch: $query")
            search(query)
        }

        override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) {
            stopRecordingByStateChange("PrepareFromUri")

            var finalPositionMs = 0L

            // Closes the active podcast session at the old item's position before the new URI
            // replaces the player's media.
            if(PodcastSessionManager.getIsSessionActive()) {

                val controller = mediaSession.controller

                val state = controller.playbackState

                val position = if (state?.state == PlaybackStateCompat.STATE_PLAYING) {

                    // While the state is STATE_PLAYING, the stored position is only as fresh as
                    // lastPositionUpdateTime. This extrapolates it by the elapsed realtime times
                    // the speed. For example, a position of 60,000 ms, 2,000 ms elapsed and speed
                    // 1.5 give 63,000 ms.
                    val timePassed = SystemClock.elapsedRealtime() - state.lastPositionUpdateTime

                    (state.position + (timePassed * state.playbackSpeed)).toLong()

                } else {

                    state?.position ?: 0L

                }

                PodcastSessionManager.stopSession(position)
            }

            extras?.let {
                mediaMetadata = it

                if (it.getString(MediaMetadataCompat.METADATA_KEY_GENRE) == "podcast-episode") {

                    // A start position carried in the navigation extras takes priority over the
                    // stored one. It is removed once read so later prepares fall back to the
                    // stored position.
                    var positionMs = MediaNavigationUtil.extras.getLong("com.raltalin.lamusica.MEDIA_START_POSITION")

                    Log.d("PodcastSessionManager", "startPosition: $positionMs")

                    if (positionMs != 0L) {
                        MediaNavigationUtil.extras.remove("com.raltalin.lamusica.MEDIA_START_POSITION")
                    }

                    val podcastId = MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_PARENT_ID", "")
                    val episodeId = it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
                    val episodeDuration = it.getInt(MediaMetadataCompat.METADATA_KEY_DURATION)

                    val listeningDuration =
                        if (podcastId.isNullOrEmpty() || episodeId.isNullOrEmpty()) {
                            0
                        } else {
                            PodcastSessionManager.getEpisodeListeningDuration(
                                podcastId,
                                episodeId
                            )
                        }

                    val sessionItem = UserPodcastSession(
                        podcastId!!,
                        episodeId!!,
                        listeningDuration
                    )

                    if(positionMs == 0L) {
                        positionMs = PodcastSessionManager.getEpisodePositionMillis(
                            podcastId,
                            episodeId
                        )
                    }

                    Log.d("PodcastSessionManager", "positionMs: $positionMs")

                    // Converts seconds to milliseconds as an Int. For example, a 1800 s episode
                    // gives 1,800,000 ms. Values above about 2,147,483 s would overflow before the
                    // comparison below.
                    val durationMs = episodeDuration * 1000

                    Log.d("PodcastSessionManager", "episodeDuration: $durationMs")

                    // protect near-end episodes
                    finalPositionMs =
                        if (episodeDuration > 0 &&
                            positionMs >= durationMs - 15_000
                        ) {
                            0L
                        } else {
                            positionMs
                        }

                    Log.e("PodcastSessionManager", "FINAL positionMs: $finalPositionMs")

                    PodcastSessionManager.startSession(sessionItem)
                }
            }

            // Stations go through content-type detection (DASH, HLS or progressive). All other
            // media is always treated as progressive.
            if (MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_TYPE") == "station") {
                getExoPlayer().setMediaSource(buildMediaSource(uri))
                getExoPlayer().prepare()
            } else {
                getExoPlayer().setMediaSource(mediaSource(uri))
                getExoPlayer().prepare()
            }

            getExoPlayer().playWhenReady = playWhenReady

            /** Resume the player at the computed playback position */
            getExoPlayer().seekTo(finalPositionMs)

            saveRecentItemPlayedToStorage(extras)
        }

        private fun hlsMediaSource(uri: Uri): MediaSource =
            HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri))

        private fun mediaSource(uri: Uri): MediaSource =
            ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri))

        private fun buildMediaSource(uri: Uri): MediaSource {
            // The query is stripped only for type inference, so extension matching is not confused
            // by parameters. The media item still uses the full uri.
            val urlString = uri.buildUpon().clearQuery().build()
            val mimeMediaItem = MediaItem.fromUri(uri)

            val uriType = Util.inferContentType(urlString)
            return when (uriType) {
                C.TYPE_DASH -> DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mimeMediaItem)

                C.TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mimeMediaItem)

                else -> ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mimeMediaItem)
            }
        }

        /**
         * Only these actions are advertised. URI requests can play but are not listed as
         * prepare-only.
         */
        override fun getSupportedPrepareActions(): Long =
                PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID or
                        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                        PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH or
                        PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or
                        PlaybackStateCompat.ACTION_PLAY_FROM_URI

        /**
         * Custom commands are never handled here.
         */
        override fun onCommand(player: Player, command: String, extras: Bundle?, cb: ResultReceiver?) = false
    }
}
