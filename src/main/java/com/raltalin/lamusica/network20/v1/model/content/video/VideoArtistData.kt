package com.raltalin.lamusica.network20.v1.model.content.video

import com.google.gson.annotations.SerializedName
import com.raltalin.lamusica.network20.v1.model.content._id

/**
 * Gson maps the "7digital" key to braraTra, since a Kotlin name cannot start with a digit. The
 * other capitalised fields must match their JSON keys exactly.
 */
data class VideoArtistData(
        val _id: _id,
        val name: String,
        val rank: Double,
        val Echonest: String,
        @SerializedName("7digital")
        val braraTra: String,
        val MusicBrainz: String,
        val image: String,
        val slug: String,
        val _Senzari: String
)
