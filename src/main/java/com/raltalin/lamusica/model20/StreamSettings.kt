/*
 * Maps a station's active flag, its AAC and HLS stream URLs and its ad settings from JSON.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and none has a default.
 */
data class StreamSettings(@SerializedName("is_active") val isActive: Boolean?, @SerializedName("stream_url_aac") val streamUrlaac: String?,
						  @SerializedName("stream_url_hls") val streamUrlhls: String?, @SerializedName("ads_zone_id")val zoneId: String?,
						  @SerializedName("ads_companion_server_url") val companionServer: String?) {
}
