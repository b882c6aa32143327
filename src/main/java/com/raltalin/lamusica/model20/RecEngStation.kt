/*
 * RecEng station data in which all five fields are required. The JSON key name maps to
 * stationName, and editorialIds is a single String rather than a list.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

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
