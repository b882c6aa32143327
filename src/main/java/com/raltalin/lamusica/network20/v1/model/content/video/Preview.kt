/*
 * Reaches VideoPreview through the JSON keys portrait, then video, as mapped by Gson.
 */
package com.raltalin.lamusica.network20.v1.model.content.video

import com.google.gson.annotations.SerializedName

data class Preview(@SerializedName("portrait") val portraitPreview: PortraitPreview)
