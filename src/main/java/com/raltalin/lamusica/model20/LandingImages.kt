/*
 * Holds three mutable strings that Gson maps from the JSON keys "1x", "2x" and "3x", with no
 * defaults.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class LandingImages(
  @SerializedName("1x")
  var _1xImageUrl: String,
  @SerializedName("2x")
  var _2xImageUrl: String,
  @SerializedName("3x")
  var _3xImageUrl: String,
)
