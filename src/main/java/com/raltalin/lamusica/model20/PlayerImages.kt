/*
 * Holds two strings that Gson maps from "img_bg_mobile" and "img_bg_tablet", each defaulting to
 * empty.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class PlayerImages(
    @SerializedName("img_bg_mobile")
    val imgBgMobile: String = "",
    @SerializedName("img_bg_tablet")
    val imgBgTable: String = "",
)
