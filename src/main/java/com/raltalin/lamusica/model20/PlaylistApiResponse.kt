/*
 * One page of playlist content items, with a success flag and pagination.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class PlaylistApiResponse(
    val success: Boolean,
    val items: ArrayList<PlaylistContent>,
    val pagination: Pagination
)
