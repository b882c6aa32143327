/*
 * Holds one listened episode's id and duration, with Gson reading the id from episode_id.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class ListenedEpisode(
    @SerializedName("episode_id")
    val episodeId: String = "",
    val duration: Int = 0
)
