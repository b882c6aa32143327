/*
 * Writes the formatted watcher count to both the portrait and landscape counters, and shows them
 * only when the raw count is above zero.
 */
package com.raltalin.lamusica.ui20.fragment.player.video.livestream

import android.util.Log
import org.json.JSONObject

/**
 * Processes watcher counter payload and updates counter visibility/text state.
 */
internal class WatchersLoaded(
    private val json: String,
    private val fragment: LivestreamChatPlayerFragment
) {

    fun run() {
        try {
            // The JSON string is parsed again for each field read.
            val data = JSONObject(json).getJSONObject("data").getString("formatted")
            fragment.portraitCounterHolder.text = data
            fragment.landscapeCounterHolder.text = data
            val raw = JSONObject(json).getJSONObject("data").getInt("raw")
            // For example, raw 0 keeps the text set but hidden, and raw 12 shows it.
            fragment.countersVisibility(raw > 0)
            Log.d("Watchers", "COUNTER_REFRESH: ${fragment.COUNTER_REFRESH}")
        } catch (e: Exception) {
            // If raw alone fails, the text is already written but the counters stay hidden.
            fragment.countersVisibility(false)
        }
    }
}
