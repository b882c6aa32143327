/*
 * Plays a live video stream and its surrounding screen: each livestream item published by the
 * shared view model fills in titles, preview image, favorite and share actions, and replaces the
 * player with a new MediastreamPlayer for the item's stream URL. An analytics session is started
 * when needed, and sendAnalyticsSessionReport later adds buffer, duration and orientation data
 * before sending the session end. While chat is enabled, a background coroutine polls a chat API
 * for the watcher count and hands each result to the main thread to show or hide the counter
 * button. The player callback toggles the spinner and preview image as playback starts, buffers or
 * fails. A control overlay hides itself five seconds after the last tap, and onDestroy releases
 * the player, cancels the poll and drops the pending hide.
 */
package com.raltalin.lamusica.ui20.fragment.player.video.livestream

import am.mediastre.mediastreamplatformsdkandroid.MediastreamMiniPlayerConfig
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayer
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerCallback
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig

import android.Manifest
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.media3.ui.PlayerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.analytics20.ShareType
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.fragment.player.video.VideoPlayerFragment
import com.raltalin.lamusica.util20.PermissionUtil
import com.raltalin.lamusica.util20.ShareUtil
import com.raltalin.lamusica.util20.ads.AdsManager
import com.raltalin.lamusica.util20.favorites.FavoriteCallback

import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

/**
 * Declared open, with fetchWatchers internal open, so a subclass can replace how the watcher count
 * is obtained while keeping the rest of the screen.
 */
open class LivestreamPlayerFragment : VideoPlayerFragment(), View.OnClickListener {

    companion object {
        const val TAG = "LivestreamPlayerFragment"
        const val ARG_REQUEST_AD = "RequestVideoPrerollAd"
        /**
         * The flag travels in the arguments Bundle so it survives fragment recreation;
         * onViewCreated reads it back.
         */
        fun newInstance(shouldRequestVideoPrerollAd: Boolean): LivestreamPlayerFragment =
            LivestreamPlayerFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_REQUEST_AD, shouldRequestVideoPrerollAd)
                }
            }
    }

    private lateinit var backButton: ImageView
    private lateinit var livestreamArtist: TextView
    private lateinit var livestreamTitle: TextView
    private lateinit var livestreamProgresBar: ProgressBar
    private lateinit var livestreamPlayerPreview: ImageView
    private lateinit var livestreamActivateChat: ImageView
    private lateinit var closeButton: LinearLayout
    internal lateinit var livestreamCounterHolder: AppCompatButton
    private lateinit var livestreamPlayerView: PlayerView
    internal lateinit var favorite: ImageView
    private lateinit var playerOptionsShare: LinearLayout
    private lateinit var playerOptionsFavorite: LinearLayout
    private lateinit var controlView: View

    /**
     * Read once when the fragment is constructed; fetchWatchers appends "livestreams/<slug>/count"
     * with no separator, so this base URL must end with a slash.
     */
    private val chatApiUrl = LamusicaNetworkBuilder.remoteConfigResponse.baseUrls.chatApi
    /**
     * Holds the current polling loop so a new livestream item or onDestroy can cancel it; null
     * until chat polling first starts.
     */
    private var watcherRequest: Job? = null
    private var wowzaApplicationName: String = ""
    private var chatEnabled: Boolean = true
    /**
     * Recreated on every livestream emission; the previous instance is released first, and
     * onDestroy releases the last one.
     */
    var mediastreamPlayer: MediastreamPlayer? = null
    private var shouldRequestVideoPrerollAd: Boolean? = null
    private lateinit var voicenoteIcon: ImageView
    /**
     * Main-looper handler used only to schedule hideRunnable; controlView is assigned inside the
     * content observer, so the runnable must not fire before the first emission.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val hideRunnable = Runnable {
        controlView.visibility = View.GONE
    }
    /**
     * Starts true and changes only when onConfigurationChanged is delivered, so a fragment opened
     * in landscape reports portrait until a change arrives.
     */
    private var portraitOrientation: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.livestream_player_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backButton = view.findViewById(R.id.back_button)
        closeButton = view.findViewById(R.id.player_options_exit)
        backButton.setOnClickListener(this)
        closeButton.setOnClickListener(this)
        livestreamArtist = view.findViewById(R.id.livestream_artist)
        livestreamTitle = view.findViewById(R.id.livestream_title)
        livestreamPlayerView = view.findViewById(R.id.player_view)
        livestreamPlayerPreview = view.findViewById(R.id.livestream_preview)
        livestreamActivateChat = view.findViewById(R.id.livestream_activate_chat)
        livestreamActivateChat.setOnClickListener(this)
        livestreamProgresBar = view.findViewById(R.id.loading)
        livestreamCounterHolder = view.findViewById(R.id.livestream_counter_holder)
        playerOptionsFavorite = view.findViewById(R.id.player_options_favorite)
        playerOptionsShare = view.findViewById(R.id.player_options_share)
        favorite = view.findViewById(R.id.content_favorite)
        voicenoteIcon = view.findViewById(R.id.voice_note_icon)
        voicenoteIcon.setOnClickListener(this)

        // The true default applies only when there are no arguments at all; arguments without the
        // key yield false from getBoolean.
        shouldRequestVideoPrerollAd = arguments?.getBoolean(ARG_REQUEST_AD) ?: true

        // Runs once per emitted livestream item, so switching streams reruns the whole setup,
        // including player replacement and restarting the watcher poll.
        mainActivityViewModel.livestreamContent.observe(viewLifecycleOwner) { content ->

            recordVoiceNoteBundle.apply {
                putString("content_id", content.id)
                putString("content_title", content.title.en)
                putString("content_image", content.images.thumbnail.portrait)
                putString("content_type", "livestream")
            }

            // The title shown follows the device language: Spanish for "es", English otherwise.
            // Analytics and the share and voice-note data always use the English title.
            setInfo(
                content.stationTitle,
                if (Locale.getDefault().language == "es") content.title.es else content.title.en
            )
            AnalyticsManager.run {
                // A new session starts only when none is running or it belongs to a different
                // content id, so re-emitting the same stream keeps the current session.
                if (!isRunningLivestreamSession() || eventPropertiesExtras.getString("contentID") != content.id) {
                    eventPropertiesExtras.putString("contentID", content.id)
                    eventPropertiesExtras.putString("showTitle", content.title.en)
                    startSession(MixPanelEvent.LivestreamSessionStart)
                }
            }
            Glide.with(requireContext())
                .load(content.images.thumbnail.widescreen)
                .placeholder(R.drawable.card_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(livestreamPlayerPreview)

            // Kept for later use and drives the chat button's visibility; the poll decision below
            // uses the same content flag.
            chatEnabled = content.chatEnabled
            livestreamActivateChat.visibility = if (chatEnabled) View.VISIBLE else View.GONE

            AdsManager.setAdvertisementSettings(content.advertisementSettings)
            val metadata = Bundle().apply {
                putString("android.media.metadata.TITLE", content.title.en)
                putString("android.media.metadata.ALBUM_ART_URI", content.images.thumbnail.portrait)
                putInt("lm_media_type", 0)
            }

            // Built-in controls are off because this screen uses its own overlay, controlView,
            // shown and hidden by showControlView.
            val mediastreamPlayerConfig = MediastreamPlayerConfig().apply {
                id = content.mediastreamId
                accountID = "YOUR_MEDIASTREAM_ACCOUNT_ID"
                type = MediastreamPlayerConfig.VideoTypes.LIVE
                showControls = false
                src = content.streamUrl
            }

            controlView = view.findViewById(R.id.livestream_controls_view)
            val playerControls = view.findViewById<FrameLayout>(R.id.container)
            // Frees the previous player, if any, before the new one binds to the same container
            // and PlayerView.
            mediastreamPlayer?.releasePlayer()
            mediastreamPlayer = MediastreamPlayer(
                context = requireContext(),
                config = mediastreamPlayerConfig,
                playerContainer = playerControls,
                videoView = livestreamPlayerView,
                playerControlsView = null,
            )

            // setup callback
            mediastreamPlayer?.addPlayerCallback(mediastreamPlayerCallback)

            // Shows the overlay as soon as the player is built; any tap on the container shows it
            // again and restarts the five-second timer.
            showControlView()
            playerControls.setOnClickListener { showControlView() }

            wowzaApplicationName = content.wowzaApplicationName

            // The emitted list is not read; each emission only triggers a recheck of this content
            // id through the activity's isFavorite.
            mainActivityViewModel.favorites.observe(viewLifecycleOwner) { favorites ->
                with(activity as MainActivityV2) {
                    favorite.setImageResource(
                        if (isFavorite(content.id))
                            R.drawable.ic_livestream_favorite_active
                        else
                            R.drawable.ic_livestream_favorite
                    )
                }
            }
            with(ShareUtil) {
                setVideoContentSlug(content.slug)
                // Toggling goes through the activity; the icon changes only when onComplete
                // reports the new state, and a failure leaves the icon unchanged.
                playerOptionsFavorite.setOnClickListener {
                    (activity as MainActivityV2).onFavorite(
                        content.id,
                        "livestreams",
                        callback = object : FavoriteCallback {
                            override fun onComplete(isFavorite: Boolean) {
                                favorite.setImageResource(
                                    if (isFavorite)
                                        R.drawable.ic_livestream_favorite_active
                                    else
                                        R.drawable.ic_livestream_favorite
                                )
                            }

                            override fun onFailure() {
                            }
                        })
                }
                // Shares this content id as a "livestream", then logs a share action with the
                // livestream share type.
                playerOptionsShare.setOnClickListener {
                    this.onShare(
                        this@LivestreamPlayerFragment,
                        content.id,
                        "livestream"
                    )
                    AnalyticsManager.sendEvent(
                        MixPanelEvent.GenericAction,
                        "share",
                        ShareType.livestreamShare
                    )
                }
            }

            // interval update
            checkChatAvailability(content.chatEnabled, content.slug)
        }
    }

    /**
     * Removing before posting keeps at most one pending hide, so the overlay disappears 5000 ms
     * after the latest call, not the first.
     */
    private fun showControlView() {
        controlView.visibility = View.VISIBLE
        handler.removeCallbacks(hideRunnable)
        handler.postDelayed(hideRunnable, 5000L)
    }

    private fun setInfo(artist: String?, title: String?) {
        livestreamArtist.text = artist
        livestreamTitle.text = title
    }

    /**
     * The old loop is cancelled first so switching streams never leaves two polls running. The
     * interval is COUNTER_REFRESH in seconds converted to milliseconds, e.g. 30 becomes 30000 ms
     * between fetches. With chat off, no poll runs and the counter is hidden.
     */
    private fun checkChatAvailability(chatEnabled: Boolean, slug: String) {
        watcherRequest?.cancel()
        if (chatEnabled) {
            watcherRequest =
                startRepeatingFetch(TimeUnit.SECONDS.toMillis(COUNTER_REFRESH.toLong()), slug)
        } else {
            counterVisibility(false)
        }
    }

    /**
     * Views are matched by identity against the fields set in onViewCreated.
     */
    override fun onClick(view: View?) {
        when (view) {
            backButton -> {
                activity?.onBackPressed()
            }

            // The parent's avoidSendAnalyticSession flag is set before releasePlayer, then the
            // value 104 is posted as the new player type on the shared view model.
            closeButton, livestreamActivateChat -> {
                avoidSendAnalyticSession = true
                releasePlayer()
                mainActivityViewModel.playerType.postValue(104)
            }

            // Asks for microphone permission through PermissionUtil with request code 200; the
            // result comes back through the fragment's permission callback.
            voicenoteIcon -> {
                PermissionUtil.request(
                    this,
                    requireContext(),
                    Manifest.permission.RECORD_AUDIO,
                    200
                )
            }
        }
    }

    /**
     * Portrait clears the window's fullscreen flag and any other orientation sets it; the stored
     * orientation is later reported in the session analytics.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        portraitOrientation = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
        if (portraitOrientation) {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
    }

    /** Job **/
    private fun startRepeatingFetch(timeInterval: Long, slug: String?): Job {
        // The scope is not tied to the fragment's lifecycle, so only cancelling the returned job
        // stops it. The first fetch runs at once, then one fetch follows each interval.
        return CoroutineScope(Dispatchers.Default).launch {
            // the loop only ends when delay is cancelled through the returned job
            while (NonCancellable.isActive) {
                fetchWatchers(slug)
                delay(timeInterval)
            }
        }
    }

    private val client = LamusicaNetworkBuilder.livestreamOkHttpClient
    /**
     * Returns at once: enqueue runs the request on the OkHttp dispatcher, and both callbacks run
     * off the main thread, so every view change is launched on Dispatchers.Main.
     */
    internal open fun fetchWatchers(slug: String?) {
        val request = Request.Builder()
            .url("${chatApiUrl}livestreams/${slug}/count")
            .build()

        client.newCall(request).enqueue(object : Callback {
            // Any network failure hides the counter until a later successful poll shows it again.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                CoroutineScope(Dispatchers.Main).launch {
                    counterVisibility(false)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read inside use, on the callback thread, so the response is closed
                // before the parsed text is handed to the main thread.
                response.use {
                    val responseData = response.body!!.string()

                    CoroutineScope(Dispatchers.Main).launch {
                        try {
                            // Expects a response shaped like
                            // {"data":{"formatted":"1.2K","raw":1234}}: the formatted text is
                            // shown and the raw number decides visibility. A raw value of 0 sets
                            // the text but hides the button, and any parse error or missing key
                            // hides it too.
                            val humanizedCounter = JSONObject(responseData).getJSONObject("data")
                                .getString("formatted")
                            livestreamCounterHolder.text = humanizedCounter
                            val counter = JSONObject(responseData).getJSONObject("data")
                                .getInt("raw")
                            counterVisibility(counter > 0)
                            Log.d(
                                "Watchers",
                                "COUNTER_REFRESH: $COUNTER_REFRESH"
                            )
                        } catch (e: Exception) {
                            counterVisibility(false)
                        }
                    }
                }
            }
        })
    }

    /**
     * Single place that shows or hides the watcher button, used by the poll results and by
     * checkChatAvailability when chat is off.
     */
    internal fun counterVisibility(shouldShowCounter: Boolean) {
        livestreamCounterHolder.apply {
            visibility = if (shouldShowCounter) View.VISIBLE else View.GONE
        }
    }

    /**
     * Only three events change the screen: onPlay hides the spinner and preview once video is
     * running, onBuffering shows the spinner again, and onPlaybackErrors puts the preview image
     * back over the video.
     */
    val mediastreamPlayerCallback = object : MediastreamPlayerCallback {
        override fun onAdErrorEvent(error: AdError) {
            TODO("Not yet implemented")
        }

        override fun onAdEvents(type: AdEvent.AdEventType) {
            TODO("Not yet implemented")
        }

        override fun onEmbedErrors(error: JSONObject?) {
        }

        override fun onEnd() {
        }

        override fun onError(error: String?) {
        }

        override fun onNext() {
        }

        override fun onPause() {
        }

        override fun onPlay() {
            livestreamProgresBar.visibility = View.GONE
            livestreamPlayerPreview.visibility = View.GONE
        }

        override fun onBuffering() {
            livestreamProgresBar.visibility = View.VISIBLE
        }

        override fun onPlaybackErrors(error: JSONObject?) {
            livestreamPlayerPreview.visibility = View.VISIBLE
        }

        override fun onPrevious() {
        }

        override fun onReady() {
        }

        override fun onLiveAudioCurrentSongChanged(data: JSONObject?) {
        }

        override fun onNewSourceAdded() {
        }

        override fun onCastAvailable(status: Boolean?) {
        }

        override fun onCastSessionStarted() {
        }

        override fun onConfigChange(config: MediastreamMiniPlayerConfig?) {
        }

        override fun onLocalSourceAdded() {
        }

        override fun offFullscreen() {
        }

        override fun onFullscreen() {
        }

        override fun onCastSessionEnded() {
        }

        override fun onCastSessionEnding() {
        }

        override fun onCastSessionResumeFailed() {
        }

        override fun onCastSessionResumed() {
        }

        override fun onCastSessionResuming() {
        }

        override fun onCastSessionStartFailed() {
        }

        override fun onCastSessionStarting() {
        }

        override fun onCastSessionSuspended() {

        }

    }

    /**
     * Removing the pending hide stops hideRunnable from touching controlView after teardown;
     * cancelling watcherRequest ends the poll, whose scope would otherwise outlive the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(hideRunnable)
        mediastreamPlayer?.releasePlayer()
        watcherRequest?.cancel()
    }

    /**
     * Mirrors the parent's spinner visibility changes onto this layout's own progress bar.
     */
    override fun onProgressBarVisibility(visibility: Int) {
        super.onProgressBarVisibility(visibility)
        livestreamProgresBar.visibility = visibility
    }

    /**
     * Mirrors the parent's preview visibility changes onto this layout's preview image.
     */
    override fun onPreviewImageVisibility(visibility: Int) {
        super.onPreviewImageVisibility(visibility)
        livestreamPlayerPreview.visibility = visibility
    }

    /**
     * The parent's report runs first, then this fragment adds buffer time and attempts, the player
     * duration only when the parent's player exists, the current orientation, and a fixed false
     * for Chromecast use, before sending the livestream session end event.
     */
    override fun sendAnalyticsSessionReport() {
        super.sendAnalyticsSessionReport()
        AnalyticsManager.eventPropertiesExtras.putLong("bufferTime", bufferTime)
        AnalyticsManager.eventPropertiesExtras.putInt("bufferAttempts", bufferAttempts)
        player?.duration?.let {
            AnalyticsManager.eventPropertiesExtras.putLong("duration", it)
        }
        AnalyticsManager.eventPropertiesExtras.putString("orientation", if(portraitOrientation) "portrait" else "landscape")
        AnalyticsManager.eventPropertiesExtras.putBoolean("didUseChromecast", false)
        AnalyticsManager.sendEvent(MixPanelEvent.LivestreamSessionEnd)
    }
}
