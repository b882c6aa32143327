/*
 * Describes a location with a localized title, latitude and longitude, created and updated
 * strings, and its own list of homepage rows.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class LamusicaLocations(
    @SerializedName("_id")
    val id: String = "",
    @SerializedName("created_at")
    val createdAt: String = "",
    @SerializedName("updated_at")
    val updatedAt: String = "",
    val title: LocalizedText = LocalizedText(),
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val rows: ArrayList<HomepageRows> = arrayListOf()
)
