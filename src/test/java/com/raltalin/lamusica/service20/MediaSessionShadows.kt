/*
 * Routes media calls within one process under Robolectric. setCallback stores the session's
 * callback and handler in a static slot. The transport-controls shadow posts each control to that
 * handler as the matching callback method. setMetadata pushes metadata to every controller in the
 * listening list. A playing state reports the last metadata set to onPlaying. The session must set
 * its callback before any control is sent, or the control is dropped. The static slot and list are
 * shared by all instances.
 */
package com.raltalin.lamusica.service20

import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/*
 * Robolectric has no media session service: what a framework media controller sends its session,
 * and the metadata a session publishes, go nowhere. These shadows carry both within the process,
 * as the system does between the app's LaMusicaServiceConnection and LaMusicaService's session,
 * and tell the test each playing state the session publishes (onPlaying).
 */

@Implements(MediaSession::class)
class ShadowDispatchingMediaSession : ShadowMediaSession() {
    /**
     * Robolectric injects the framework object that this shadow belongs to.
     */
    @RealObject
    private lateinit var session: MediaSession
    /**
     * This holds the last metadata this session set, so a later playing state can report the item
     * it belongs to. It is null until the first setMetadata.
     */
    private var metadata: MediaMetadata? = null

    @Implementation
    protected fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
        // The @Direct reflector calls run the framework's own method rather than this shadow
        // again, so the session keeps its normal state.
        reflector(SessionReflector::class.java, session).setCallback(callback, handler)
        // A null handler falls back to the main looper. A null callback clears the slot. Only one
        // callback is kept across all sessions, and the last one set wins.
        current = callback?.let { it to (handler ?: Handler(Looper.getMainLooper())) }
    }

    @Implementation
    protected fun setPlaybackState(state: PlaybackState?) {
        reflector(SessionReflector::class.java, session).setPlaybackState(state)
        // Only STATE_PLAYING reaches onPlaying; paused, buffering and other states do not. The
        // metadata passed is null if none has been set yet.
        if (state?.state == PlaybackState.STATE_PLAYING) onPlaying?.invoke(metadata)
    }

    @Implementation
    protected fun setMetadata(metadata: MediaMetadata?) {
        reflector(SessionReflector::class.java, session).setMetadata(metadata)
        this.metadata = metadata
        // Each listening controller gets the metadata on its shadow, then each of its callbacks is
        // called at once on the session's thread, not on the callback's handler.
        ShadowListeningMediaController.listening.forEach {
            it.setMetadata(metadata)
            it.callbacks.forEach { callback -> callback.onMetadataChanged(metadata) }
        }
    }

    @ForType(MediaSession::class)
    interface SessionReflector {
        @Direct
        fun setCallback(callback: MediaSession.Callback?, handler: Handler?)

        @Direct
        fun setMetadata(metadata: MediaMetadata?)

        @Direct
        fun setPlaybackState(state: PlaybackState?)
    }

    companion object {
        /**
         * This is the callback and handler the controls are posted to.
         */
        private var current: Pair<MediaSession.Callback, Handler>? = null

        /** Called each time the session tells it plays, as it tells it, with its metadata then. */
        var onPlaying: ((MediaMetadata?) -> Unit)? = null

        fun dispatch(call: MediaSession.Callback.() -> Unit) {
            // The call is posted rather than run directly, so it runs only when the test idles
            // that looper.
            current?.let { (callback, handler) -> handler.post { callback.call() } }
        }
    }
}

@Implements(MediaController::class)
class ShadowListeningMediaController : ShadowMediaController() {

    @Implementation
    override fun registerCallback(callback: MediaController.Callback, handler: Handler?) {
        super.registerCallback(callback, handler)
        // Each registration adds the controller again. AppRun and LaMusicaServiceTest clear the
        // list before building a service.
        listening.add(this)
    }

    companion object {
        val listening = mutableListOf<ShadowListeningMediaController>()
    }
}

/**
 * Only these four controls reach the session callback. sendCustomAction passes an empty Bundle
 * where args is null.
 */
@Implements(MediaController.TransportControls::class)
class ShadowDispatchingTransportControls {
    @Implementation
    protected fun playFromMediaId(mediaId: String, extras: Bundle?) =
        ShadowDispatchingMediaSession.dispatch { onPlayFromMediaId(mediaId, extras) }

    @Implementation
    protected fun playFromSearch(query: String, extras: Bundle?) =
        ShadowDispatchingMediaSession.dispatch { onPlayFromSearch(query, extras) }

    @Implementation
    protected fun skipToNext() = ShadowDispatchingMediaSession.dispatch { onSkipToNext() }

    @Implementation
    protected fun sendCustomAction(action: String, args: Bundle?) =
        ShadowDispatchingMediaSession.dispatch { onCustomAction(action, args ?: Bundle()) }
}
