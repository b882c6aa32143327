/*
 * Carries playlist tracks with a RecEngineStatus object rather than a status string.
 */
package com.raltalin.lamusica.network20.v1.model

import com.raltalin.lamusica.network20.v1.model.content.playlist.PlaylistTrack

data class PlaylistTrackApiResponse (
    val status: RecEngineStatus,
    val data: ArrayList<PlaylistTrack>
)
