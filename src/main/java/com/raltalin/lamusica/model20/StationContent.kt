/*
 * Carries a station's page data mapped from JSON keys, including chat, stream settings and layout
 * rows.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

/**
 * Only callSign has no default, and streamSettings is the one nullable field, so callers must
 * null-check it.
 */
data class StationContent(val programming: Programming = Programming(), @SerializedName("chat") val chat: RadioChat = RadioChat(),
						  @SerializedName("chat_banner_ad") val adBanner: ChatBanner = ChatBanner(), @SerializedName("call_sign") val callSign: String, val videoUrl: String = "" ,
						  @SerializedName("stream_settings") val streamSettings: StreamSettings? = null,
						  @SerializedName("livestreams") val relatedLivestreams: ArrayList<String> = arrayListOf(), @SerializedName("layout") val rows: ArrayList<StationRows> = arrayListOf(),
						  @SerializedName("color") val gradientColor: String = ""): ContentBase(){

}
