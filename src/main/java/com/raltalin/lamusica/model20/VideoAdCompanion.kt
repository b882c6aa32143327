/*
 * Holds one companion ad image and pixel tracker URL; absent JSON keys leave empty strings and
 * enabled false.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class VideoAdCompanion(
    @SerializedName("image")
    val image: String = "",
    @SerializedName("pixel_tracker_url")
    val pixelTrackerUrl: String = "",

    @SerializedName("enabled")
    val enabled: Boolean = false
)
