/*
 * Pairs a status string and one page of playlists with its Pagination counts.
 */
package com.raltalin.lamusica.network20.v1.model

import com.raltalin.lamusica.network20.v1.model.content.playlist.Playlist

data class PlaylistApiResponse (
    val status: String,
    val data: ArrayList<Playlist>,
    val pagination: Pagination
)
