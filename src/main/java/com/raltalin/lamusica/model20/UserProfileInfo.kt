/*
 * Maps a JSON object whose "user" key holds a User.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class UserProfileInfo(
    @SerializedName("user")
    val user: User,
)
