/*
 * Holds one live-stream entry parsed by Gson, pairing English and Spanish display texts with
 * stream, chat and preroll ad settings.
 */
package com.raltalin.lamusica.network20.v1.model

import com.google.gson.annotations.SerializedName

data class LiveStreamHomeItem (
    val id: String,
    val type: String,
    val img: String,
    val titleEnglish: String,
    val titleSpanish: String,
    val subtitleEnglish: String,
    val subtitleSpanish: String,
    val url: String,
    val livestreamUrl: String,
    val chatEnabled: Boolean,
    @SerializedName("chatRoomID")
    val chatRoomId: String,
    val topicEnglish: String,
    val topicSpanish: String,
    @SerializedName("live_now_small_img")
    val liveNowSmallImg: String,
    @SerializedName("placeholder_horizontal_img")
    val placeholderHorizImg: String,
    @SerializedName("DFPPrerollVideoAdUnitId")
    val dfpPrerollVideoAdUnitId: String,
    @SerializedName("SpotXPrerollVideoAdUnitId")
    val spotXPrerollVideoAdUnitId: String,
    val isSponsored: Boolean
)
