/*
 * Maps a JSON object whose "user" key holds a UserLocation.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class UserProfileLocation(
    @SerializedName("user")
    val user: UserLocation,

)
