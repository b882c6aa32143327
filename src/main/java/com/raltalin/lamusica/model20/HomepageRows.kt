/*
 * Describes one homepage row read through Gson, with snake_case JSON keys mapped onto camelCase
 * properties.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

/**
 * Only items can be reassigned, and only pixelTrackerUrl has no default and may be null.
 */
data class HomepageRows(
    val title: LocalizedText = LocalizedText(),
    val type: String = "",
    @SerializedName("recommendation_type")
    val recommendationType: String = "",
    var items: ArrayList<HomepageContent> = arrayListOf(),
    val images: Images = Images(),
    val url: String = "",
    @SerializedName("pixel_tracker_url")
    val pixelTrackerUrl: String?,
    val liveNow: ArrayList<LivestreamContent> = arrayListOf(),
    val video: String = "",
    @SerializedName("display_titles")
    val displayTitles: Boolean = false
)
