/*
 * Plays one IMA preroll ad in a full-screen dialog and closes the dialog when the ad ends, is
 * skipped or fails. onViewCreated finds the views and calls loadVideo, which builds an
 * ImaAdsLoader with event and error listeners, hands it to a DefaultMediaSourceFactory and a
 * SimpleExoPlayer, and starts a MediaItem that carries both a content URI and an ad tag. The
 * LOADED event hides the spinner, records the request time and reports the start. Skip, completion
 * or error all route to releasePlayer. The isReleased flag is shared with onDestroyView so that it
 * does not release the player again once releasePlayer has run.
 */
package com.raltalin.lamusica.ui20.dialog.ads

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.raltalin.lamusica.R
import com.raltalin.lamusica.util20.PersistentStorage
import com.raltalin.lamusica.util20.ads.AdsManager
import com.raltalin.lamusica.util20.ads.AdsManagerCallback

/**
 * Full-screen, non-cancelable dialog that plays one preroll video ad through ExoPlayer and IMA,
 * reporting start and end through the callback, which a dialog that the system re-creates has not.
 */
class VideoAdDialogFragment(private val adsManagerCallback: AdsManagerCallback? = null) : DialogFragment() {
    /**
     * These views and the player are assigned in onViewCreated and loadVideo, so reading them any
     * earlier throws.
     */
    lateinit var playerView: StyledPlayerView
    lateinit var player: SimpleExoPlayer
    lateinit var loadingProgressBar: ProgressBar
    lateinit var imaAdsLoader : ImaAdsLoader
    /**
     * The flag is set by either teardown path, and onDestroyView checks it to avoid a second
     * release after releasePlayer.
     */
    private var isReleased = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.LaMusicaTheme_FullVideo)
    }

    override fun onStart() {
        super.onStart()
        // The layout is applied in onStart because the dialog window exists by then, and
        // MATCH_PARENT in both directions makes the ad fill the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.video_ad_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With cancel disabled, back presses and outside taps do nothing, so only the dismiss in
        // releasePlayer closes the dialog.
        isCancelable = false
        playerView = view.findViewById(R.id.ad_player_view)
        loadingProgressBar = view.findViewById(R.id.loading)
        // loadVideo must run after playerView is found, because it becomes the player's view and
        // IMA's ad view provider.
        loadVideo()
    }

    private fun loadVideo() {
        // The spinner stays visible until the LOADED event hides it.
        loadingProgressBar.visibility = View.VISIBLE

        // Create an AdsLoader.
        imaAdsLoader =
            ImaAdsLoader.Builder(requireContext())
                .setAdEventListener { adEvent ->
                    when(adEvent.type) {
                        AdEvent.AdEventType.LOADED -> {
                            Log.d("AdsManager", "requestVideoPrerollAd: LOADED")
                            // The time is stored as whole seconds in text form, so 123456789 ms is
                            // saved as "123456".
                            PersistentStorage.getInstance(requireContext()).setStringPreference("last_time_requested_ad",(System.currentTimeMillis() / 1000).toString())
                            loadingProgressBar.visibility = View.GONE
                            // The !! requires the player view to have a surface view, and it
                            // throws otherwise.
                            playerView.videoSurfaceView!!.visibility = View.VISIBLE
                            // Start is reported only after LOADED, and nothing is reported when
                            // the callback is null.
                            adsManagerCallback?.onAddRequestStarted()
                        }
                        // Either a skip or the end of all ads closes the dialog.
                        AdEvent.AdEventType.SKIPPED, AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                            Log.d("AdsManager", "requestVideoPrerollAd: COMPLETED")
                            releasePlayer()
                        }
                        else -> {}
                    }
                }
                .setAdErrorListener {
                    Log.d("AdsManager", "requestVideoPrerollAd: addAdErrorListener ${it.error}")
                    // Any ad error tears down the dialog in the same way as completion, so the
                    // caller still receives onAddRequestCompleted.
                    releasePlayer()
                }
                .setVastLoadTimeoutMs(10000)
                .build()

        // Create the MediaSourceFactory.
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
            requireContext(), Util.getUserAgent(requireContext(), getString(R.string.app_name)))
        // The provider returns the same imaAdsLoader for any ad tag, and playerView supplies the
        // view that IMA draws its ad UI on.
        val mediaSourceFactory: MediaSourceFactory =
            DefaultMediaSourceFactory(dataSourceFactory)
                .setAdsLoaderProvider { imaAdsLoader }
                .setAdViewProvider(playerView)

        // Create a SimpleExoPlayer and set it as the player for content and ads.
        player = SimpleExoPlayer.Builder(requireContext()).setMediaSourceFactory(mediaSourceFactory).build()
        playerView.player = player
        // The loader is attached to the player before prepare, so IMA can follow playback from the
        // start.
        imaAdsLoader.setPlayer(player)

        // Create the MediaItem to play, specifying the content URI and ad tag URI.
        val contentUri = Uri.parse(getString(R.string.content_url))
        // The ad tag from AdsManager makes IMA request the preroll before this content.
        val mediaItem =
            MediaItem.Builder()
                .setUri(contentUri)
                .setAdTagUri(AdsManager.getAdTagUri())
                .build()

        // Prepare the content and ad to be played with the SimpleExoPlayer.
        player.setMediaItem(mediaItem)
        player.prepare()
        player.playWhenReady = true // start playing once buffering is completed
    }

    /**
     * The loader and view are detached before the player is released, then the loader is released.
     * The completion callback runs before dismissAllowingStateLoss, which tolerates being called
     * from an ad callback after the state has been saved.
     */
    private fun releasePlayer() {
        isReleased = true
        playerView.videoSurfaceView!!.visibility = View.GONE
        imaAdsLoader.setPlayer(null)
        playerView.player = null
        player.stop()
        player.release()
        imaAdsLoader.release()
        adsManagerCallback?.onAddRequestCompleted()
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        // The isInitialized check covers a view destroyed before loadVideo built the player.
        // Because imaAdsLoader is assigned before the player, it is also set whenever the player
        // is. This path neither stops playback nor calls the completion callback.
        if (!isReleased && ::player.isInitialized) {
            isReleased = true
            imaAdsLoader.setPlayer(null)
            playerView.player = null
            player.release()
            imaAdsLoader.release()
        }
        super.onDestroyView()
    }

}
