/*
 * Holds a successful list payload: a success flag, the episodes and a Pagination value.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class PodcastSuccessResponse(
    val success: Boolean,
    val items: ArrayList<PodcastEpisodeV2>,
    val pagination: Pagination
)
