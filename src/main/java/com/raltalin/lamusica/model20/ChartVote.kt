/*
 * Pairs a track id with a vote count; only vote is mutable.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class ChartVote(
    @SerializedName("_id") val id: String = "",
    @SerializedName("track_id") val trackId: String = "",
    var vote: Int = 0
)
