/*
 * Describes one catalog entry; the JSON keys _id and parent_id map to id and parentId, and type is
 * the only field without a default.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class CatalogItem(
    @SerializedName("_id")
    val id: String = "",
    @SerializedName("parent_id")
    val parentId: String = "",
    val type: String,
    val title: LocalizedText = LocalizedText(),
    val subtitle: LocalizedText = LocalizedText(),
    val img: String = ""
)
