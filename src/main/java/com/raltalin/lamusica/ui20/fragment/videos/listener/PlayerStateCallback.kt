/*
 * Player lifecycle callbacks for start, finish, duration, buffering and error; only onPlayerError
 * receives no Player.
 */
package com.raltalin.lamusica.ui20.fragment.videos.listener

import com.google.android.exoplayer2.Player

interface PlayerStateCallback {
    fun onStartedPlaying(player: Player)
    fun onFinishedPlaying(player: Player)
    fun onVideoDurationRetrieved(duration: Long, player: Player)
    fun onVideoBuffering(player: Player)
    fun onPlayerError()
}
