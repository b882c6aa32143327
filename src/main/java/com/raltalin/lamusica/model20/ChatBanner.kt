/*
 * Holds a banner tag and whether it is disabled; both have defaults.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class ChatBanner(
    val tag: String = "",
    @SerializedName("is_disabled") val isDisabled: Boolean = false
)
