package com.raltalin.lamusica.model20

/**
 * One favorite of the user; only the id of the favorited content is kept.
 */
data class Favorites(
    val id: String = ""
)
