/*
 * Gson model for an action string applied to an item, reading the item id from key "id" and its
 * type from key "collection".
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class UserFavoriteAction(
    @SerializedName("id") val contentId: String,
    @SerializedName("collection") val collectionType: String,
    val action: String
)
