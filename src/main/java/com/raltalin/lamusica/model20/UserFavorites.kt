/*
 * Gson model holding the "radio_tracks" list, which starts as an empty list when built with no
 * arguments.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class UserFavorites(
    @SerializedName("radio_tracks") val radioTracks: ArrayList<radioTrack> = ArrayList()
)
