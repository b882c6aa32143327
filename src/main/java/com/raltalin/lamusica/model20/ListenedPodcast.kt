/*
 * Groups listened episodes under a podcast id that Gson reads from podcast_id.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ListenedPodcast(
    @SerializedName("podcast_id")
    val podcastId: String = "",
    val episodes: ArrayList<ListenedEpisode> = arrayListOf()
)
