// Stand-in for the video SDK's player (the SDK is not served): it plays the config's src (HLS or
// progressive) with ExoPlayer into the video view's surface and reports the playback to the
// callbacks. It loads no account config, serves no ads and casts to no device.
package am.mediastre.mediastreamplatformsdkandroid

import android.content.Context
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import androidx.media3.ui.PlayerView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import org.json.JSONObject

@Suppress("UNUSED_PARAMETER")
class MediastreamPlayer(
    context: Context,
    config: MediastreamPlayerConfig,
    playerContainer: FrameLayout,
    videoView: PlayerView,
    playerControlsView: View?,
) {
    private val callbacks = mutableListOf<MediastreamPlayerCallback>()
    private val player: ExoPlayer = ExoPlayer.Builder(context).build()

    init {
        videoView.useController = config.showControls
        when (val surface = videoView.videoSurfaceView) {
            is SurfaceView -> player.setVideoSurfaceView(surface)
            is TextureView -> player.setVideoTextureView(surface)
        }
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> callbacks.forEach { it.onBuffering() }
                    Player.STATE_READY -> callbacks.forEach { it.onReady() }
                    Player.STATE_ENDED -> callbacks.forEach { it.onEnd() }
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) callbacks.forEach { it.onPlay() }
                else if (!player.playWhenReady) callbacks.forEach { it.onPause() }
            }

            override fun onPlayerError(error: PlaybackException) {
                val json = JSONObject().put("code", error.errorCodeName).put("message", error.message)
                callbacks.forEach { it.onPlaybackErrors(json) }
            }
        })
        // ExoPlayer picks HLS or a progressive source from the URL
        config.src?.let { player.setMediaItem(MediaItem.fromUri(it)) }
        player.playWhenReady = config.autoplay
        player.prepare()
    }

    fun addPlayerCallback(callback: MediastreamPlayerCallback) {
        callbacks.add(callback)
    }

    fun releasePlayer() {
        callbacks.clear()
        player.release()
    }
}
