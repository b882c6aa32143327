// Stand-in for the video SDK's player (the SDK is not served): it plays the config's src (HLS or
// progressive) with ExoPlayer into the video view's surface and reports the playback to the
// callbacks. It loads no account config, serves no ads (no DAI clicker view), has no settings
// menu and casts to no device. Its members are those that the SDK's own files call.
package am.mediastre.mediastreamplatformsdkandroid

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.session.MediaController
import androidx.media3.ui.PlayerView
import java.util.UUID
import okhttp3.ResponseBody
import org.json.JSONObject

@Suppress("UNUSED_PARAMETER")
class MediastreamPlayer(
    context: Context,
    config: MediastreamPlayerConfig,
    playerContainer: FrameLayout?,
    private val videoView: PlayerView,
    playerControlsView: View?,
) {
    // The SDK's services build it with their mini player config (the notification's texts, which
    // they keep themselves) and, in the media library service, a flag that it runs in a service.
    constructor(
        context: Context,
        config: MediastreamPlayerConfig,
        playerContainer: FrameLayout?,
        videoView: PlayerView,
        miniPlayerConfig: MediastreamMiniPlayerConfig?,
        inService: Boolean = false,
    ) : this(context, config, playerContainer, videoView, null as View?)

    val TAG = "MediastreamPlayer"

    enum class StaticUrl(val url: String) {
        DEV("https://develop-static.videoplatform.example"), PRODUCTION("https://static.videoplatform.example");

        override fun toString() = url
    }

    enum class NowPlayingCropUrl(val url: String) {
        DEV("https://develop-static.videoplatform.example/crop"), PRODUCTION("https://static.videoplatform.example/crop");

        override fun toString() = url
    }

    val playerContext: Context = context
    var msConfig: MediastreamPlayerConfig? = config
    var currentMediaConfig: MediastreamPlayerConfig? = null
    val msCallbacks = mutableListOf<MediastreamPlayerCallback>()
    var msPlayer: ExoPlayer? = ExoPlayer.Builder(context).build()
        private set
    private val bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(context)

    // playback, session and device ids of the analytics events
    val pBId: String = UUID.randomUUID().toString()
    val sId: String = UUID.randomUUID().toString()
    val uId: String = UUID.randomUUID().toString()

    val period = Timeline.Period()
    var playerCurrentTime: Long = 0
    var previousCurrentTime: Long = 0
    var bufferingInit: Long = 0
    var lastFetchedSongCode: String? = null
    var isOnFullscreen = false
        private set

    val fixedCurrentTime: Long get() = playerCurrentTime
    val currentPosition: Long get() = msPlayer?.currentPosition ?: 0
    val mediaTitle: String get() = msPlayer?.mediaMetadata?.title?.toString() ?: ""
    val bitrate: Int? get() = (msPlayer?.videoFormat ?: msPlayer?.audioFormat)?.bitrate
    val bandwidth: Long get() = bandwidthMeter.bitrateEstimate
    val resolution: String? get() = msPlayer?.videoSize?.takeIf { it.width > 0 }?.let { "${it.width}x${it.height}" }
    val screenResolution: String
        get() = playerContext.resources.displayMetrics.let { "${it.widthPixels}x${it.heightPixels}" }

    init {
        val player = msPlayer!!
        videoView.useController = config.showControls
        when (val surface = videoView.videoSurfaceView) {
            is SurfaceView -> player.setVideoSurfaceView(surface)
            is TextureView -> player.setVideoTextureView(surface)
        }
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        bufferingInit = System.currentTimeMillis()
                        msCallbacks.forEach { it.onBuffering() }
                    }
                    Player.STATE_READY -> msCallbacks.forEach { it.onReady() }
                    Player.STATE_ENDED -> msCallbacks.forEach { it.onEnd() }
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) msCallbacks.forEach { it.onPlay() }
                else if (!player.playWhenReady) msCallbacks.forEach { it.onPause() }
            }

            override fun onPlayerError(error: PlaybackException) {
                val json = JSONObject().put("code", error.errorCodeName).put("message", error.message)
                msCallbacks.forEach { it.onPlaybackErrors(json) }
            }
        })
        load(config)
    }

    private fun load(config: MediastreamPlayerConfig) {
        val player = msPlayer ?: return
        currentMediaConfig = config
        // ExoPlayer picks HLS or a progressive source from the URL
        config.src?.let { player.setMediaItem(MediaItem.fromUri(it)) }
        player.playWhenReady = config.autoplay
        player.prepare()
    }

    fun addPlayerCallback(callback: MediastreamPlayerCallback) {
        msCallbacks.add(callback)
    }

    fun updateMsConfig(config: MediastreamPlayerConfig) {
        msConfig = config
    }

    fun reloadPlayer(config: MediastreamPlayerConfig) {
        msConfig = config
        load(config)
        msCallbacks.forEach { it.onNewSourceAdded() }
    }

    // the player (an ExoPlayer) that the SDK's notification and media session drive
    @JvmName("msPlayerInstance")
    fun getMsPlayer(): ExoPlayer? = msPlayer

    // a media controller of the SDK's media library service shows in the video view
    fun setPlayer(controller: MediaController) {
        videoView.player = controller
    }

    @JvmName("currentPositionNow")
    fun getCurrentPosition(): Long = currentPosition

    fun isPlaying() = msPlayer?.isPlaying == true

    fun isBuffering() = msPlayer?.playbackState == Player.STATE_BUFFERING

    fun changeSpeed(speed: Float) {
        msPlayer?.setPlaybackSpeed(speed)
    }

    fun next() = msCallbacks.forEach { it.onNext() }

    fun previous() = msCallbacks.forEach { it.onPrevious() }

    fun playNext() {
        msPlayer?.seekToNextMediaItem()
    }

    fun playPrev() {
        msPlayer?.seekToPreviousMediaItem()
    }

    fun enterFullscreen() {
        isOnFullscreen = true
        msCallbacks.forEach { it.onFullscreen() }
    }

    fun exitFullscreen() {
        isOnFullscreen = false
        msCallbacks.forEach { it.offFullscreen() }
    }

    fun showSettingsMenu() {}

    fun showDaiClickerView(show: Boolean) {}

    fun runOnUiThread(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    suspend fun retrieveCurrentSongAPI(url: String): Triple<Boolean, ResponseBody?, String> = fetchCurrentSong(url)

    fun handleMetadataUpdate(result: Triple<Boolean, ResponseBody?, String>) =
        handleMetadataUpdate(result, this)

    fun releasePlayer() {
        msCallbacks.clear()
        msPlayer?.release()
        msPlayer = null
    }
}
