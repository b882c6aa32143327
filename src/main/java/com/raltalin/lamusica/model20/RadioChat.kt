/*
 * Chat settings mapped from snake_case JSON keys such as room_id and is_enabled. Chat is disabled
 * by default and the welcome message starts as an empty LocalizedText.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class RadioChat(
    @SerializedName("room_id")
    val chatRoomId: String = "",

    @SerializedName("admin_id")
    val chatAdminId: String = "",

    @SerializedName("is_enabled")
    val isEnabled: Boolean = false,

    @SerializedName("welcome_message")
    val welcomeMessage: LocalizedText = LocalizedText()
)
