package com.raltalin.lamusica.service20

import android.app.ForegroundServiceStartNotAllowedException
import android.app.Notification
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.Html
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import com.obleno.core.streaming.OblenoAdStreamManager
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.gson.Gson
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.listener20.LaMusicaNotificationManager
import com.raltalin.lamusica.model20.Track
import com.raltalin.lamusica.util20.MediaNavigationUtil
import com.raltalin.lamusica.util20.ads.AdsManager
import com.raltalin.lamusica.util20.podcasts.PodcastSessionManager

class LaMusicaService: MediaBrowserServiceCompat() {
    private val invalidEncodedTitle = ""
    private val adPatterns = ArrayList<String>()

    private val unknownPattern = ArrayList<String>()

    private lateinit var mediaSession: MediaSessionCompat
    internal lateinit var notificationManager: LaMusicaNotificationManager
    internal lateinit var mediaMetadata: Bundle

    private var streamManager: OblenoAdStreamManager? = null

    private var isForegroundService = false

    private var playlistIndexPosition = 0
    private var playlistTracks = ArrayList<Track>()

    /**
     * Indica si ya se reintentó la reproducción tras un error del reproductor
     */
    internal var retryWithHttp = false


    private inner class PlayerEventListener: Player.Listener {
        override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
            super.onMediaMetadataChanged(mediaMetadata)
            Log.e("AdStream","mediaMetadata: ${Gson().toJson(mediaMetadata)}")

            val type = MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_TYPE")

            // actualiza el metadata para el audio streaming
            if(mediaMetadata.title != null && type == "station") {
                // Station titles arrive as two fields joined by "~" and are shown with the fields
                // swapped, so "A ~ B" becomes "B - A".
                val parts = mediaMetadata.title.toString().split("~")
                Log.d("AdStream", "parts: $parts" )

                // A size above 1 already implies a non-empty list. A title without "~" is passed
                // through unchanged.
                if ( parts.isNotEmpty() && parts.size > 1) {
                    // Ad patterns are checked before unknown patterns, so a title matching both
                    // still shows the ad-break text. A title matching only an unknown pattern is
                    // published as an empty title.
                    val foundPattern = adPatterns.filter { pattern ->
                        mediaMetadata.title.toString().contains(pattern)
                    }
                    val unknownPattern = unknownPattern.filter { pattern ->
                       mediaMetadata.title.toString().contains(pattern)
                    }
                    // Html.fromHtml turns HTML entities in the stream title into plain text before
                    // it is published.
                    val parsedTitle = Html.fromHtml(
                        if (foundPattern.isNotEmpty())
                            resources.getString(R.string.ad_break)
                        else if (unknownPattern.isNotEmpty())
                            ""
                        else
                            parts[1].trim() +" - " +  parts[0].trim().replace(invalidEncodedTitle, "")
                    ).toString()

                    streamingMetadata(
                        parsedTitle,
                        null
                    )
                }
                else{
                    streamingMetadata(
                        mediaMetadata.title.toString(),
                        null
                    )
                }
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_BUFFERING, Player.STATE_READY     -> {
                    // Buffering and ready both re-enter the foreground with the same fixed id, so
                    // the notification is replaced rather than duplicated on every state change.
                    startForeground(45881, notificationManager.buildNotification())
                    notificationManager.showNotification()

                    if(playWhenReady) {
                        streamManager?.resume()
                    }
                    else {
                        // The session position is extrapolated only while playing. For example, a
                        // position of 30000 ms last updated 2000 ms ago at speed 1.0 gives 32000
                        // ms. When paused, the stored position is already exact.
                        if (PodcastSessionManager.getIsSessionActive()) {
                            val sessionState = mediaSession.controller.playbackState
                            val position = if (sessionState.state == PlaybackStateCompat.STATE_PLAYING) {
                                val timeDiff = SystemClock.elapsedRealtime() - sessionState.lastPositionUpdateTime
                                (sessionState.position + timeDiff * sessionState.playbackSpeed).toLong()
                            } else sessionState.position
                            PodcastSessionManager.updateUserListenedPodcasts(position)
                        }

                        streamManager?.pause()

                        stopRecordingByStateChange("STATE_READY")
                    }

                    // The analytics timer follows playWhenReady. It only resumes if it was
                    // actually paused, so a running timer is never restarted.
                    if (AnalyticsManager.getIsSessionActive()) {
                        if (playWhenReady) {
                            // Reanuda el temporizador de analítica si estaba en pausa
                            if(AnalyticsManager.getIsPaused())
                                AnalyticsManager.resumeTimer()
                        } else {
                            AnalyticsManager.pauseTimer()
                        }
                    }
                }
                Player.STATE_ENDED                             -> {
                    stopRecordingByStateChange("STATE_ENDED")
                    when (MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_TYPE")){
                        "podcast-episode" -> getNextEpisode()
                        "playlist" -> {
                            // When a companion ad has just finished, no track event is sent for
                            // it. Instead, its tracking state is reset so the next ad starts with
                            // fresh events.
                            if (!AdsManager.getIsPlayingCompanionAds()) {
                                /**
                                 * Pongo el playlistIndexPosition en 0 porque se llegó al final de la playlist
                                 * y se necesita volver a la primera posición.
                                 */

                                if (playlistIndexPosition > playlistTracks.size) {
                                    playlistIndexPosition = 0
                                }else{

                                    // The "!!" below throws if the extras hold no media id while a
                                    // playlist is playing.
                                    val playlistId = MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_ID")

                                    /* if el indice de la playlist es mayor o igual a cero
                                    genera el evento de playTrack */

                                    if (playlistIndexPosition >= 0) {
                                        registerListenerAction(playlistId!!, playlistTracks[playlistIndexPosition].id,
                                            "play_track")
                                    }
                                }
                            }
                            else {
                                // Reset audio and companion tracking events
                                AdsManager.setIsPlayingCompanionAds(false)
                                AdsManager.setAudioTrackingEvents()
                                AdsManager.setCompanionTrackingEvents()

                                AdsManager.showCompanionWebView = false
                            }

                            // After any playlist item ends, this decides whether a mid-roll
                            // companion ad plays before the next track.
                            if (AdsManager.hasCompanionMidrollAd()) {
                                if (AdsManager.shouldRequestCompanionAd(applicationContext))
                                    playCompanionAd(false, false)
                                else
                                    playNextTrack(false, false)
                            }
                            else
                                playNextTrack(false, false)
                        }
                    }
                }
                else                                           -> {
                    // Idle and other states leave the foreground. The listened podcast position is
                    // saved before the service stops itself.
                    notificationManager.hideNotification()
                    if (PodcastSessionManager.getIsSessionActive()) {
                        val sessionState = mediaSession.controller.playbackState
                        val position = if (sessionState.state == PlaybackStateCompat.STATE_PLAYING) {
                            val timeDiff = SystemClock.elapsedRealtime() - sessionState.lastPositionUpdateTime
                            (sessionState.position + timeDiff * sessionState.playbackSpeed).toLong()
                        } else sessionState.position
                        PodcastSessionManager.updateUserListenedPodcasts(position)
                    }

                    // The notification is hidden just above, so detaching only releases the
                    // foreground state.
                    stopForeground(STOP_FOREGROUND_DETACH)
                    stopSelf()
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            Log.e("LaMusicaService", "Player error: ${error.errorCodeName} (${error.errorCode})")

            // retryWithHttp allows a single automatic recovery per error sequence for playlists
            // and podcasts. A second error falls through to the stopped state below.
            if (!retryWithHttp) {
                // Retry playback only once
                retryWithHttp = true

                // Passes the inverse of the playWhenReady value stored by the player
                val playWhenReady = !getExoPlayer().playWhenReady

                when (MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_TYPE")) {
                    "station" -> {
                        // Reset value to allow another retry
                        retryWithHttp = false

                        resumeCurrentStation()
                    }
                    "playlist" -> {
                        if(AdsManager.hasCompanionMidrollAd()) {
                            if (AdsManager.shouldRequestCompanionAd(applicationContext))
                                playCompanionAd(false, playWhenReady)
                            else
                                playNextTrack(false, playWhenReady)
                        }
                        else
                            playNextTrack(false, playWhenReady)
                    }
                    "podcast-episode" -> getNextEpisode()
                }
            }
            else {
                // After the retry is spent, the session is reported as stopped with an app error,
                // at the last known or extrapolated position, and the user sees a toast.
                val playbackStateBuilder = PlaybackStateCompat.Builder()
                val playbackState = mediaSession.controller.playbackState
                val position = if (playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
                    val timeDiff = SystemClock.elapsedRealtime() - playbackState.lastPositionUpdateTime
                    playbackState.position + timeDiff * playbackState.playbackSpeed
                } else playbackState.position.toDouble()

                val newPlaybackState = playbackStateBuilder
                    .setState(PlaybackStateCompat.STATE_STOPPED, position.toLong(), 1f)
                    .setErrorMessage(PlaybackStateCompat.ERROR_CODE_APP_ERROR, resources.getString(R.string.content_connection_error))
                    .build()
                mediaSession.setPlaybackState(newPlaybackState)
                Toast.makeText(applicationContext, R.string.user_connection_error, Toast.LENGTH_LONG).show()
            }
        }
    }

    private inner class PlayerNotificationListener
        : PlayerNotificationManager.NotificationListener {
        override fun onNotificationPosted(
            notificationId: Int,
            notification: Notification,
            ongoing: Boolean
        ) {
            // On Android 12 and later, starting a foreground service from the background can throw
            // ForegroundServiceStartNotAllowedException. When it is caught, isForegroundService
            // stays false, so the next ongoing notification tries again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    // Only the first ongoing notification promotes the service. Later updates
                    // leave the foreground state as is.
                    if (ongoing && !isForegroundService) {
                        // The service is started as well as promoted, so it keeps running after
                        // clients unbind.
                        ContextCompat.startForegroundService(
                            applicationContext,
                            Intent(applicationContext, this@LaMusicaService::class.java)
                        )
                        startForeground(notificationId, notification)
                        isForegroundService = true
                    }
                } catch (e: ForegroundServiceStartNotAllowedException) {
                    e.printStackTrace()
                }
            } else {
                if (ongoing && !isForegroundService) {
                    ContextCompat.startForegroundService(
                        applicationContext,
                        Intent(applicationContext, this@LaMusicaService::class.java)
                    )
                    startForeground(notificationId, notification)
                    isForegroundService = true
                }
            }
        }

        override fun onNotificationCancelled(
            notificationId: Int,
            dismissedByUser: Boolean
        ) {
            // Removing the notification together with the foreground state, then stopping, keeps
            // isForegroundService in step with the real state for the next post.
            stopForeground(true)
            isForegroundService = false
            stopSelf()
        }
    }
}
