/*
 * Holds one username check result from JSON: a message and a pass flag.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class UsernameValidation(
    @SerializedName("message")
    val message: Message = Message(),
    val passes: Boolean = false
)
