package com.raltalin.lamusica.ui20.fragment.player.video.livestream

import android.util.Log
import org.json.JSONObject

/**
 * Processes chat admin identifier response and updates cached state.
 */
internal class ChatAdminIdLoaded(
    private val response: JSONObject,
    private val fragment: LivestreamChatPlayerFragment
) {

    fun run() {
        Log.d("LivestreamChatPlayer", "chatAdminID response: $response")
        // optString yields an empty string rather than null when "_id" is absent, so a missing id
        // overwrites any earlier value.
        fragment.chatAdminID = response.optString("_id")
    }
}
