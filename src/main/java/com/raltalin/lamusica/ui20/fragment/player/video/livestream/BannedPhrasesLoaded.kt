package com.raltalin.lamusica.ui20.fragment.player.video.livestream

import android.util.Log
import org.json.JSONObject

/**
 * Processes successful fetch of banned phrases and updates fragment state.
 */
internal class BannedPhrasesLoaded(
    private val fragment: LivestreamChatPlayerFragment,
    private val json: String
) {

    fun run() {
        // optJSONArray returns null when "items" is missing or not an array, so bannedPhrases can
        // be null; a malformed body throws from the JSONObject constructor.
        fragment.bannedPhrases = JSONObject(json).optJSONArray("items")
        Log.d("LivestreamChatPlayer", "bannedPhrases: ${fragment.bannedPhrases}")
    }
}
