/*
 * Groups a success flag, a list of PodcastEpisodeV2 items and a Pagination value.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class PodcastEpisodesApiResponseV2(
    val success:Boolean,
    val items: ArrayList<PodcastEpisodeV2>,
    val pagination: Pagination,
)
