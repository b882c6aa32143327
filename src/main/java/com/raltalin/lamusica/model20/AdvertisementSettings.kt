/*
 * Holds advertising settings parsed by Gson, and each @SerializedName ties a snake_case JSON key
 * to its property.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. Gson can then
 * use it, and keys missing from the JSON keep their defaults.
 */
data class AdvertisementSettings(
    @SerializedName("disable_ads")
    val disableAds: Boolean = false,
    @SerializedName("is_sponsored")
    val isSponsored: Boolean = false,
    @SerializedName("companion_ads")
    val companionAds: CompanionAds = CompanionAds(),
    @SerializedName("preroll_ad_unit_ids")
    val prerollAdUnitIds: PrerollAdUnitIds = PrerollAdUnitIds(),
    @SerializedName("audio_ads_settings")
    val audioAdsSettings: AudioAdsSettings = AudioAdsSettings(),
    @SerializedName("video_ads_settings")
    val videoAdsSettings: VideoAdsSettings = VideoAdsSettings(),
    @SerializedName("disable_interstitial")
    val disableInterstitial: Boolean = false
)
