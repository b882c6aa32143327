/*
 * Has the same shape as ChatBanner: a tag plus an is_disabled flag.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class ChatBannerAd(
    val tag: String = "",
    @SerializedName("is_disabled") val isDisabled: Boolean = false
)
