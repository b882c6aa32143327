/*
 * Holds one track entry read by Gson, mapping "_id" and "artist_name" to id and artistName.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class
/**
 * Defaults give zero order and an empty duration.
 */
Track(
    @SerializedName("_id")
    val id: String="",
    val order: Int = 0,
    val title:String="",
    @SerializedName("artist_name")
    val artistName: String="",
    val duration: TrackDuration=TrackDuration(),
    val type:String="",
    val image:String=""
)
