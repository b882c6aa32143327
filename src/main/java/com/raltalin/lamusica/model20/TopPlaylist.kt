/*
 * A playlist summary whose id comes from the JSON key _id, with a localized title.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class TopPlaylist(
    @SerializedName("_id")
    val id: String = "",
    val slug: String = "",
    val title: LocalizedText = LocalizedText(),
    val image: String = ""
)
