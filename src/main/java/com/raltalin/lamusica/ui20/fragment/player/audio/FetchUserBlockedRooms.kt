/*
 * Reads a blocked-rooms response, marks the chat blocked when any listed room passes the
 * fragment's check, then switches the chat to logged-in.
 */
package com.raltalin.lamusica.ui20.fragment.player.audio

import android.util.Log

import org.json.JSONObject

internal fun handleUserBlockedRoomsResponse(
    rObject: JSONObject,
    fragment: StationChatPlayerFragment
) {
    Log.d(
        "StationChatPlayer",
        "userBlockedRooms response: $rObject"
    )
    // A missing or false success flag skips everything; a missing items array still reaches the
    // logged-in switch.
    if (rObject.optBoolean("success", false)) {
        val items = rObject.optJSONArray("items")
        items?.let {
            for (i in 0 until it.length()) {
                val obj = it.getJSONObject(i)
                // getString throws if an item lacks chatRoomId.
                val roomId = obj.getString("chatRoomId")
                if (fragment.checkBlockedRoom(roomId))
                    fragment.changeBlockStatus(true)
            }
        }
        fragment.changeChatAsLoggedIn()
    }
}
