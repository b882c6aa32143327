/*
 * Describes one chart with its id, title, week and tracks; every field defaults, with published
 * true.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class Chart(
    @SerializedName("_id") val id: String = "",
    val title: String = "",
    val week: Week = Week(),
    val tracks: ArrayList<TopTrack> = ArrayList(),
    val published: Boolean = true
)
