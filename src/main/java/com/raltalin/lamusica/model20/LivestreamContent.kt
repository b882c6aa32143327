/*
 * Describes one livestream entry, mapped by Gson from snake_case keys, adding stream, chat and ad
 * fields to ContentBase.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so an absent JSON key keeps its default, e.g. missing chat_enabled
 * gives false.
 */
data class LivestreamContent(
    @SerializedName("stream_url") val streamUrl: String = "",
    @SerializedName("chat_enabled") val chatEnabled: Boolean = false,
    @SerializedName("wowza_application_name") val wowzaApplicationName: String = "",
    @SerializedName("station_title") val stationTitle: String = "",
    @SerializedName("chat_room_id") val chatRoomId: String = "",
    @SerializedName("chat_admin_id") val chatAdminId: String = "",
    @SerializedName("is_running") val isRunning: Boolean = false,
    @SerializedName("chat_banner_ad") val bannerAd: ChatBannerAd = ChatBannerAd(),
    @SerializedName("mediastream_id") val mediastreamId: String = ""
) : ContentBase()
