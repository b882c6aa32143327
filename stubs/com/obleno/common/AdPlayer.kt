// Stand-in for the ad SDK's player interface (the SDK is not served): the members the app's
// player (util20/ads/ExternalAdPlayer) implements and calls.
package com.obleno.common

import android.view.Surface
import com.obleno.common.macro.PlayerCapabilities
import com.obleno.common.macro.PlayerState
import com.obleno.common.video.AdVideoState

interface AdPlayer {
    enum class Status {
        INITIALIZED, BUFFERING, BUFFERING_FINISHED, PLAYING, PAUSED, FINISHED, FAILED
    }

    class MetadataItem(val key: String, val value: String)

    interface Listener {
        fun onBuffering()
        fun onBufferingFinished()
        fun onPlay()
        fun onPause()
        fun onResume()
        fun onEnded()
        fun onError(error: String)
        fun onSeekToTrackEnd(index: Int)
        fun onTrackChanged(index: Int)
        fun onMetadata(metadataList: List<MetadataItem>)
        fun onLoading(index: Int?)
        fun onLoadingFinished(index: Int?)
        fun onVolumeChanged(volume: Float)
        fun onVideoSizeChanged(player: AdPlayer, width: Int, height: Int)
    }

    val name: String
    val version: String
    val playerCapabilities: List<PlayerCapabilities>
    val playerState: List<PlayerState>
    var volume: Float
    val duration: Double?
    val currentTime: Double
    var cacheAssetsHint: Boolean
    var enqueueEnabledHint: Boolean
    val isBufferingWhilePaused: Boolean

    fun status(): Status

    fun load(creativeUrlString: String)
    fun play()
    fun pause()
    fun seekTo(position: Double)
    fun seekToTrackEnd()
    fun reset()
    fun addListener(listener: Listener)
    fun removeListener(listener: Listener)

    fun enqueue(creativeUrlString: String, index: Int) {}
    fun dequeue(index: Int) {}
    fun setVideoSurface(surface: Surface) {}
    fun clearVideoSurface(surface: Surface) {}
    fun setVideoState(videoState: AdVideoState) {}
}
