/*
 * Groups an impression string with audio and companion ad parts for Gson.
 */
package com.raltalin.lamusica.util20.ads

import com.google.gson.annotations.SerializedName

class AudioAds (
    val woImpression : String = "",
    @SerializedName("audio")
    val audio : Audio = Audio(),
    @SerializedName("companionAds")
    val companionAds : CompanionAds = CompanionAds()
) {
}
