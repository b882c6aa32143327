/*
 * Records which offline item was picked and whether it is playing.
 */
package com.raltalin.lamusica.ui20.fragment.offline

data class OfflineMediaPlayed(
    val position: Int = -1,
    val type: String = "",
    val item: Any = Any(),
    var isPlaying : Boolean = false
) {
}
