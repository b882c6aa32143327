/*
 * Payload that sends contentId as id and collectionType as collection, plus an action string.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class RecEngineFollowCreator(
    @SerializedName("id")
    val contentId: String,

    @SerializedName("collection")
    val collectionType: String,

    val action: String
)
