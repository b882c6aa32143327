/*
 * Seven flags, one each for the backward, forward, fullscreen, play/pause, settings, timeline and
 * volume controls.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

/**
 * All flags are required; copy() can change one flag while keeping the other six.
 */
data class Controls(
        val showBackward: Boolean,
        val showForward: Boolean,
        val showFullscreen: Boolean,
        val showPlayPause: Boolean,
        val showSettings: Boolean,
        val showTimeline: Boolean,
        val showVolume: Boolean
)
