/*
 * Advertising settings whose JSON keys are mapped by Gson names. Each default applies when the
 * object is built in Kotlin without that argument. The companion ad frequency is held as a String,
 * unlike the integer fields.
 */
package com.raltalin.lamusica.network20.v1.model

import com.google.gson.annotations.SerializedName

data class ConfigAdvertisements(

  @SerializedName("seconds_between_preroll_ads")
  val secondsBetweenPrerollAds: Int   = 3600,
  @SerializedName("playlist_companion_ad_frequency")
  val playlistCompanionAdFrequency: String   = "5",
  @SerializedName("playlist_companion_ad_amount")
  val playlistCompanionAdAmount: Int   = 1,
  @SerializedName("playlist_default_station_id")
  val playlistDefaultStationId: String   = "Algorithmic-01"
)
