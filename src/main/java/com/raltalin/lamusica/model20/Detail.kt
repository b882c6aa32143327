package com.raltalin.lamusica.model20

/**
 * Image for a detail screen; an empty string when absent.
 */
data class Detail(
    val portrait: String = ""
)
