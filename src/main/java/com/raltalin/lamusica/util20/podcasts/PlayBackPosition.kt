/*
 * Pairs an episode id with a playback position in milliseconds.
 */
package com.raltalin.lamusica.util20.podcasts

data class PlayBackPosition(
    val episodeId: String = "",
    val position: Long = 0
)
