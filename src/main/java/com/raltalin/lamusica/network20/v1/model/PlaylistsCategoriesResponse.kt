/*
 * Holds one page of playlist categories with a status string and pagination details.
 */
package com.raltalin.lamusica.network20.v1.model

import com.raltalin.lamusica.network20.v1.model.content.playlist.PlaylistsCategories

data class PlaylistsCategoriesResponse(
    val status: String,
    val data: ArrayList<PlaylistsCategories>,
    val pagination: Pagination
)
