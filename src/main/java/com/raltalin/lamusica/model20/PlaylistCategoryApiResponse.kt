/*
 * One page of category playlist groups, with a success flag and pagination.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class PlaylistCategoryApiResponse(
    val success: Boolean,
    val items: ArrayList<CategoryPlaylists>,
    val pagination: Pagination
)
