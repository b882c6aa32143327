/*
 * Holds a station's identity and preroll and midroll flags; keys absent from the JSON keep these
 * defaults.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class CompanionAds(
    @SerializedName("station_id")
    val stationId: String = "",
    @SerializedName("station_name")
    val stationName: String = "",
    @SerializedName("has_preroll")
    val hasPreroll: Boolean = false,
    @SerializedName("has_midroll")
    val hasMidroll: Boolean = false
)
