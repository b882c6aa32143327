/*
 * Holds background and overlay image strings that Gson reads from snake_case keys.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class Images(
    @SerializedName("bg_img")
    val backgroundImage: String = "",
    @SerializedName("overlay_img")
    val overlayImage: String = ""
)
