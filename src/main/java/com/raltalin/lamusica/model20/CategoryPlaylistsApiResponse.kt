/*
 * Models a paged reply: a success flag, category playlists and pagination.
 */
package com.raltalin.lamusica.model20

data class CategoryPlaylistsApiResponse(
    val success: Boolean,
    val items: ArrayList<CategoryPlaylists>,
    val pagination: Pagination
)
