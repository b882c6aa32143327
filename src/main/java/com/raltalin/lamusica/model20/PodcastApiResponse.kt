/*
 * Holds one page of podcast items, with a success flag and paging data.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class PodcastApiResponse(
    val success: Boolean,
    val items: ArrayList<PodcastContent>,
    val pagination: Pagination,
)
