package com.raltalin.lamusica.network20.v1.model.content.playlist

import com.raltalin.lamusica.network20.v1.model.content.DetailViewImagery

/**
 * Items Model for LaMusica
 */
data class PlaylistsItems(
    val order: Int,
    val _id: String,
    val detailViewImagery: DetailViewImagery
)
