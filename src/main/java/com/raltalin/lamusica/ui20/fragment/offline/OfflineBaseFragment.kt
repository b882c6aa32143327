/*
 * Abstract base for the offline screens: onCreate gets the activity-scoped OfflineViewModel and
 * builds one ExoPlayer with a listener attached, and onDestroy stops and releases that player.
 * Subclasses use player, itemSeekBar and buildMediaSource, which picks a DASH, HLS or progressive
 * source from the URI. When the player starts playing, the listener starts a main-thread loop that
 * sets itemSeekBar to the playback percentage once a second until playing stops.
 */
package com.raltalin.lamusica.ui20.fragment.offline

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.exoplayer2.C.TYPE_DASH
import com.google.android.exoplayer2.C.TYPE_HLS
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.util.Util

/**
 * Delay between seek bar refreshes while playing, in milliseconds.
 */
private const val POSITION_UPDATE_INTERVAL_MILLIS = 1000L
const val OFFLINE_TAG = "OfflineBaseFragment"

abstract class OfflineBaseFragment : Fragment() {

    /**
     * Scoped to the hosting activity, so every fragment in that activity that asks for it gets the
     * same OfflineMediaPlayed LiveData.
     */
    protected lateinit var offlineViewModel: OfflineViewModel
    protected var player: SimpleExoPlayer? = null
    /**
     * Set by subclasses; while it is null, playback still runs but no progress is drawn.
     */
    protected var itemSeekBar: SeekBar? = null
    private lateinit var dataSourceFactory: DataSource.Factory
    private val playerEventListener: Player.Listener = object : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            Log.d(OFFLINE_TAG, "error: $error")
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            super.onIsPlayingChanged(isPlaying)

            Log.d(OFFLINE_TAG, "isPlaying: $isPlaying")
            // Only the start of playback starts the update loop, and the loop ends by itself once
            // isPlaying turns false.
            if (isPlaying) {
                itemSeekBar?.let { seekBar ->
                    updateProgressBar(seekBar)
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is only looked up while the fragment is attached to an activity.
        if (activity != null) {
            offlineViewModel =
                ViewModelProvider(requireActivity() ).get(OfflineViewModel::class.java)
        }
        // The offline files are local: DefaultDataSource reads files (and http, through its
        // DefaultHttpDataSource).
        dataSourceFactory = DefaultDataSource.Factory(requireContext())
        player = SimpleExoPlayer.Builder(requireContext()).build().apply {
            addListener(playerEventListener)
        }
    }

    // Updates the seek bar and reschedules itself while the player keeps playing
    private fun updateProgressBar(seekBar: SeekBar) {
        // Posting to the main looper keeps the SeekBar write on the UI thread.
        Handler(Looper.getMainLooper()).post {
            player?.let {
                // Progress is a percentage computed in Long before toInt, for example 30000 ms
                // into a 120000 ms track gives 30000*100/120000 = 25.
                seekBar.progress = (it.currentPosition * 100 / it.duration).toInt()
                // It reschedules only while still playing, so a pause or the end of the track
                // stops the loop at the next tick.
                if (it.isPlaying) {
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            updateProgressBar(seekBar)
                        },
                        POSITION_UPDATE_INTERVAL_MILLIS
                    )
                }
            }
        }
    }

    protected fun buildMediaSource(uri: Uri): MediaSource {
        val uriWithoutQuery: Uri = uri.buildUpon().clearQuery().build()
        val mediaItem = MediaItem.fromUri(uri)
        val mediaSource: MediaSource
        val type: Int = Util.inferContentType(uriWithoutQuery)
        mediaSource = when (type) {
            TYPE_DASH -> DashMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mediaItem)
            TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mediaItem)
            else -> {
                ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mediaItem)
            }
        }
        return mediaSource
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player built in onCreate; it must not be used after release.
        player?.let {
            it.stop()
            it.release()
        }
    }

}
