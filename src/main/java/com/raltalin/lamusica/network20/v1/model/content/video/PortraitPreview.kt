/*
 * Wraps a VideoPreview, which Gson reads from the JSON key video.
 */
package com.raltalin.lamusica.network20.v1.model.content.video

import com.google.gson.annotations.SerializedName

data class PortraitPreview(@SerializedName("video") val videoPreview: VideoPreview )
