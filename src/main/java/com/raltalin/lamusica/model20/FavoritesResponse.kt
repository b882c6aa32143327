package com.raltalin.lamusica.model20

/**
 * The user's whole favorites list as the server holds it after an add or remove.
 */
data class FavoritesResponse(
    val data: ArrayList<Favorites> = arrayListOf()
)
