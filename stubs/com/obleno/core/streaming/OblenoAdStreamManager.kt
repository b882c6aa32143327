// Stand-in for the ad SDK's stream manager (the SDK is not served). It inserts no ads: play hands
// the stream's URL to the settings' player as its only asset, and pause, resume and stop leave
// the player to the app, which drives it itself.
package com.obleno.core.streaming

import com.ad.core.streaming.AdManagerStreamingSettings
import com.ad.core.streaming.AdStreamManager

class OblenoAdStreamManager(private val settings: AdManagerStreamingSettings) : AdStreamManager {

    private val listeners = mutableListOf<AdStreamManager.Listener>()

    override fun addListener(listener: AdStreamManager.Listener) {
        if (listener !in listeners) listeners.add(listener)
    }

    override fun removeListener(listener: AdStreamManager.Listener) {
        listeners.remove(listener)
    }

    fun play(url: String) {
        val player = settings.adPlayerInstance ?: return
        if (player.enqueueEnabledHint) player.enqueue(url, 0) else player.load(url)
        player.play()
    }

    fun pause() {}

    fun resume() {}

    fun stop() {}

    fun cleanup() {
        listeners.clear()
    }
}
