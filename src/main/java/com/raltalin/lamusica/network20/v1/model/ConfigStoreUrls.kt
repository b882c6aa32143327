/*
 * Store links per platform, read by Gson from the keys ios, android, fire_tv, roku and alexa.
 */
package com.raltalin.lamusica.network20.v1.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter is defaulted, so construction needs no arguments and a platform key absent from
 * the JSON keeps its default link.
 */
data class ConfigStoreUrls (
    @SerializedName("ios")
    val iosUrl: String = "https://itunes.apple.com/us/app/exampleradio/idAPP_STORE_ID",
    @SerializedName( "android")
    val androidUrl: String = "https://play.google.com/store/apps/details?id=PLAY_STORE_APP_ID",
    @SerializedName("fire_tv")
    val fireTvUrl: String = "https://www.amazon.com/Example-Radio/dp/FIRE_TV_APP_ID",
    @SerializedName("roku")
    val rokuUrl: String = "https://channelstore.roku.com/details/ROKU_CHANNEL_ID/exampleradio",
    @SerializedName("alexa")
    val alexaUrl: String = "https://www.amazon.com/Example-Radio/dp/ALEXA_SKILL_ID"
)
