/*
 * Each timer tick posts a block to the player's UI thread that refreshes player.playerCurrentTime
 * from the player's position. For live media it subtracts the current period's offset within the
 * window; for any other type it copies getCurrentPosition unchanged. An exception caught here is
 * logged and the time is reset to 0.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.util.Log
import java.util.TimerTask

class CurrentTimeTimerTask(private val player: MediastreamPlayer) : TimerTask() {
    override fun run() {
        try {
            player.runOnUiThread {
                if (player.currentMediaConfig?.type == MediastreamPlayerConfig.VideoTypes.LIVE) {
                    // Get current live position
                    var livePosition = player.getCurrentPosition()
                    val timeline = player.msPlayer?.currentTimeline
                    if (timeline != null && !timeline.isEmpty) {
                        // calculate live time
                        if (player.msPlayer?.currentPeriodIndex != null) {
                            // Example: a position of 30000 ms and a positionInWindowMs of -5000
                            // give 35000 ms.
                            livePosition -= timeline.getPeriod(player.msPlayer?.currentPeriodIndex!!, player.period).positionInWindowMs
                        }
                        player.playerCurrentTime = livePosition
                    } else {
                        // With no timeline, or an empty one, the previous time is kept.
                        return@runOnUiThread
                    }
                } else {
                    player.playerCurrentTime = player.getCurrentPosition()
                }
            }
        } catch (ex: Exception) {
            Log.e(player.TAG, ex.toString())
            player.playerCurrentTime = 0
        }
    }
}
