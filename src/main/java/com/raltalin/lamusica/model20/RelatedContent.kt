/*
 * Describes one related content item; Gson maps the JSON keys _id and parent_id onto id and
 * parentId.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class RelatedContent(
    @SerializedName("_id")
    val id: String = "",
    val title: LocalizedText = LocalizedText(),
    val type: String = "",
    @SerializedName("parent_id")
    val parentId: String = "",
    val images: ContentImages = ContentImages(),
    val videos: String = ""
)
