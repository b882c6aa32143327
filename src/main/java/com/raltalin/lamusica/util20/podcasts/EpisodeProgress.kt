/*
 * Pairs an episode's rounded percent listened with its text form.
 */
package com.raltalin.lamusica.util20.podcasts

data class EpisodeProgress(
    val progress: Int = 0,
    val formattedProgress: String = ""
)
