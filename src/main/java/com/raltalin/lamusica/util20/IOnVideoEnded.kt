package com.raltalin.lamusica.util20

import com.raltalin.lamusica.ui20.fragment.player.video.EndedVideo

/**
 * Implemented by screens that decide what follows a finished video.
 */
interface IOnVideoEnded {
    /**
     * Returns if should redirect and podcast information if video is ended,
     * otherwise it returns false and null
     */
    fun shouldRedirect(): EndedVideo
}
