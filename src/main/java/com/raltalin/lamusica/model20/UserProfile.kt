/*
 * Holds one user's profile as a Gson-mapped record, pairing Kotlin property names with the
 * snake_case JSON keys given by each SerializedName. Nested objects such as Chat, DateOfBirth,
 * Favorites, BannedUser and ListenedPodcast fill whole sub-objects and lists, while subscriptions,
 * lastUsed and reportedUsers are typed Any, so Gson decides their element shapes.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and keys
 * missing from the JSON keep these empty values. Some names differ from their keys: dateUpdate
 * reads date_updated, and listenerId reads listener_profile_id.
 */
data class UserProfile(
    @SerializedName("_id")
    val id: String ="",
    @SerializedName("firebase_user_id")
    val firebaseUserId: String = "",
    @SerializedName("date_created")
    val dateCreated: String = "",
    @SerializedName("date_updated")
    val dateUpdate: String = "",
    val city: String = "",
    val region: String = "",
    val zip: String = "",
    val country: String = "",
    @SerializedName("country_code")
    val countryCode: String = "",
    val chat: Chat = Chat(),
    val gender: String = "",
    @SerializedName("date_of_birth")
    val dateOfBirth: DateOfBirth = DateOfBirth(),
    @SerializedName("user_language")
    val userLanguage: String = "",
    @SerializedName("user_type")
    val userType: String = "",
    @SerializedName("device_ids")
    val deviceIds: ArrayList<String> = arrayListOf(),
    val favorites: ArrayList<Favorites> = arrayListOf(),
    val subscriptions: ArrayList<Any> = arrayListOf(),
    @SerializedName("last_used")
    val lastUsed: ArrayList<Any> = arrayListOf(),
    @SerializedName("banned_users")
    val bannedUsers: ArrayList<BannedUser> = arrayListOf(),
    @SerializedName("reported_users")
    val reportedUsers: ArrayList<Any> = arrayListOf(),
    @SerializedName("picture")
    val picture: String = "",
    val podcasts: ArrayList<ListenedPodcast> = arrayListOf(),
    @SerializedName("listener_profile_id")
    val listenerId: String = "",
    @SerializedName("listener_profile_id_list")
    val listenerIdList: ArrayList<String> = arrayListOf(),
)
