/*
 * Builds one ExoPlayer per content id for HLS videos bound through data binding, and keeps every
 * player in a shared registry so the screen can play, pause, mute and release them by id.
 * loadVideo creates and prepares a player and wires its listener to the callbacks and a spinner.
 * It then stores the player and listener under the id, releasing any older pair first. One volume
 * setting is shared by all players, and currentContentId marks the player that play, pause and the
 * isPlaying check act on.
 */
package com.raltalin.lamusica.ui20.fragment.videos.adapter

import android.util.Log
import android.view.View
import android.widget.ProgressBar

import androidx.databinding.BindingAdapter

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.raltalin.lamusica.ui20.fragment.videos.listener.PlayerStateCallback
import com.raltalin.lamusica.ui20.fragment.videos.listener.VolumeStateCallback

import kotlin.jvm.JvmStatic

class PlayerViewAdapter {

    companion object {

        private const val TAG = "PlayerViewAdapter"

        var currentContentId: String? = null
            private set

        private const val mute = 0.0f
        private const val unmute = 1.0f

        /**
         * Both maps are keyed by content id and kept in step, so a player's listener can be found
         * and detached before that player is released.
         */
        private val playersMap = mutableMapOf<String, ExoPlayer>()
        private val playerListenersMap = mutableMapOf<String, Player.Listener>()

        private val videoAudioAttributes = AudioAttributes.Builder()
            .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
            .setUsage(C.USAGE_MEDIA)
            .build()

        /**
         * Shared across all players; only releaseAllPlayers resets it to unmute.
         */
        private var contentVolume: Float = unmute

        private fun isCleartext(mediaItem: MediaItem): Boolean =
            mediaItem.localConfiguration?.uri?.scheme.equals("http", ignoreCase = true)

        private fun clearMaps() {
            playersMap.clear()
            playerListenersMap.clear()
        }

        /**
         * Detaches the listener before releasing, so the release sends no state callbacks to the
         * UI. With mapRemove false the entries stay, which lets a caller iterate the map while
         * releasing.
         */
        private fun releasePlayerAndListener(contentId: String, mapRemove: Boolean) {
            playerListenersMap[contentId]?.also { listener ->
                playersMap[contentId]?.removeListener(listener)
            }
            playersMap[contentId]?.release()

            if (mapRemove) {
                playersMap.remove(contentId)
                playerListenersMap.remove(contentId)
            }
        }

        fun releaseAllPlayers() {
            // Entries are kept during the loop, since removing from the map inside forEach would
            // throw ConcurrentModificationException; the maps are cleared once afterwards.
            playersMap.forEach { (key, _) -> releasePlayerAndListener(key, false) }
            clearMaps()
            contentVolume = unmute
        }

        fun isPlayingCurrentVideo(): Boolean? {
            return playersMap[currentContentId]?.isPlaying
        }

        fun playCurrentPlayingVideo() {
            playersMap[currentContentId]?.play()
        }

        fun pauseCurrentPlayingVideo(reset: Boolean = false) {
            playersMap[currentContentId]?.pause()
            if (reset) {
                playersMap[currentContentId]?.seekTo(0L)
            }
        }

        fun isVolumeUnmuted(): Boolean {
            return contentVolume == unmute
        }

        fun releaseRecycledPlayers(contentId: String) {
            releasePlayerAndListener(contentId, true)
        }

        /**
         * Flips the shared volume, so 1.0 becomes 0.0, and applies it only to this id's player;
         * other players take the new value when they next reach ready with playWhenReady.
         */
        fun switchVolumeContent(contentId: String) {
            // Toggle the state
            contentVolume = if (contentVolume == unmute) {
                mute
            } else {
                unmute
            }

            // This will check if player exists on cache
            playersMap[contentId]?.setVolume(contentVolume)
        }

        private fun resetOtherPlayers() {
            // Rewinds every stored player, including the one about to be started, and clears
            // playWhenReady so none starts on its own.
            playersMap.forEach { (_, value) ->
                value.seekTo(0)
                value.playWhenReady = false
            }
        }

        fun playContentThenResetPlayers(contentId: String) {
            // Rewind and stop every player, then start only the requested one
            resetOtherPlayers()
            // The chosen player therefore starts from position zero; if no player is stored under
            // the id nothing plays, yet the id still becomes current.
            playersMap[contentId]?.playWhenReady = true
            currentContentId = contentId
        }

        fun getPlayerById(contentId: String): ExoPlayer? {
            return playersMap[contentId]
        }

        @JvmStatic
        @BindingAdapter(
            value = [
                "forced_media_item",
                "media_item",
                "on_volume_change",
                "on_state_change",
                "progressbar",
                "content_id"
            ],
            requireAll = false
        )
        /**
         * The HLS source is built from mediaItem; forcedMediaItem replaces it once, after the
         * first playback error.
         */
        fun StyledPlayerView.loadVideo(
            forcedMediaItem: MediaItem,
            mediaItem: MediaItem,
            volumeCallback: VolumeStateCallback,
            callback: PlayerStateCallback,
            progressbar: ProgressBar,
            contentId: String
        ) {
            // If set true only once, then try to bypass with forced http
            var handlerCall = false

            setKeepContentOnPlayerReset(true)
            // Buffer limits are in milliseconds: at least 3 s and at most 8 s ahead, with playback
            // starting after 0.5 s, or after 1.5 s following a rebuffer. With no byte target, time
            // alone bounds the buffer.
            val exoPlayer = ExoPlayer.Builder(context)
                .setLoadControl(
                    DefaultLoadControl.Builder()
                        .setAllocator(DefaultAllocator(true, 16))
                        .setBufferDurationsMs(
                            3_000,
                            8_000,
                            500,
                            1500
                        )
                        .setTargetBufferBytes(C.LENGTH_UNSET)
                        .setPrioritizeTimeOverSizeThresholds(true)
                        .build()
                )
                .build()

            // The true flag lets the player manage audio focus; becoming-noisy handling pauses
            // playback when audio output is unplugged.
            exoPlayer.setAudioAttributes(videoAudioAttributes, true)
            exoPlayer.setHandleAudioBecomingNoisy(true)
            exoPlayer.setMediaSource(
                HlsMediaSource.Factory(DefaultHttpDataSource.Factory())
                    .createMediaSource(mediaItem)

            )
            exoPlayer.repeatMode = Player.REPEAT_MODE_OFF
            exoPlayer.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
            // Starts at full volume and does not play on its own; the shared contentVolume is
            // applied only once the player is ready and asked to play.
            exoPlayer.volume = unmute
            exoPlayer.playWhenReady = false
            exoPlayer.prepare()

            val playerListener = object : Player.Listener {

                override fun onVolumeChanged(volume: Float) {
                    super.onVolumeChanged(volume)
                    // Reports the shared mute state, not the volume passed in, so the UI follows
                    // the toggle rather than each player's raw level.
                    volumeCallback.onVolumeChanged(contentVolume == mute)
                }

                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error)
                    Log.e(TAG, "onPlayerError (${error.errorCode}): ${error.message}")
                    // Retries only once, with the fallback item; otherwise the error goes to the
                    // callback and the spinner is hidden.
                    if (!handlerCall) {
                        // Try to bypass http then the url is not accessible
                        handlerCall = true
                        exoPlayer.setMediaSource(
                            HlsMediaSource.Factory(DefaultHttpDataSource.Factory())
                                .createMediaSource(forcedMediaItem)
                        )
                        exoPlayer.prepare()
                        Log.d(TAG, "Media item without http is called, Retrying...")
                    } else {
                        callback.onPlayerError()
                        progressbar.visibility = View.GONE
                    }
                }

                @Deprecated("Deprecated in Java")
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    // Called when either playWhenReady or the state changes, so setting
                    // playWhenReady true on a ready player also lands in READY and runs the
                    // started-playing branch; the duration callback can fire many times.
                    when (playbackState) {
                        Player.STATE_BUFFERING -> {
                            Log.d(TAG, "Player.STATE_BUFFERING")
                            callback.onVideoBuffering(exoPlayer)
                            progressbar.visibility = View.VISIBLE
                        }
                        Player.STATE_READY -> {
                            Log.d(TAG, "Player.STATE_READY")
                            callback.onVideoDurationRetrieved(player!!.duration, exoPlayer)
                            progressbar.visibility = View.GONE

                            if (exoPlayer.playWhenReady) {
                                Log.d(TAG, "Player.STATE_READY")
                                callback.onStartedPlaying(exoPlayer)
                                // Applies the shared volume now, since the player was built at
                                // full volume; only the unmuted case is reported here.
                                exoPlayer.volume = contentVolume
                                if (contentVolume == unmute) {
                                    volumeCallback.onVolumeChanged(false)
                                }
                            }
                        }
                        Player.STATE_ENDED -> {
                            Log.d(TAG, "Player.STATE_ENDED")
                            callback.onFinishedPlaying(exoPlayer)
                        }
                        Player.STATE_IDLE -> {
                            Log.d(TAG, "Player.STATE_IDLE")
                        }
                        else -> {
                        }
                    }
                }
            }

            exoPlayer.addListener(playerListener)
            player = exoPlayer
            // Stretches the video to fill the view, ignoring its aspect ratio.
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL

            // Release any player already registered for this content before replacing it
            playersMap[contentId]?.let {
                // The old pair is released and removed before the new one is stored, so only the
                // new player answers to this id.
                releasePlayerAndListener(contentId, true)
            }
            playersMap[contentId] = exoPlayer
            playerListenersMap[contentId] = playerListener
        }
    }
}
