/*
 * Holds one page of podcasts along with a status string and pagination.
 */
package com.raltalin.lamusica.network20.v1.model

import com.raltalin.lamusica.network20.v1.model.content.podcast.Podcast

data class PodcastApiResponse(
    val status: String,
    val data: ArrayList<Podcast>,
    val pagination: Pagination
)
