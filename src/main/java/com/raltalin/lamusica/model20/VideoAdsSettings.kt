/*
 * Holds video ad flags and preroll ad unit IDs; absent JSON keys fall back to false or a default
 * object.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class VideoAdsSettings(
    @SerializedName("disable_ads")
    val disableAds: Boolean = false,

    @SerializedName("is_sponsored")
    val isSponsored: Boolean = false,

    @SerializedName("preroll_ad_unit_ids")
    val prerollAdUnitIds: PrerollAdUnitIds = PrerollAdUnitIds()

)
