/*
 * Reads a blocked-rooms JSON response and, only when its success flag is true, marks the chat as
 * blocked if any listed room matches the current one, then switches the chat to its logged-in
 * state.
 */
package com.raltalin.lamusica.ui20.fragment.player.video.livestream

import android.util.Log
import org.json.JSONObject

/**
 * Processes blocked rooms response and switches the chat to its logged-in state.
 */
internal class BlockedRoomsLoaded(
    private val response: JSONObject,
    private val fragment: LivestreamChatPlayerFragment
) {

    fun run() {
        Log.d("LivestreamChatPlayer", "userBlockedRooms response: $response")
        val isSuccess = response.optBoolean("success", false)
        if (isSuccess) {
            val items = response.optJSONArray("items")
            if (items != null) {
                // Matching rows set the block status to true, and non-matching rows never reset
                // it, so a single match anywhere in the list is enough.
                for (index in 0 until items.length()) {
                    val row = items.getJSONObject(index)
                    // getString throws if a row lacks chatRoomId, which ends the loop before the
                    // logged-in switch.
                    val chatRoomId = row.getString("chatRoomId")
                    val isCurrentRoomBlocked = fragment.checkBlockedRoom(chatRoomId)
                    if (isCurrentRoomBlocked) {
                        fragment.changeBlockStatus(true)
                    }
                }
            }
            // Reached on every success response, even with no items array or no match, while a
            // false or missing success flag leaves the chat untouched.
            fragment.changeChatAsLoggedIn()
        }
    }
}
