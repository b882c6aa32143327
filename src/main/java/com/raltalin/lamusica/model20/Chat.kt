/*
 * Holds a chat username and a verified flag read from the is_verified key.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class Chat(
    val username: String = "",
    @SerializedName("is_verified") val isVerified: Boolean = false
)
