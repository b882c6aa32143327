/*
 * Adapts an ExoPlayer instance to the AdPlayer interface so ad creatives can be played and
 * observed through it. Creatives arrive through load or enqueue, are recorded as Asset entries in
 * playlist and handed to the playback preparer, which prepares the URI on the shared ExoPlayer.
 * ExoPlayer reports back through Player.Listener and AnalyticsListener callbacks, which update
 * status, playingIndex, duration and each asset's load state, and fan out to the registered
 * AdPlayer listeners. The seekInProgress flag links the two sides: load, enqueue and
 * seekToTrackEnd set it so the buffering that follows is not reported, and the first
 * buffering-to-ready transition clears it. cleanup must be called when the adapter is discarded,
 * because the constructor registers it on the player.
 */
package com.raltalin.lamusica.util20.ads

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Surface
import com.obleno.common.AdPlayer
import com.obleno.common.macro.PlayerCapabilities
import com.obleno.common.macro.PlayerState
import com.obleno.common.video.AdVideoState
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.emsg.EventMessage
import com.google.android.exoplayer2.metadata.icy.IcyInfo
import com.google.android.exoplayer2.metadata.id3.ApicFrame
import com.google.android.exoplayer2.metadata.id3.CommentFrame
import com.google.android.exoplayer2.metadata.id3.GeobFrame
import com.google.android.exoplayer2.metadata.id3.Id3Frame
import com.google.android.exoplayer2.metadata.id3.PrivFrame
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame
import com.google.android.exoplayer2.metadata.id3.UrlLinkFrame
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.video.VideoSize
import com.google.gson.Gson
import com.raltalin.lamusica.service20.LaMusicaService
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Serves as both the command side (AdPlayer) and the event side (Player.Listener,
 * AnalyticsListener) of one ExoPlayer, and all state below is shared between the two.
 */
class ExternalAdPlayer(
    val context: Context,
    val exoPlayer: ExoPlayer,
    private val playbackPreparer: LaMusicaService.LaMuicaPlaybackPreparer
) : AdPlayer, Player.Listener, AnalyticsListener {

    /**
     * Load state of one asset, set to LOADING, COMPLETED, FAILED or CANCELED by the load callbacks
     * for its window index.
     */
    private enum class AssetState {
        INITIALIZED, LOADING, COMPLETED, FAILED, CANCELED
    }

    /**
     * Records which loading callback has already gone out for an asset. It only moves from NONE to
     * LOADING to LOADING_FINISHED, so onLoading and onLoadingFinished each fire at most once per
     * Asset entry.
     */
    private enum class LastLoadingCallbackSent {
        NONE, LOADING, LOADING_FINISHED
    }

    private data class Asset(
        var urlString: String,
        var assetState: AssetState = AssetState.INITIALIZED,
        var lastLoadingCallbackSent: LastLoadingCallbackSent = LastLoadingCallbackSent.NONE,
    )

    /**
     * Holds the last state passed to setVideoState and is read only by playerState to report
     * FULLSCREEN.
     */
    private var adVideoState: AdVideoState? = null

    override val name = "ExoPlayer"

    override val version = "2.17.1"

    /**
     * The list is fixed: skip is served by seekToTrackEnd, mute by volume and fullscreen by
     * setVideoState.
     */
    override val playerCapabilities: List<PlayerCapabilities> = listOf(PlayerCapabilities.SKIP, PlayerCapabilities.MUTE, PlayerCapabilities.FULLSCREEN)

    /**
     * Built fresh on every read: FULLSCREEN when the last video state was FULLSCREEN, MUTED only
     * when the volume is exactly 0f, so 0.01f reports no MUTED entry. The list is empty when
     * neither holds.
     */
    override val playerState: List<PlayerState>
        get() {
            val playerStates = mutableListOf<PlayerState>()
            if(adVideoState == AdVideoState.FULLSCREEN) {
                playerStates.add(PlayerState.FULLSCREEN)
            }
            if(volume == 0f) {
                playerStates.add(PlayerState.MUTED)
            }

            return playerStates
        }

    /**
     * Reads and writes go straight to ExoPlayer, so a volume change made on the player elsewhere
     * shows up here too.
     */
    override var volume: Float
        get() = exoPlayer.volume
        set(value) { exoPlayer.volume = value }

    /**
     * Measured in seconds. It is null until the first STATE_READY after load, enqueue or reset,
     * and is refreshed on each track change from ExoPlayer's millisecond duration, so 30000 ms
     * becomes 30.0.
     */
    override var duration: Double? = null
        private set

    /**
     * Converts ExoPlayer's position from milliseconds to seconds, so 12500 ms gives 12.5.
     */
    override val currentTime: Double
        get() = exoPlayer.currentPosition.toDouble() / 1000

    override var cacheAssetsHint: Boolean = true

    /**
     * Chooses the entry point: load acts only when this is false, and enqueue only when this and
     * cacheAssetsHint are both true. It also decides whether load callbacks carry the asset index
     * or null.
     */
    override var enqueueEnabledHint: Boolean = true

    override fun status() = status

    override val isBufferingWhilePaused: Boolean = true
    /**
     * Mirrors AdPlayer.Status from player events. The FINISHED value guards against reporting the
     * end twice.
     */
    private var status = AdPlayer.Status.INITIALIZED
    /**
     * Listeners are held weakly, so registering them does not keep them alive. Cleared references
     * are purged on addListener and removeListener, and every dispatch skips them through get().
     * The queue's iterator tolerates removal during forEach.
     */
    private var listenerList = ConcurrentLinkedQueue<WeakReference<AdPlayer.Listener>>()
    private val mediaSources = ConcatenatingMediaSource()
    /**
     * Positions match ExoPlayer window indices, which the load callbacks use to look up assets.
     * Copy-on-write lets callbacks read the list while enqueue and dequeue modify it.
     */
    private val playlist = CopyOnWriteArrayList<Asset>()
    /**
     * Index into playlist of the asset now playing, or -1 when none; BUFFERING is not reported
     * while it is -1.
     */
    private var playingIndex = -1
    /**
     * Set before a prepare or seek so the buffering it causes is reported as neither onBuffering
     * nor onBufferingFinished.
     */
    private var seekInProgress = false

    /**
     * Passed to the preparer on every prepare and checked on STATE_READY and STATE_ENDED to choose
     * between play and pause events. It is this adapter's own flag, separate from
     * exoPlayer.playWhenReady.
     */
    var playWhenReady = false
    /**
     * Handed unchanged to the preparer with each URI.
     */
    var extras: Bundle = Bundle()

    /**
     * Registering in the constructor means the player holds a reference to this adapter until
     * cleanup removes it.
     */
    init {
        exoPlayer.addListener(this)
    }

    /**
     * Undoes only the Player.Listener registration made in init; playlist, status and AdPlayer
     * listeners stay as they are.
     */
    fun cleanup() {
        exoPlayer.removeListener(this)
    }

    override fun setVideoSurface(surface: Surface) {
        super.setVideoSurface(surface)
        exoPlayer.setVideoSurface(surface)
    }

    override fun clearVideoSurface(surface: Surface) {
        super.clearVideoSurface(surface)
        exoPlayer.clearVideoSurface(surface)
    }

    override fun setVideoState(videoState: AdVideoState) {
        super.setVideoState(videoState)
        adVideoState = videoState
    }

    override fun toString(): String {
        return "ExternalExoPlayer (name = $name, version = $version)"
    }

    /**
     * Single-creative path: it clears everything, stores the URL as the only asset at index 0 and
     * prepares it. It does nothing when enqueueEnabledHint is true, because enqueue is then the
     * path.
     */
    override fun load(creativeUrlString: String) {
        if (!enqueueEnabledHint) {
            reset()
            playlist.add(Asset(creativeUrlString))
            playbackPreparer.onPrepareFromUri(Uri.parse(creativeUrlString), playWhenReady, extras)
            playingIndex = 0
            seekInProgress = true
        }
    }

    override fun play() {
        if (!cacheAssetsHint) {

        }
    }

    override fun pause() {
        /* No-op */
    }

    override fun seekTo(position: Double) {
        /* Not supported */
    }

    /**
     * Skips by seeking to the start of the next window, and the resulting SEEK discontinuity
     * reports onSeekToTrackEnd and advances playingIndex. If the seek throws, for example when
     * there is no next window, the skip is reported at once and status becomes FINISHED, unless it
     * already was.
     */
    override fun seekToTrackEnd() {
        try {
            seekInProgress = true
            exoPlayer.seekTo(playingIndex + 1, 0L)
        } catch (ex: Exception) {
            seekInProgress = false

            if (status != AdPlayer.Status.FINISHED) {
                status = AdPlayer.Status.FINISHED
                listenerList.forEach { listener ->
                    listener.get()?.onSeekToTrackEnd(playingIndex)
                }
            }
        }
    }

    override fun enqueue(creativeUrlString: String, index: Int) {
        super.enqueue(creativeUrlString, index)

        if (cacheAssetsHint && !creativeUrlString.startsWith("rawresource://", true) && enqueueEnabledHint && index >= 0 && index <= playlist.size) {
            playlist.add(index, Asset(creativeUrlString))
            if (playingIndex >= index) {
                playingIndex += 1
            }


            playingIndex = 0
            // Clearing duration makes the next STATE_READY read the new asset's length, and
            // seekInProgress hides the buffering of this prepare.
            duration = null
            seekInProgress = true
            playbackPreparer.onPrepareFromUri(Uri.parse(creativeUrlString), playWhenReady, extras)
        }
    }

    override fun dequeue(index: Int) {
        super.dequeue(index)
        // Out-of-range indices are ignored. Each asset is prepared on its own, so mediaSources is
        // never filled and is only touched where it holds the index.
        if (index >= 0 && index < playlist.size) {
            if (cacheAssetsHint && index < mediaSources.size && mediaSources.getMediaSource(index).toString().startsWith("rawresource://", true)) {

            }
            playlist.removeAt(index)
            if (index < mediaSources.size) mediaSources.removeMediaSource(index)
            // Shifts back when an entry at or before the playing one is removed: playing 2 and
            // removing 1 gives 1, and removing 0 while playing 0 gives -1.
            if (playingIndex >= index) {
                playingIndex -= 1
            }
        }
    }

    /**
     * Returns to the state after construction: playback stopped, media removed, no assets and
     * playingIndex -1. Buffering events are then ignored until a new asset sets playingIndex.
     */
    override fun reset() {
        exoPlayer.stop()
        exoPlayer.clearMediaItems()
        status = AdPlayer.Status.INITIALIZED
        duration = null
        mediaSources.clear()
        playlist.clear()
        playingIndex = -1
        seekInProgress = false
    }

    /**
     * Adds the listener only if no live reference already equals it, so registering twice still
     * gives one callback per event.
     */
    override fun addListener(listener: AdPlayer.Listener) {
        cleanupNullsInListenerList()
        listenerList.find { it.get() == listener } ?: run {
            listenerList.add(WeakReference(listener))
        }
    }

    /**
     * Unknown listeners are ignored.
     */
    override fun removeListener(listener: AdPlayer.Listener) {
        cleanupNullsInListenerList()
        listenerList.find { it.get() == listener }?.let {
            listenerList.remove(it)
        }
    }

    /**
     * Drops references whose listener has been garbage collected.
     */
    private fun cleanupNullsInListenerList() {
        listenerList.forEach { listener ->
            listener.get() ?: listenerList.remove(listener)
        }
    }

    /**
     * Translates ExoPlayer playback states into AdPlayer status and events. A typical run after
     * load is IDLE, then BUFFERING kept silent by seekInProgress, then READY where seekInProgress
     * clears and onPlay fires, then ENDED with onEnded.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_IDLE -> {
                status = AdPlayer.Status.INITIALIZED
            }
            Player.STATE_BUFFERING -> {
                if (playingIndex >= 0) {
                    status = AdPlayer.Status.BUFFERING
                    if (!seekInProgress) {
                        listenerList.forEach { listener ->
                            listener.get()?.onBuffering()
                        }
                    }
                }
            }
            Player.STATE_READY -> {
                // Only the first READY after duration was cleared fills it; later READY states
                // leave it as it is.
                if (duration == null) {
                    duration = exoPlayer.duration.toDouble() / 1000
                }

                // Buffering finished is reported only when this READY ends a BUFFERING status. The
                // first such transition after a prepare or seek is consumed silently and clears
                // seekInProgress.
                if (status == AdPlayer.Status.BUFFERING) {
                    status = AdPlayer.Status.BUFFERING_FINISHED

                    if (!seekInProgress) {
                        listenerList.forEach { listener ->
                            listener.get()?.onBufferingFinished()
                        }
                    } else {
                        seekInProgress = false
                    }
                }
                // Chooses play, resume or pause from this adapter's playWhenReady, not from
                // ExoPlayer's own flag. A status already PLAYING sends nothing.
                if (playWhenReady) {
                    if (status != AdPlayer.Status.PLAYING) {
                        val previousStatus = status
                        status = AdPlayer.Status.PLAYING
                        // Going from PAUSED to PLAYING counts as a resume. Any other earlier
                        // status is a fresh start, which also completes the current asset's
                        // loading, so onLoadingFinished comes before onPlay if onLoading was sent.
                        if (previousStatus == AdPlayer.Status.PAUSED) {
                            listenerList.forEach { listener ->
                                listener.get()?.onResume()
                            }
                        } else {
                            loadCompleted(playingIndex)
                            listenerList.forEach { listener ->
                                listener.get()?.onPlay()
                            }
                        }
                    }
                } else {
                    if (status == AdPlayer.Status.PLAYING) {
                        status = AdPlayer.Status.PAUSED
                        listenerList.forEach { listener ->
                            listener.get()?.onPause()
                        }
                    }
                }
            }
            Player.STATE_ENDED -> {
                // While playWhenReady is true, reaching the end also turns playback off. Reaching
                // the end marks FINISHED, and the FINISHED check stops onEnded firing twice.
                if (playWhenReady) {
                    exoPlayer.playWhenReady = false
                }
                if (status != AdPlayer.Status.FINISHED) {
                    status = AdPlayer.Status.FINISHED
                    listenerList.forEach { listener ->
                        listener.get()?.onEnded()
                    }
                }
            }
        }
    }

    /**
     * Any player error marks FAILED and reports the player's message with a fixed prefix.
     * playingIndex and playlist are left as they are.
     */
    override fun onPlayerError(error: PlaybackException) {
        status = AdPlayer.Status.FAILED
        val errorMessage = "Something went wrong with external exoplayer: ${error.message}"
        listenerList.forEach { listener ->
            listener.get()?.onError(errorMessage)
        }
    }

    /**
     * Tracks which asset plays by counting discontinuities: each seek or automatic transition
     * moves playingIndex forward by one and reloads duration for the new window.
     */
    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {

        val trackChanged = when (reason) {
            // A seek, such as the one seekToTrackEnd issues, reports the skip for the asset being
            // left before advancing.
            Player.DISCONTINUITY_REASON_SEEK -> {
                listenerList.forEach { listener ->
                    listener.get()?.onSeekToTrackEnd(playingIndex)
                }

                playingIndex += 1
                duration = exoPlayer.duration.toDouble() / 1000
                true
            }
            // A natural move to the next window reports the new index after advancing:
            // playingIndex 0 becomes 1 and onTrackChanged(1) fires.
            Player.DISCONTINUITY_REASON_AUTO_TRANSITION -> {
                playingIndex += 1
                duration = exoPlayer.duration.toDouble() / 1000
                listenerList.forEach { listener ->
                    listener.get()?.onTrackChanged(playingIndex)
                }
                true
            }
            else -> false
        }

        if (cacheAssetsHint && trackChanged && (playingIndex-1) >= 0) {

            mediaSources.size
        }
    }

    /**
     * Flattens metadata entries into name/value items: IcyInfo gives title and url,
     * TextInformationFrame gives value and description, ApicFrame gives its description and MIME
     * type, and CommentFrame gives its text. Other frames add nothing, and listeners receive the
     * list even when it is empty.
     */
    override fun onMetadata(metadata: Metadata) {
        // Serializes the whole Metadata object with Gson on every event and logs it at error
        // level.
        Log.e("AdStream", "metadata: ${Gson().toJson(metadata)}" )
        val items = mutableListOf<AdPlayer.MetadataItem>()

        // Entries are processed in the order ExoPlayer delivers them, so items keep that order.
        for (i in 0 until metadata.length()) {
            val entry = metadata[i]
            if (entry is IcyInfo) {
                if (entry.title != null) {
                    items.add(AdPlayer.MetadataItem("title", entry.title ?: ""))
                }
                if (entry.url != null) {
                    items.add(AdPlayer.MetadataItem("url", entry.url ?: ""))
                }
            }  else if (entry is TextInformationFrame) {
                if (entry.value != null && entry.value.isNotEmpty()) {
                    items.add(AdPlayer.MetadataItem("value", entry.value))
                }
                if (!entry.description.isNullOrEmpty()) {
                    items.add(AdPlayer.MetadataItem("description", entry.description.toString()))
                }
            } else if (
                entry is UrlLinkFrame ||
                entry is PrivFrame ||
                entry is GeobFrame ||
                entry is ApicFrame
            ) {
                if (entry is ApicFrame) {
                    if (!entry.description.isNullOrEmpty()) {
                        items.add(AdPlayer.MetadataItem("description", entry.description.toString()))
                    }
                    if (entry.mimeType != null && entry.mimeType.isNotEmpty()) {
                        items.add(AdPlayer.MetadataItem("description", entry.mimeType.toString()))
                    }
                }
            } else if (entry is CommentFrame) {
                if (entry.text != null && entry.text.isNotEmpty()) {
                    items.add(AdPlayer.MetadataItem("text", entry.text))
                }
            } else if (entry is Id3Frame) {
                // Other ID3 frames are ignored
            } else if (entry is EventMessage) {

            }
        }
        listenerList.forEach { listener ->
            listener.get()?.onMetadata(items)
        }
    }

    /**
     * Maps the event's window index to a playlist asset, and events for indices outside the
     * playlist are ignored.
     */
    override fun onLoadStarted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        super.onLoadStarted(eventTime, loadEventInfo, mediaLoadData)
        val index = eventTime.windowIndex
        if (index >= 0 && index < playlist.size) {
            val asset = playlist[index]
            asset.assetState = AssetState.LOADING
            // onLoading goes out only for an asset still at NONE, so repeated load starts for the
            // same asset stay silent.
            if (asset.lastLoadingCallbackSent == LastLoadingCallbackSent.NONE) {
                asset.lastLoadingCallbackSent = LastLoadingCallbackSent.LOADING
                var indexValue: Int? = null
                // The index is passed only in enqueue mode; in load mode listeners get null, since
                // there is a single asset.
                if (enqueueEnabledHint) {
                    indexValue = index
                }

                listenerList.forEach { listener ->
                    listener.get()?.onLoading(indexValue)
                }
            }
        }
    }

    /**
     * Shares loadCompleted with the play path in onPlaybackStateChanged. Whichever runs first
     * sends onLoadingFinished, and the other finds LOADING_FINISHED and stays silent.
     */
    override fun onLoadCompleted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        super.onLoadCompleted(eventTime, loadEventInfo, mediaLoadData)
        loadCompleted(eventTime.windowIndex)
    }

    /**
     * Only records FAILED on the asset and tells no listener; errors reach listeners through
     * onPlayerError.
     */
    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        super.onLoadError(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled)
        val index = eventTime.windowIndex
        if (index >= 0 && index < playlist.size) {
            playlist[index].assetState = AssetState.FAILED
        }
    }

    /**
     * Records CANCELED without notifying listeners.
     */
    override fun onLoadCanceled(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        super.onLoadCanceled(eventTime, loadEventInfo, mediaLoadData)
        val index = eventTime.windowIndex
        if (index >= 0 && index < playlist.size) {
            playlist[index].assetState = AssetState.CANCELED
        }
    }

    /**
     * Marks the asset COMPLETED and, if onLoading was sent, sends onLoadingFinished once. An asset
     * that never reported LOADING becomes COMPLETED silently, with no finished event.
     */
    private fun loadCompleted(index: Int) {
        if (index >= 0 && index < playlist.size) {
            val asset = playlist[index]
            asset.assetState = AssetState.COMPLETED
            if (asset.lastLoadingCallbackSent == LastLoadingCallbackSent.LOADING) {
                asset.lastLoadingCallbackSent = LastLoadingCallbackSent.LOADING_FINISHED
                var indexValue: Int? = null
                if (enqueueEnabledHint) {
                    indexValue = index
                }
                listenerList.forEach { listener ->
                    listener.get()?.onLoadingFinished(indexValue)
                }
            }
        }
    }

    /**
     * Forwards ExoPlayer volume changes, including those made through the volume property here.
     */
    override fun onVolumeChanged(volume: Float) {
        listenerList.forEach { listener ->
            listener.get()?.onVolumeChanged(volume)
        }
    }

    /**
     * Forwards the decoded video size in pixels and passes this adapter as the AdPlayer, so
     * listeners can tell which player sent it.
     */
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        listenerList.forEach { listener ->
            listener.get()
                ?.onVideoSizeChanged(
                    this as AdPlayer,
                    videoSize.width,
                    videoSize.height
                )
        }
    }
}
