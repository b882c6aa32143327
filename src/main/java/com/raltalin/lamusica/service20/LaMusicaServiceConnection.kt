/*
 * Bridges the media service's session into observable state. Constructing the connection starts
 * the browser connecting; only when the connect callback fires is the controller built, seeded
 * with the session's current state and metadata, and subscribed to later changes. Both LiveData
 * fields fall back to the empty-state and nothing-playing constants whenever the session reports
 * null. getInstance hands out one shared instance.
 */
package com.raltalin.lamusica.service20

import android.content.ComponentName
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.MutableLiveData

/**
 * The app's one connection to [LaMusicaService]: it connects a [MediaBrowserCompat] to the
 * service and, once connected, holds a media controller over the service's session. The
 * session's playback state and metadata are published as LiveData; the players drive playback
 * through [transportControls].
 */
class LaMusicaServiceConnection(context: Context, serviceComponent: ComponentName) {

    /**
     * Seeded at construction so observers receive a defined empty state before the browser has
     * connected.
     */
    val playbackState = MutableLiveData<PlaybackStateCompat>().apply { postValue(EMPTY_PLAYBACK_STATE) }
    val nowPlaying = MutableLiveData<MediaMetadataCompat>().apply { postValue(NOTHING_PLAYING) }

    /** Null until the browser has connected and the media controller exists. */
    val transportControls: MediaControllerCompat.TransportControls?
        get() = if (mediaControllerIsInitialized()) mediaController.transportControls else null

    /**
     * Assigned only in onConnected, so it must not be read until mediaControllerIsInitialized
     * returns true.
     */
    private lateinit var mediaController: MediaControllerCompat

    private val mediaBrowserConnectionCallback = MediaBrowserConnectionCallback(context)
    /**
     * The callback field above must already be initialized because it is passed here; connect() in
     * apply starts connecting as soon as the object is built.
     */
    private val mediaBrowser = MediaBrowserCompat(
        context,
        serviceComponent,
        mediaBrowserConnectionCallback, null
    ).apply { connect() }

    fun mediaControllerIsInitialized() = ::mediaController.isInitialized

    private inner class MediaBrowserConnectionCallback(private val context: Context) :
        MediaBrowserCompat.ConnectionCallback() {

        override fun onConnected() {
            mediaController = MediaControllerCompat(context, mediaBrowser.sessionToken).apply {
                registerCallback(MediaControllerCallback())
            }
            // Publishing the current values here covers a session that is already playing, since
            // the registered callback only reports later changes.
            playbackState.postValue(mediaController.playbackState ?: EMPTY_PLAYBACK_STATE)
            nowPlaying.postValue(mediaController.metadata ?: NOTHING_PLAYING)
        }
    }

    private inner class MediaControllerCallback : MediaControllerCompat.Callback() {

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            playbackState.postValue(state ?: EMPTY_PLAYBACK_STATE)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            nowPlaying.postValue(metadata ?: NOTHING_PLAYING)
        }
    }

    companion object {
        /**
         * The first null check runs without the lock, and the second inside synchronized stops
         * racing threads from creating two instances.
         */
        @Volatile
        private var instance: LaMusicaServiceConnection? = null

        fun getInstance(context: Context, serviceComponent: ComponentName) =
            instance ?: synchronized(this) {
                instance ?: LaMusicaServiceConnection(context, serviceComponent).also { instance = it }
            }
    }
}

/**
 * State NONE at position 0 with playback speed 0f.
 */
val EMPTY_PLAYBACK_STATE: PlaybackStateCompat = PlaybackStateCompat.Builder()
    .setState(PlaybackStateCompat.STATE_NONE, 0, 0f)
    .build()

/**
 * An empty media ID and zero duration stand for no loaded item.
 */
val NOTHING_PLAYING: MediaMetadataCompat = MediaMetadataCompat.Builder()
    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0)
    .build()
