/*
 * Describes one schedule entry with Int from and to bounds, and Gson reads the JSON keys
 * radio_name and live_img_url into camelCase fields.
 */
package com.raltalin.lamusica.network20.v1.model.content.radio

import com.google.gson.annotations.SerializedName

data class RadioSchedule (
    val from: Int,
    val to: Int,
    @SerializedName("radio_name")
    val radioName: String,
    @SerializedName("live_img_url")
    val liveImgUrl: String,
    val card: String
)
