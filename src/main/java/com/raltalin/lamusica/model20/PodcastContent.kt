/*
 * Extends ContentBase with a podcast's subtitle, authors and show_id key.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

/**
 * Each text default is a LocalizedText built from two empty strings.
 */
data class PodcastContent(
    val subtitle: LocalizedText = LocalizedText("", ""),
    val authors: LocalizedText = LocalizedText("", ""),
    @SerializedName("show_id")
    val showId: String = "",
) : ContentBase()
