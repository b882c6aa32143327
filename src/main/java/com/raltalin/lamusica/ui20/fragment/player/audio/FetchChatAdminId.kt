/*
 * Logs the chat admin lookup response and stores its _id field on the fragment as chatAdminID.
 */
package com.raltalin.lamusica.ui20.fragment.player.audio

import android.util.Log

import org.json.JSONObject

internal fun handleChatAdminIdResponse(
    rObject: JSONObject,
    fragment: StationChatPlayerFragment
) {
    Log.d(
        "StationChatPlayer",
        "chatAdminID response: $rObject"
    )
    fragment.chatAdminID = rObject.optString("_id")
}
