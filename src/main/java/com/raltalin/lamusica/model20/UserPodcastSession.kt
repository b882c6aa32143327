/*
 * Gson model for a podcast session, reading its ids from the "podcastID" and "episodeID" keys,
 * with an integer duration.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class UserPodcastSession(
    @SerializedName("podcastID")
    val podcastId: String,
    @SerializedName("episodeID")
    val episodeId: String,
    val duration: Int
)
