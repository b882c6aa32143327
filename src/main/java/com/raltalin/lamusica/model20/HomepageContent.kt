package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One card of a homepage row. Serializable because VideoCardFragment puts it in its arguments,
 * so images uses the Serializable StationRowImages.
 */
data class HomepageContent(
    @SerializedName("_id")
    val id: String = "",
    @SerializedName("content_id")
    val contentId: String = "",
    @SerializedName("parent_id")
    val parentId: String = "",
    val type: String = "",
    val title: LocalizedText = LocalizedText(),
    val images: StationRowImages = StationRowImages(),
    val videos: String = "",
    val width: Int = 0,
    val height: Int = 0
) : Serializable
