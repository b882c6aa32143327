package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

// ── Content Video Items ━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━
data class VideoContent(
    val file: VideoFile,
    @SerializedName("categories") val videoCategories: VideoCategories = VideoCategories(),
    var shouldRequestAd: Boolean = false,
    @SerializedName("long_format") val isLongFormat: Boolean = true,
    @SerializedName("origin") val origin: String = ""
) : ContentBase()
