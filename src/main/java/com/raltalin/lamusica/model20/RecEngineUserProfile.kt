/*
 * Holds a recommendation-engine user profile; Gson maps the snake_case JSON keys onto the
 * camelCase properties.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so the class can be built with no arguments.
 */
data class RecEngineUserProfile(
    val id: String = "",
    @SerializedName("vendor_id")
    val vendorId:  String = "",
    @SerializedName("advertising_id")
    val advertisingId: String = "",
    @SerializedName("date_created")
    val dateCreated:  Int = 0,
    @SerializedName("date_last_modified")
    val dateLastModified: Int = 0,
    val favorites: UserFavorites = UserFavorites(),
    val preferences: UserPreferences = UserPreferences()
)
