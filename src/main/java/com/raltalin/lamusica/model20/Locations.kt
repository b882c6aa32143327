/*
 * Describes one location with a bilingual title and coordinates, mapped from JSON keys like _id
 * and created_at.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class Locations(
    @SerializedName("_id")
    val id: String = "",
    @SerializedName("created_at")
    val createdAt: String = "",
    @SerializedName("updated_at")
    val updatedAt: String = "",
    val title: LocalizedText = LocalizedText(),
    val latitude: Double = 0.0,
    val longitude: Double = 0.0
)
