/*
 * Wraps one page of episodes with response status and pagination.
 */
package com.raltalin.lamusica.model20

data class PodcastEpisodeApiResponse(
    val status: RecEngineStatus,
    val data: ArrayList<PodcastEpisode>,
    val pagination: Pagination
)
