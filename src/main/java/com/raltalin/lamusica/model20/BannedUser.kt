/*
 * Identifies a banned user by id and username; both default to empty strings.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class BannedUser(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("username")
    val username: String = ""
)
