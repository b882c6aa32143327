/*
 * Wraps a RecEngineStatus status and the list of playlist tracks returned.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class PlaylistTrackApiResponse(
    val status: RecEngineStatus,
    val data: ArrayList<PlaylistTrack>
)
