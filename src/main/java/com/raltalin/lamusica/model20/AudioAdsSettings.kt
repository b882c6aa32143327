package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

/**
 * Holds VAST tag URLs for preroll and midroll audio ads, each with its own flag; URLs default to
 * empty and flags to false.
 */
data class AudioAdsSettings(
    @SerializedName("preroll_vast_url") val prerollVastUrl: String="",
    @SerializedName("midroll_vast_url") val midrollVastUrl: String="",
    @SerializedName("has_preroll") val hasPreroll: Boolean = false,
    @SerializedName("has_midroll") val hasMidroll: Boolean = false
)
