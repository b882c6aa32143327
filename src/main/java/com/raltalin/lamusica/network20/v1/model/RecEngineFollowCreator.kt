/*
 * Gson uses "id" for contentId and "collection" for collectionType, while action keeps its own
 * name.
 */
package com.raltalin.lamusica.network20.v1.model

import com.google.gson.annotations.SerializedName

data class RecEngineFollowCreator(
    @SerializedName("id")
    val contentId: String,
    @SerializedName("collection")
    val collectionType: String,
    val action: String
)
