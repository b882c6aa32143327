package com.raltalin.lamusica.model20

/**
 * The episode number as display text, one per language, defaulting to empty.
 */
data class EpisodeNumber(
    val en: String = "",
    val es: String = ""
)
