package com.raltalin.lamusica.network20.v1.model.content.playlist

import com.google.gson.annotations.SerializedName

// Station returned by the recommendation engine, mapped from snake_case JSON keys.
data class RecEngStation(
    @SerializedName("station_id")
    val stationId: String,
    @SerializedName("editorial_ids")
    val editorialIds: String,
    @SerializedName("station_session_id")
    val stationSessionId: String,
    @SerializedName("name")
    val stationName: String,
    @SerializedName("is_followed")
    val isFollowed: Boolean
)
