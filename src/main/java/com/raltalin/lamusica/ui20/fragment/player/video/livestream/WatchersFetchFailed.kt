package com.raltalin.lamusica.ui20.fragment.player.video.livestream

/**
 * Hides watcher counters when watcher refresh request fails.
 */
internal class WatchersFetchFailed(
    private val fragment: LivestreamChatPlayerFragment
) {

    fun run() {
        // Counters stay hidden until a later successful load shows them again.
        fragment.countersVisibility(false)
    }
}
