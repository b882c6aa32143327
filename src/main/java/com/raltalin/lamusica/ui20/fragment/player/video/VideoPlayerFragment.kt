/*
 * A base fragment for HLS playback. It keeps one local ExoPlayer at a time plus a lazily built
 * CastPlayer, and moves playback between them when a cast session starts or ends. Subclasses call
 * initializePlayer, initializeLivestreamPlayer or initializePodcastPlayer. Each one releases the
 * previous local player, builds a new one and may route playback through an IMA pre-roll ad
 * player. Each also stores an http copy of the stream as a single retry for playback errors.
 * PlayerEventListener drives the open hooks and the buffer counters, and analytics session reports
 * are guarded by one flag shared by video end, release and a ten-minute pause timer. The fragment
 * also gates the voice-note dialogs behind a permission, a login and a remotely configured waiting
 * time.
 */
package com.raltalin.lamusica.ui20.fragment.player.video

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.mediarouter.app.MediaRouteButton
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.cast.CastPlayer
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.model20.UserProfile
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.activity.MainActivityViewModel
import com.raltalin.lamusica.ui20.dialog.auth.UserAuthCallback
import com.raltalin.lamusica.ui20.dialog.record.RecordVoiceNoteDialog
import com.raltalin.lamusica.ui20.dialog.record.RemainingTimeVoiceNote
import com.raltalin.lamusica.util20.DateFormat
import com.raltalin.lamusica.util20.IOnBackPressed
import com.raltalin.lamusica.util20.InjectorUtils
import com.raltalin.lamusica.util20.PersistentStorage
import com.raltalin.lamusica.util20.ads.AdsManager
import com.raltalin.lamusica.util20.chromecast.CastItem
import java.util.Date

private const val TAG = "VideoPlayerFragment"

/**
 * Subclasses supply the views and override the empty open hooks. The host activity is cast to
 * MainActivityV2 in several places, so it must be of that type.
 */
abstract class VideoPlayerFragment : Fragment(), IOnBackPressed, RecordVoiceNoteCallback {

    /**
     * A one-shot timer. It starts in onPause and is cancelled by onResume, by each initialize path
     * and by onDestroy. When it finishes, it sends the session report if a session is active and
     * none has been sent yet.
     */
    private var pauseCountTimer: CountDownTimer? = null
    /**
     * Stays null when the shared CastContext could not be obtained in onCreate. releasePlayer then
     * leaves the cast player alone.
     */
    private var mCastContext: CastContext? = null

    protected lateinit var mainActivityViewModel: MainActivityViewModel
    /**
     * Never reused across streams: every initialize path releases the current instance and assigns
     * a new one. Subclasses read it for analytics values.
     */
    var player: SimpleExoPlayer? = null

    private lateinit var castMediaItem: MediaItem
    private lateinit var castItem: CastItem

    /**
     * Set by onPlayerReady, so only the first STATE_READY triggers that hook. Nothing in this
     * class resets it, so players built later do not report ready again.
     */
    var playerReadyReported = false
    /**
     * Set by the base sendAnalyticsSessionReport. The pause timer, releasePlayer and STATE_ENDED
     * all check it before sending.
     */
    private var analyticSessionAlreadySent = false
    /**
     * Only releasePlayer reads it. When true, release goes ahead without sending a report.
     */
    var avoidSendAnalyticSession = false

    /**
     * Incremented on each STATE_BUFFERING and set back to zero in releasePlayer.
     */
    protected var bufferAttempts: Int = 0
    /**
     * Whole seconds of the most recent buffering spell, overwritten each time rather than summed.
     */
    protected var bufferTime: Long = 0

    private var bufferTimer: Chronometer? = null
    /**
     * One bundle serves as the arguments of both voice-note dialogs. A remaining_time value put in
     * for the waiting dialog stays in it and reaches any later dialog too.
     */
    protected val recordVoiceNoteBundle = Bundle()

    private val playerListener = PlayerEventListener()
    /**
     * Music content with media usage. Only the first initializeLocalPlayer overload applies these;
     * the other paths reapply the player's own current attributes.
     */
    private val videoAudioAttributes: AudioAttributes = AudioAttributes.Builder()
        .setContentType(C.CONTENT_TYPE_MUSIC)
        .setUsage(C.USAGE_MEDIA)
        .build()

    /**
     * Built on first access, which happens after construction. By then castPlayerListener,
     * declared below, has already been assigned. Both session callbacks go through switchToPlayer,
     * which chooses the target by checking isCastSessionAvailable at that moment.
     */
    protected val castPlayer: CastPlayer by lazy {
        CastPlayer(CastContext.getSharedInstance(requireContext())).apply {
            setSessionAvailabilityListener(object : SessionAvailabilityListener {
                override fun onCastSessionAvailable() {
                    switchToPlayer()
                    logChromecastSession("start")
                }

                override fun onCastSessionUnavailable() {
                    switchToPlayer()
                    logChromecastSession("stop")
                }
            })
            addListener(castPlayerListener)
        }
    }

    private val castPlayerListener = VideoCastPlayerEventListener()

    /**
     * Fallback state for playback errors. forcedMediaSource holds the http copy of the current
     * stream, and forcedHttp records that the copy has already been tried, so each initialization
     * allows one retry.
     */
    private var forcedHttp = false
    private var forcedMediaSource: HlsMediaSource? = null
    /**
     * The last view given to initializePlayer or initializeLivestreamPlayer. switchToPlayer swaps
     * players on this view; the podcast path does not update it.
     */
    private var currentPlayerView: StyledPlayerView? = null

    /**
     * Read from the remote config response when the fragment instance is constructed.
     */
    val COUNTER_REFRESH = LamusicaNetworkBuilder.remoteConfigResponse.chat.counterRefreshSecond
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no activity attached, onCreate returns before the view model, timers and player are
        // set up.
        val act = activity ?: return
        mainActivityViewModel = ViewModelProvider(requireActivity(), InjectorUtils.provideMainActivityViewModel(requireContext())).get(MainActivityViewModel::class.java)
        // Allows any sensor orientation. A subclass that wants a fixed orientation has to set it
        // after calling super.
        act.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        bufferTimer = Chronometer(act)
        try {
            // A failure here is only printed, which leaves mCastContext null.
            mCastContext = CastContext.getSharedInstance(act.applicationContext)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 600000 ms is ten minutes. The one-second ticks do nothing.
        pauseCountTimer = object : CountDownTimer(600000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                if (AnalyticsManager.getIsSessionActive() && !analyticSessionAlreadySent) {
                    sendAnalyticsSessionReport()
                }
            }
        }
        act.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Observed with the fragment's own lifecycle. For the listed playerType values, the
        // activity's sliding panel stops taking touches; any other non-null value turns touches
        // back on, and null is ignored.
        mainActivityViewModel.playerType.observe(this, { integer ->
            if (integer != null) {
                val v = activity as MainActivityV2?
                when (integer) {
                    103, 104, 105, 106, 109 -> v!!.slidingUpPanelLayout!!.isTouchEnabled = false
                    else -> v!!.slidingUpPanelLayout!!.isTouchEnabled = true
                }
            }
        })

        // This first instance is released and replaced by whichever initialize method runs first.
        player = SimpleExoPlayer.Builder(act as Context).build()
    }

    /**
     * Only records the action in the analytics extras; nothing is sent from here.
     */
    internal fun logChromecastSession(action: String) {
        AnalyticsManager.eventPropertiesExtras.putString("action", action)
    }

    /**
     * Called once per initialize, so each new stream gets its own fresh http retry.
     */
    private fun resetForcedHttp(mediaSource: HlsMediaSource) {
        forcedHttp = false
        forcedMediaSource = mediaSource
    }

    private fun enableForcedHttp() {
        forcedHttp = true
    }

    /**
     * Sets up a regular video in this order: cast button, HLS source, http fallback, cast item,
     * then a new local player. If a cast session is already live, playback moves to the cast
     * device. Passing false for shouldRequestVideoPrerollAd skips the ad even when AdsManager
     * would allow one.
     */
    protected fun initializePlayer(contentUri: Uri, forcedUri: Uri, metadata: Bundle, playerView: StyledPlayerView, shouldRequestVideoPrerollAd: Boolean = true) {
        val castButton = playerView.findViewById<MediaRouteButton>(R.id.player_options_broadcast)
        if (castButton != null) {
            setupChromecast(castButton)
        }
        currentPlayerView = playerView
        Util.getUserAgent(requireContext(), resources.getString(R.string.app_name))

        val dataSourceFactory = DefaultDataSourceFactory(requireContext(), Util.getUserAgent(requireContext(), getString(R.string.app_name)))

        val mediaItem = MediaItem.Builder()
                .setUri(contentUri)
                .setMimeType(MimeTypes.APPLICATION_M3U8)
                .build()

        val videoSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)

        val httpVideoSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(forcedUri))

        resetForcedHttp(httpVideoSource)

        // Cancels a ten-minute report still pending from an earlier pause.
        pauseCountTimer?.cancel()
        castMediaItem = mediaItem

        prepareCastItem(contentUri, metadata, videoSource)

        // Releases the old player and builds the new one, with or without an ad in front.
        initializeLocalPlayer(playerView, videoSource, dataSourceFactory, shouldRequestVideoPrerollAd, contentUri)

        val isCastSessionAvailable = castPlayer.isCastSessionAvailable
        if (isCastSessionAvailable) {
            // Copies whether the new local player is set to play, then stops it so only the cast
            // device plays.
            val shouldPlayWhenReady = (player != null
                    && player!!.playWhenReady)

            castPlayer.setMediaItem(castMediaItem)
            castPlayer.playWhenReady = shouldPlayWhenReady
            playerView.setPlayer(castPlayer)

            player?.stop()
        } else {
            // With no cast session, the local player starts as soon as it is ready.
            player?.playWhenReady = true
        }
    }

    /**
     * Podcast variant. It builds no cast item, does not update currentPlayerView, asks AdsManager
     * about the ad using episodeId, and seeks to positionMs on whichever player was built last,
     * the ad player included.
     */
    protected fun initializePodcastPlayer(episodeId: String, contentUri: Uri, forcedUri: Uri, playerView: StyledPlayerView, positionMs: Long) {
        Util.getUserAgent(requireContext(), resources.getString(R.string.app_name))
        val dataSourceFactory = DefaultDataSourceFactory(requireContext(), Util.getUserAgent(requireContext(), getString(R.string.app_name)))
        val videoSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(contentUri))

        val httpVideoSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(forcedUri))
        resetForcedHttp(httpVideoSource)

        pauseCountTimer?.cancel()

        // Releases the old player here directly, since this path does not go through
        // initializeLocalPlayer.
        this.player?.release()
        this.player = SimpleExoPlayer.Builder(requireContext()).build()
        Log.d("VerifyAds", "episodeId: $episodeId")
        if (player != null) {
            // Reapplies the player's current attributes with audio focus handling turned on.
            player!!.setAudioAttributes(player!!.audioAttributes, true)
            player!!.setHandleAudioBecomingNoisy(true)
            player!!.addListener(playerListener)
            playerView.player = player
            if (AdsManager.shouldRequestVideoPrerollAd(requireContext(), episodeId)) {
                createAdsMediaSource(contentUri, playerView)
            } else {
                player!!.setMediaSource(videoSource)
                player!!.prepare()
            }
            player!!.playWhenReady = true
        }
        player?.seekTo(positionMs)
    }

    /**
     * Livestream variant. Ads play in adsPlayerView, and playerView only gets the local player
     * when no ad is requested. With a live cast session, the cast player is always put on
     * playerView.
     */
    protected fun initializeLivestreamPlayer(uri: Uri, forcedUri: Uri, metadata: Bundle, playerView: StyledPlayerView, adsPlayerView: StyledPlayerView, shouldRequestVideoPrerollAd: Boolean) {
        currentPlayerView = playerView
        Util.getUserAgent(requireContext(), resources.getString(R.string.app_name))

        val dataSourceFactory = DefaultDataSourceFactory(requireContext(), Util.getUserAgent(requireContext(), getString(R.string.app_name)))

        val mediaItem = MediaItem.Builder()
                .setUri(uri)
                .setMimeType(MimeTypes.APPLICATION_M3U8)
                .build()

        val videoSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)

        val httpVideoSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(forcedUri))
        resetForcedHttp(httpVideoSource)

        castMediaItem = mediaItem
        prepareCastItem(uri, metadata, videoSource)
        initializeLocalPlayer(adsPlayerView, playerView, videoSource, dataSourceFactory, shouldRequestVideoPrerollAd, uri)
        // The pending pause report is cancelled after setup here, whereas initializePlayer cancels
        // it before; either way the timer ends up stopped.
        pauseCountTimer?.cancel()

        val isCastSessionAvailable = castPlayer.isCastSessionAvailable
        if (isCastSessionAvailable) {
            val shouldPlayWhenReady = (player != null
                    && player!!.playWhenReady)

            castPlayer.setMediaItem(castMediaItem)
            castPlayer.playWhenReady = shouldPlayWhenReady
            playerView.setPlayer(castPlayer)
            player?.stop()
        } else {
            player?.playWhenReady = true
        }
    }

    /**
     * Each call adds another cast state listener for this button. NO_DEVICES_AVAILABLE hides the
     * button, and any of the other three states shows it again only if it was hidden.
     */
    protected fun setupChromecast(videoChromeCastButton: MediaRouteButton) {
        CastButtonFactory.setUpMediaRouteButton(requireContext().applicationContext, videoChromeCastButton)

        mCastContext?.addCastStateListener { i ->
            Log.d("VideoPlayerFragment", " $i")
            when (i) {
                CastState.NO_DEVICES_AVAILABLE -> {
                    Log.d("CastState", "noDevice")
                    videoChromeCastButton.visibility = View.GONE
                }
                CastState.NOT_CONNECTED -> if (videoChromeCastButton.visibility == View.GONE) {
                    videoChromeCastButton.visibility = View.VISIBLE
                }
                CastState.CONNECTING -> if (videoChromeCastButton.visibility == View.GONE) {
                    videoChromeCastButton.visibility = View.VISIBLE
                }
                CastState.CONNECTED -> if (videoChromeCastButton.visibility == View.GONE) {
                    videoChromeCastButton.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun prepareCastItem(uri: Uri, metadata: Bundle, videoSource: HlsMediaSource) {
        // The media type is the lm_media_type int from the metadata; Bundle.getInt gives 0 when
        // the key is absent.
        castItem = CastItem(uri, metadata.getInt("lm_media_type"))
        castItem.isPlayWhenReadyState = true
        castItem.mediaSource = videoSource
        castItem.setMetadata(metadata)
    }

    /**
     * An ad needs both AdsManager's check and the caller's flag; otherwise the HLS source is
     * prepared directly. Play state is not set here, because initializePlayer sets it right after.
     */
    private fun initializeLocalPlayer(playerView: StyledPlayerView, videoSource: HlsMediaSource, dataSourceFactory: DataSource.Factory, shouldRequestVideoPrerollAd: Boolean, uri: Uri) {
        if (player != null) player!!.release()
        this.player = SimpleExoPlayer.Builder(requireContext()).build()
        player!!.setAudioAttributes(videoAudioAttributes, true)
        player!!.setHandleAudioBecomingNoisy(true)
        player!!.addListener(playerListener)
        playerView.setPlayer(this.player)
        if (AdsManager.shouldRequestVideoPrerollAd(requireContext()) && shouldRequestVideoPrerollAd) {
            createAdsMediaSource(uri, playerView)
        } else {
            player!!.setMediaSource(videoSource)
            player!!.prepare()
        }
    }

    /**
     * Livestream overload. On the ad path the player is attached only to adsPlayerView, and in
     * both branches playWhenReady ends up true on whichever player is current.
     */
    private fun initializeLocalPlayer(adsPlayerView: StyledPlayerView, playerView: StyledPlayerView, videoSource: HlsMediaSource, dataSourceFactory: DataSource.Factory, shouldRequestVideoPrerollAd: Boolean, uri: Uri) {

        if (player != null) player!!.release()
        this.player = SimpleExoPlayer.Builder(requireContext()).build()
        player!!.setAudioAttributes(player!!.audioAttributes, true)
        player!!.setHandleAudioBecomingNoisy(true)
        player!!.addListener(playerListener)

        if (AdsManager.shouldRequestVideoPrerollAd(requireContext()) && shouldRequestVideoPrerollAd) {
            createAdsMediaSource(uri, adsPlayerView)
        } else {
            playerView.setPlayer(this.player)
            player!!.setMediaSource(videoSource)
            player!!.prepare()
        }
        player!!.playWhenReady = true
    }

    /**
     * Replaces the current player with one whose media source factory inserts IMA ads, so the ad
     * plays before the content of the same MediaItem. The loader gets the player before prepare is
     * called. The requesting flag set at the start is cleared on completion, skip or error.
     */
    private fun createAdsMediaSource(uri: Uri, adsPlayerView: StyledPlayerView): MediaItem {
        if (player != null) player!!.release()
        AdsManager.setIsRequestingVideoAds(true)
        val imaAdsLoader = ImaAdsLoader.Builder(requireContext())
                .setAdEventListener { adEvent: AdEvent? ->
                    when (adEvent!!.type) {
                        AdEvent.AdEventType.LOADED -> {
                            Log.d("AdsManager", "createAdsMediaSource: LOADED")
                            onAdEvent(adEvent.type)
                            // Stored as whole epoch seconds in text, so 12345678 ms is saved as
                            // "12345".
                            val epochTimeSeconds = System.currentTimeMillis() / 1000
                            PersistentStorage.getInstance(requireContext()).setStringPreference("last_time_requested_ad", epochTimeSeconds.toString())
                        }
                        // Completing or skipping clears the requesting flag; all other ad event
                        // types are ignored.
                        AdEvent.AdEventType.ALL_ADS_COMPLETED, AdEvent.AdEventType.SKIPPED -> {
                            Log.d("AdsManager", "createAdsMediaSource: COMPLETED")
                            AdsManager.setIsRequestingVideoAds(false)
                            onAdEvent(adEvent.type)
                        }
                        else -> {
                        }
                    }
                }.setAdErrorListener { adErrorEvent: AdErrorEvent ->
                    Log.d("AdsManager", "AdError: createAdsMediaSource " + adErrorEvent.error.message)
                    // Errors clear the requesting flag as well, then reach the onAdError hook.
                    AdsManager.setIsRequestingVideoAds(false)
                    onAdError(adErrorEvent.error)
                }.setVastLoadTimeoutMs(10000)
                .build()

        val dataSourceFactory = DefaultDataSourceFactory(requireContext(), Util.getUserAgent(requireContext(), getString(R.string.app_name)))

        val mediaSourceFactory =
                DefaultMediaSourceFactory(dataSourceFactory).setAdsLoaderProvider { imaAdsLoader }.setAdViewProvider(adsPlayerView)

        this.player = SimpleExoPlayer.Builder(requireContext()).setMediaSourceFactory(mediaSourceFactory).build()
        player!!.setAudioAttributes(player!!.audioAttributes, true)
        player!!.setHandleAudioBecomingNoisy(true)
        player!!.addListener(playerListener)
        adsPlayerView.setPlayer(player)
        imaAdsLoader.setPlayer(player)
        // The ad tag comes from AdsManager at build time. Unlike the other paths, this item sets
        // no M3U8 MIME type.
        val imaAdsTagUri: Uri? = AdsManager.getAdTagUri()
        val mediaItem = MediaItem.Builder()
                .setUri(uri)
                .setAdTagUri(imaAdsTagUri)
                .build()
        player!!.setMediaItem(mediaItem)
        player!!.prepare()
        player!!.playWhenReady = true

        return mediaItem

    }

    /**
     * Always reports the press as handled after calling the onBackEvent hook.
     */
    override fun onBackPressed(): Boolean {
        onBackEvent()
        return true
    }

    override fun onResume() {
        super.onResume()
        pauseCountTimer?.cancel()
        // Resuming cancels the pending ten-minute report and lets the local player play again.
        player?.playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        // Pausing stops the local player and starts the ten-minute countdown to the session
        // report.
        pauseCountTimer?.start()
        player?.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is cancelled first so it cannot fire after destroy; releasePlayer sends any
        // pending report itself.
        pauseCountTimer?.cancel()
        releasePlayer()
    }

    fun releasePlayer() {

        // A report goes out only if a session is active, none was sent yet and nothing asked to
        // avoid it.
        if (AnalyticsManager.getIsSessionActive() && !analyticSessionAlreadySent && !avoidSendAnalyticSession) {
            sendAnalyticsSessionReport()
        }
        // Reading castPlayer here builds it if it had not been created yet.
        if (mCastContext != null) {
            castPlayer.stop()
            castPlayer.release()
        }

        if (player != null) {
            player!!.stop()
            player!!.release()
        }
        // Buffer counters are reset, and the timer's last reading is written to bufferTime before
        // it stops.
        bufferAttempts = 0
        bufferTime = 0
        stopBufferTimer()
    }

    /**
     * Called from the cast session callbacks. With a session, the local player pauses and the cast
     * player loads castMediaItem at its default position, taking over the local play state.
     * Without one, the local player goes back onto the view and takes over the cast player's play
     * state.
     */
    internal fun switchToPlayer() {
        if (castPlayer.isCastSessionAvailable) {
            val shouldPlayWhenReady = player != null && player!!.playWhenReady
            if (player != null) {
                player!!.pause()
                player!!.contentPosition
            }
            castPlayer.setMediaItem(castMediaItem)
            castPlayer.playWhenReady = shouldPlayWhenReady
            currentPlayerView?.player = castPlayer
        } else {
            currentPlayerView?.player = player
            player?.playWhenReady = castPlayer.playWhenReady
        }
    }

    /**
     * Subclasses must call super so the flag is set, because that flag is what keeps the timer,
     * release and end-of-video paths from sending again.
     */
    open fun sendAnalyticsSessionReport() {
        analyticSessionAlreadySent = true
    }

    /**
     * Position over duration as a whole percentage. For example, 30000 ms into a 120000 ms video
     * gives 30000 / 120000 * 100 = 25. Without a player the result is 0.
     */
    protected val percentComplete: Int
        get() {
            var percentComplete = 0
            if (player != null) {
                val duration = player!!.duration.toDouble()
                val shouldResumePosition = player!!.currentPosition
                percentComplete = (shouldResumePosition / duration * 100).toInt()
            }
            return percentComplete
        }

    /**
     * The timer restarts from baseTime whenever it exists.
     */
    private fun startBufferTimer(baseTime: Long) {
        if (bufferTimer != null) {
            val timer = bufferTimer ?: return
            timer.base = baseTime
            timer.start()
        }
    }

    private fun stopBufferTimer() {
        if (bufferTimer != null) {
            val timer = bufferTimer ?: return
            // The elapsed time since the base, in whole seconds. A base set 2500 ms earlier gives
            // 2.
            bufferTime = (SystemClock.elapsedRealtime() - timer.base) / 1000
            timer.stop()
        }
    }

    /**
     * Subclasses should call super so that the first-ready guard gets set.
     */
    open fun onPlayerReady() {
        playerReadyReported = true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // For request code 200, a grant moves on to the login check; a denial or an empty
            // result shows an error toast.
            200 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkAuthVoiceNote()
            } else {
                Toast.makeText(context, resources.getString(R.string.voice_note_error_message), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Forces portrait first. Logged-in users go straight to the dialog, while others see the auth
     * sheet and get the dialog only if it succeeds; a failure does nothing.
     */
    private fun checkAuthVoiceNote() {
        val v = activity as MainActivityV2?
        v!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        if (v.userProfile != null) {
            showVoiceNoteDialog()
        } else {
            v.showBottomUserAuthDialog(object : UserAuthCallback {
                override fun onComplete(usrProfile: UserProfile) {
                    super.onComplete(usrProfile)
                    showVoiceNoteDialog()
                }

                override fun onFailure() {}
            })
        }
    }

    private fun showVoiceNoteDialog() {
        // The stored value defaults to "0" and is parsed with toLong, which throws if the stored
        // text is not a whole number.
        val lastVoicenoteSend = PersistentStorage.getInstance(requireContext()).getStringPreference("last_voicenote_date", "0")
        Log.d("RecordVoiceNoteDialog", "lastVoicenoteSend: $lastVoicenoteSend")
        val currentTimeMillis = System.currentTimeMillis()
        Log.d("RecordVoiceNoteDialog", "currentTimeMillis: " + currentTimeMillis / 1000)
        val lastVoicenoteSeconds = lastVoicenoteSend.toLong()
        val frequency = LamusicaNetworkBuilder.remoteConfigResponse.voicenotes.frequency
        Log.d("RecordVoiceNoteDialog", "seconds to wait between voice notes: $frequency")
        val millisToAvailable = lastVoicenoteSeconds + frequency
        Log.d("RecordVoiceNoteDialog", "millisToAvailable: $millisToAvailable")
        val date = DateFormat.getDateTime(millisToAvailable)
        val today = Date()
        // Remaining wait in milliseconds, split into parts. For example, 3725000 ms is 3725 s,
        // which gives 1 h, 2 min and 5 s, formatted as "01:02:05".
        val diff = date.time - today.time
        var hours = diff / 1000 / 3600
        var minutes = (diff / 1000 % 3600) / 60
        var seconds = diff / 1000 % 60
        // While the available time is still ahead, the waiting dialog shows the formatted
        // countdown; once it has passed, the recording dialog opens.
        if (today.before(date)) {
            @SuppressLint("DefaultLocale") val s = String.format("%02d:%02d:%02d", hours, minutes, seconds)
            Log.d("RecordVoiceNoteDialog", "timeString: $s")
            val v = activity as MainActivityV2?
            val remainingTimeVoiceNote = RemainingTimeVoiceNote()
            recordVoiceNoteBundle.putString("remaining_time", s)
            remainingTimeVoiceNote.arguments = recordVoiceNoteBundle
            remainingTimeVoiceNote.show(v!!.supportFragmentManager, "RecordVoiceNoteDialog")

        } else {
            val v = activity as MainActivityV2?
            val recordVoiceNoteDialog = RecordVoiceNoteDialog(this)
            recordVoiceNoteDialog.arguments = recordVoiceNoteBundle
            recordVoiceNoteDialog.show(v!!.supportFragmentManager, "RecordVoiceNoteDialog")
        }
    }

    /**
     * Pauses only the local player; cast playback is not affected.
     */
    override fun onPauseContent() {
        Log.d("VideoPlayerFragment", "onPauseContent")
        player?.pause()
    }

    override fun onResumeContent() {
        Log.d("VideoPlayerFragment", "onResumeContent")
        player?.play()
    }

    /**
     * Empty hooks for subclasses. The ad loader calls the ad hooks, and PlayerEventListener calls
     * the visibility and redirect hooks.
     */
    open fun onAdError(adError: AdError) {}

    open fun onAdEvent(adEventType: AdEvent.AdEventType) {}

    open fun onBackEvent() {}

    open fun onPreviewImageVisibility(visibility: Int) {}

    open fun redirectToVideoSection() {}

    open fun onProgressBarVisibility(visibility: Int) {}

    /**
     * Attached to every local player built by this class.
     */
    private inner class PlayerEventListener : Player.Listener {

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

            when (playbackState) {

                Player.STATE_BUFFERING -> { // actualizo algunos atributos si se produce un buffer
                    onProgressBarVisibility(View.VISIBLE)
                    // Each buffering state counts as one attempt and restarts the buffer timer
                    // from now.
                    ++bufferAttempts
                    startBufferTimer(SystemClock.elapsedRealtime())
                }
                Player.STATE_READY -> {
                    onProgressBarVisibility(View.GONE)
                    onPreviewImageVisibility(View.GONE)
                    // Records how long this buffering spell lasted before play became ready.
                    stopBufferTimer()
                    if (!playerReadyReported) {
                        onPlayerReady()
                    }
                    // While a session is active, the analytics timer follows playWhenReady, and it
                    // resumes only if it had been paused.
                    if (AnalyticsManager.getIsSessionActive()) {
                        if (playWhenReady) {
                            if (AnalyticsManager.getIsPaused()) {
                                AnalyticsManager.resumeTimer()
                            }
                        } else {
                            AnalyticsManager.pauseTimer()
                        }
                    }
                }
                Player.STATE_ENDED -> {
                    onPreviewImageVisibility(View.VISIBLE)
                    // The hook runs first; the flag check then prevents a second report if one was
                    // sent in the meantime.
                    redirectToVideoSection()
                    if (AnalyticsManager.getIsSessionActive() && !analyticSessionAlreadySent) {
                        sendAnalyticsSessionReport()
                    }
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)

            // The first error switches once to the http copy: forcedHttp becomes true, so a second
            // error shows the toast and the preview image instead.
            if (!forcedHttp && forcedMediaSource != null) {
                player?.let {
                    enableForcedHttp()
                    it.clearMediaItems()
                    it.setMediaSource(forcedMediaSource!!)
                    it.prepare()
                }
            } else {
                onPreviewImageVisibility(View.VISIBLE)
                Toast.makeText(context, R.string.user_connection_error, Toast.LENGTH_LONG).show()
            }

            // Both lines are logged on every error, whether or not a retry happens.
            Log.e("VideoPlayerFragment", "error: " + error.message)
            Log.d("VideoPlayerFragment", "Media source without http is called, Retrying...")
        }
    }

    /**
     * Attached to the cast player. It only hides the progress bar when ready; the end of playback
     * is logged and errors are printed.
     */
    private inner class VideoCastPlayerEventListener : Player.Listener {

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

            when (playbackState) {
                Player.STATE_READY -> {
                    onProgressBarVisibility(View.GONE)
                }
                Player.STATE_ENDED -> Log.d("VideoPlayerFragment", "Player.STATE_ENDED")
            }

        }

        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)

            print("error: $error")
        }
    }
}
