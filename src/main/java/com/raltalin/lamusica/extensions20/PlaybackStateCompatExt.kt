/*
 * Turns a PlaybackStateCompat into simple checks for player controls: whether playback is prepared
 * or running, which transport actions its actions bitmask allows, a printable state name, and the
 * current position estimated from the last reported one.
 */
package com.raltalin.lamusica.extensions20

import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat

inline val PlaybackStateCompat.isPrepared
    get() = state == PlaybackStateCompat.STATE_BUFFERING ||
            state == PlaybackStateCompat.STATE_PLAYING ||
            state == PlaybackStateCompat.STATE_PAUSED

inline val PlaybackStateCompat.isPlaying
    get() = state == PlaybackStateCompat.STATE_BUFFERING ||
            state == PlaybackStateCompat.STATE_PLAYING

/**
 * && binds tighter than ||, so play is enabled whenever ACTION_PLAY is set, or when
 * ACTION_PLAY_PAUSE is set and the state is paused.
 */
inline val PlaybackStateCompat.isPlayEnabled
    get() = actions and PlaybackStateCompat.ACTION_PLAY != 0L ||
            actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L &&
            state == PlaybackStateCompat.STATE_PAUSED

inline val PlaybackStateCompat.isPauseEnabled
    get() = actions and PlaybackStateCompat.ACTION_PAUSE != 0L ||
            actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L &&
            (state == PlaybackStateCompat.STATE_PLAYING ||
                    state == PlaybackStateCompat.STATE_BUFFERING)
inline val PlaybackStateCompat.isSkipToNextEnabled
    get() = actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L


inline val PlaybackStateCompat.isSkipToPreviousEnabled
    get() = actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L

val PlaybackStateCompat.stateName : String
    inline get() =
        when (state) {
            PlaybackStateCompat.STATE_NONE -> "STATE_NONE"
            PlaybackStateCompat.STATE_STOPPED -> "STATE_STOPPED"
            PlaybackStateCompat.STATE_PAUSED -> "STATE_PAUSED"
            PlaybackStateCompat.STATE_PLAYING -> "STATE_PLAYING"
            PlaybackStateCompat.STATE_FAST_FORWARDING -> "STATE_FAST_FORWARDING"
            PlaybackStateCompat.STATE_REWINDING -> "STATE_REWINDING"
            PlaybackStateCompat.STATE_BUFFERING -> "STATE_BUFFERING"
            PlaybackStateCompat.STATE_ERROR -> "STATE_ERROR"
            else -> "UNKNOWN_STATE"
        }

val PlaybackStateCompat.currentPlayBackPosition: Long
    /**
     * Only while playing is the position extrapolated from the time elapsed since the last update,
     * scaled by speed: a position of 10000 ms updated 5000 ms ago gives 15000 at speed 1.0 and
     * 20000 at speed 2.0. When buffering or paused, the position is returned unchanged.
     */
    inline get() = if (state == PlaybackStateCompat.STATE_PLAYING) {
        val timeDelta = SystemClock.elapsedRealtime() - lastPositionUpdateTime
        (position + timeDelta * playbackSpeed).toLong()
    } else {
        position
    }
