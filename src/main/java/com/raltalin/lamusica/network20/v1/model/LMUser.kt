/*
 * Gson user model that maps snake_case JSON keys onto properties and reads both date fields as Int
 * values.
 */
package com.raltalin.lamusica.network20.v1.model

import com.google.gson.annotations.SerializedName

data class LMUser(
     @SerializedName("id") val id: String,
    @SerializedName("user_id") val userId: String,
    @SerializedName("date_created") val dateCreated: Int,
    @SerializedName("date_last_modified") val dateLastModified: Int
)
