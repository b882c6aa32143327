/*
 * Base fragment for the audio player screens. It binds the full player and the miniplayer views
 * and mirrors the shared MainActivityViewModel LiveData in them: panel state, content id, radio
 * tracks, favorites, player type, slide offset, now-playing metadata and playback state. When
 * playback first reaches STATE_PLAYING for a new content id, it pauses the main content and
 * decides whether to request an IMA video preroll. The preroll runs in its own SimpleExoPlayer,
 * and releaseAdPlayer resumes the content afterwards. Every pause through playContent starts a
 * ten-minute CountDownTimer that sends the analytics session report, and play cancels it.
 * Subclasses fill the open hooks, and the views bound by initializePlayerViews are lateinit, so
 * that method has to run before any observer or handler touches them; only some paths guard with
 * isInitialized.
 */
package com.raltalin.lamusica.ui20.fragment.player.audio

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.airbnb.lottie.LottieAnimationView
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.analytics20.ShareType
import com.raltalin.lamusica.model20.UserProfile
import com.raltalin.lamusica.model20.radioTrack
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.activity.MainActivityViewModel
import com.raltalin.lamusica.ui20.dialog.auth.UserAuthCallback
import com.raltalin.lamusica.ui20.dialog.record.RecordVoiceNoteDialog
import com.raltalin.lamusica.ui20.dialog.record.RemainingTimeVoiceNote
import com.raltalin.lamusica.ui20.fragment.player.video.RecordVoiceNoteCallback
import com.raltalin.lamusica.util20.DateFormat
import com.raltalin.lamusica.util20.InjectorUtils
import com.raltalin.lamusica.util20.MediaNavigationUtil
import com.raltalin.lamusica.util20.PersistentStorage
import com.raltalin.lamusica.util20.ShareUtil
import com.raltalin.lamusica.util20.ads.AdsManager
import com.raltalin.lamusica.util20.favorites.FavoriteCallback
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import java.util.Date
import kotlin.math.floor

private const val TAG = "AudioPlayerFragment"
/**
 * These action strings are the values hasUserLikeOrDislikeRadioTrack compares against
 * radioTrack.action.
 */
const val RADIO_TRACK_LIKE = "like"
const val RADIO_TRACK_DISLIKE = "dislike"
const val LIKE_SONG = "like_song"
const val UNLIKE_SONG = "unlike_song"
/**
 * Same text as the log tags written as literals throughout the class.
 */
const val LOADING_STATE = "LoadingState"
const val TRACK_FEEDBACK = "TrackFeedback"
/**
 * Equal to the literals hasUserLikeOrDislikeRadioTrack returns: 101 for like, 100 for dislike, 102
 * for neither.
 */
const val TRACK_DISLIKE = 100
const val TRACK_LIKE = 101
const val TRACK_NONE = 102

/**
 * Abstract, so it only runs through subclasses, which supply the layout, call
 * initializePlayerViews and override the empty open hooks. It handles taps itself as the
 * View.OnClickListener and gets voice-note callbacks through RecordVoiceNoteCallback.
 */
@Suppress("DEPRECATION")
abstract class AudioPlayerFragment : Fragment(), View.OnClickListener,
    RecordVoiceNoteCallback {
    /**
     * Replaced wholesale by the radioTracks observer, never edited in place; read only by
     * hasUserLikeOrDislikeRadioTrack.
     */
    private var radioTracks = arrayListOf<radioTrack>()
    /**
     * Ad-only player, built fresh in requestVideoPrerollAd; releaseAdPlayer checks isInitialized
     * before stopping it, since no ad may have been requested yet.
     */
    private lateinit var player: SimpleExoPlayer
    private val AD_BACKGROUND =
        "http://interstitials.radio-app.example/media/black-video.mp4"
    internal lateinit var contentFavorited: ImageView
    /**
     * Holds a placeholder until the contentId observer assigns the real id; the STATE_PLAYING
     * branch compares it with currentContentId to spot new content.
     */
    protected var contentId = "CONTENT_ID"
    /**
     * Reset to false whenever playback stops, pauses or skips, together with the recording
     * animation.
     */
    protected var isRecording: Boolean = false

    protected lateinit var mainActivityViewModel: MainActivityViewModel

    lateinit var playerLayout: ConstraintLayout
    private lateinit var playerLoadingSpinner: LottieAnimationView

    protected lateinit var playerPlay: ImageView
    protected lateinit var playerPause: ImageView

    private lateinit var playerOptionsShare: LinearLayout
    private lateinit var playerOptionsFavorite: LinearLayout

    protected lateinit var trackCover: ImageView
    private lateinit var trackTitle: TextView
    private lateinit var trackArtist: TextView
    private lateinit var trackAlbum: TextView
    protected lateinit var thumbUp: ImageView
    protected lateinit var thumbDown: ImageView

    protected lateinit var miniplayerLayout: LinearLayout
    private lateinit var miniplayerPlay: ImageView
    private lateinit var miniplayerPause: ImageView
    private lateinit var miniplayerTrackCover: ImageView
    private lateinit var miniplayerTrackTitle: TextView
    private lateinit var miniplayerTrackArtist: TextView
    private lateinit var miniplayerCloseButton: ImageView

    /**
     * Set by requestVideoPrerollAd; tells showAdVideo and releaseAdPlayer which container and view
     * to use, and whether the ad runs fullscreen.
     */
    private var useBackupAdPlayerView: Boolean = false
    lateinit var adVideoContainer: FrameLayout
    lateinit var playerView: StyledPlayerView

    /**
     * Not assigned in this class; requestVideoPrerollAd uses playerViewBackup only when playerView
     * was never bound and this one was.
     */
    lateinit var adVideoContainerBackup: FrameLayout
    lateinit var playerViewBackup: StyledPlayerView

    /**
     * Built per preroll request and released in releaseAdPlayer, which also detaches it from the
     * player.
     */
    private lateinit var imaAdsLoader: ImaAdsLoader
    /**
     * These three are built in initializePlayerViews for the content_url resource.
     */
    lateinit var dataSourceFactory: DataSource.Factory
    lateinit var mediaSourceFactory: ProgressiveMediaSource.Factory
    lateinit var mediaSource: MediaSource
    /**
     * Only ever written as false here, when content changes and when a preroll is requested.
     */
    private var showPrerollWhenResume = false
    private lateinit var connectionAlertLayout: androidx.cardview.widget.CardView
    /**
     * Cached in onCreate and stays null if there was no activity; many methods dereference it with
     * !!.
     */
    private var mainActivityV2: MainActivityV2? = null

    /**
     * Re-applies the latest now-playing metadata, so the views show the current track after the
     * fragment comes back.
     */
    override fun onResume() {
        super.onResume()
        resumeNowPlayingMetadata()
    }

    @SuppressLint("FragmentLiveDataObserve")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without an activity, mainActivityViewModel stays uninitialised and no observers are
        // registered.
        if (activity == null)
            return

        // Throws ClassCastException if the host is not MainActivityV2.
        mainActivityV2 = (activity as MainActivityV2)

        // Activity-scoped, so the fragment shares these LiveData values with the activity and with
        // the other fragments in it.
        mainActivityViewModel = ViewModelProvider(
            requireActivity(),
            InjectorUtils.provideMainActivityViewModel(requireContext())
        ).get(MainActivityViewModel::class.java)

        // The observers are tied to the fragment lifecycle rather than the view lifecycle, hence
        // the lint suppression; handlers that touch views check isAdded.
        mainActivityViewModel.lamusicaPanelState.observe(this) { state ->
            state?.let {
                when (state) {
                    SlidingUpPanelLayout.PanelState.EXPANDED -> {
                        // Only EXPANDED is acted on: offset 1 gives alpha 1 - 1 = 0 and hides the
                        // miniplayer; other states leave it to the slide-offset observer.
                        vanishMiniPlayer(1f)
                    }
                    else -> {
                    }
                }
            }
        }

        // A new content id shows the spinner and flushes a running pause timer, which sends the
        // report for the previous content straight away.
        mainActivityViewModel.contentId.observe(this) { contentId ->
            this.contentId = contentId
            showPrerollWhenResume = false
            showHidePlayerLoadingSpiner(true)
            checkPausedContentCountTimer()
        }

        mainActivityViewModel.radioTracks.observe(this) { radioTracks ->
            Log.d("TrackFeedback", "Radio Tracks: $radioTracks")
            this.radioTracks = radioTracks
        }

        mainActivityViewModel.favorites.observe(this) {
            // Podcasts and podcast episodes key the favorite icon on MEDIA_PARENT_ID, and the !!
            // throws if that extra is missing; other media types use contentId.
            val mediaType = MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_TYPE")
            Log.d("FavoriteTrack", "MediaNavigationUtil.MEDIA_TYPE: $mediaType")
            if (mediaType == "podcast" || mediaType == "podcast-episode")
                toggleFavoriteImageResource(
                    MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_PARENT_ID")!!
                )
            else toggleFavoriteImageResource(contentId)
        }

        mainActivityViewModel.playerType.observe(this) {
            it?.let { playerType ->
                when (playerType) {
                    // Player types 102–106 and 109 lock the sliding panel against touch; every
                    // other type unlocks it.
                    102, 103, 104, 105, 106, 109 -> {
                        mainActivityV2!!.slidingUpPanelLayout
                            .setTouchEnabled(false)
                    }
                    else -> {
                        mainActivityV2!!.slidingUpPanelLayout
                            .setTouchEnabled(true)
                    }
                }
            }
        }

        mainActivityViewModel.panelSlideOffset.observe(this) {
            // Negative offsets are ignored; an offset of 0.25 gives the miniplayer an alpha of
            // 0.75.
            it?.let { offset ->
                if (offset >= 0f) {
                    vanishMiniPlayer(offset)
                }
            }
        }

        // Each metadata update refreshes the track views and passes METADATA_KEY_DURATION to the
        // setTrackDuration hook; null metadata changes nothing.
        mainActivityViewModel.musicServiceConnection.nowPlaying
            .observe(this) { metadata ->
                if (isAdded) {
                    if (metadata != null) {
                        setPlayerMediaMetadata(metadata)

                        val duration =
                            metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
                        setTrackDuration(duration)
                    }
                }
            }

        mainActivityViewModel.musicServiceConnection.playbackState
            .observe(this) { state ->

                if (isAdded) {
                    // Runs on every playback state update, before the error code and the state are
                    // examined.
                    mainActivityViewModel.checkPlaybackPosition()

                    when (state.errorCode) {
                        // The error code is handled first and on its own: skip-limit only hides
                        // the spinner, app error slides the connection alert in, and any other
                        // code hides the alert if it is showing.
                        PlaybackStateCompat.ERROR_CODE_SKIP_LIMIT_REACHED -> {
                            showHidePlayerLoadingSpiner(false)
                            Log.d("LoadingState", state.errorMessage.toString())
                        }
                        PlaybackStateCompat.ERROR_CODE_APP_ERROR -> {
                            showHideAlertConnectionDialog(true)
                        }
                        else -> {
                            if (connectionAlertLayout.visibility == View.VISIBLE)
                                showHideAlertConnectionDialog(false)
                        }
                    }

                    // This second switch maps the playback state to the spinner, the play/pause
                    // buttons, the recording flag and the pause timer.
                    when (state.state) {

                        // NONE and STOPPED flush any running pause timer; PAUSED leaves it alone,
                        // because pausing through playContent already started it.
                        PlaybackStateCompat.STATE_NONE -> {
                            Log.d("LoadingState", "PlaybackStateCompat.STATE_NONE")
                            showHidePlayerLoadingSpiner(false)
                            togglePlayPauseButtons(false)
                            checkPausedContentCountTimer()

                        }
                        PlaybackStateCompat.STATE_STOPPED -> {
                            Log.d("LoadingState", "PlaybackStateCompat.STATE_STOPPED")
                            showHidePlayerLoadingSpiner(false)
                            togglePlayPauseButtons(false)
                            checkPausedContentCountTimer()

                            isRecording = false
                            toggleRecordingAnimation(false)
                        }
                        PlaybackStateCompat.STATE_PAUSED -> {
                            Log.d("LoadingState", "PlaybackStateCompat.STATE_PAUSED")
                            showHidePlayerLoadingSpiner(false)
                            togglePlayPauseButtons(false)

                            isRecording = false
                            toggleRecordingAnimation(false)
                        }
                        PlaybackStateCompat.STATE_PLAYING -> {

                            // While a preroll request is in flight, the content is paused again
                            // and the rest is skipped, so the music service cannot play under the
                            // ad.
                            if (AdsManager.getIsRequestingVideoAds()) {
                                playContent(false)
                                return@observe
                            }

                            Log.d("LoadingState", "PlaybackStateCompat.STATE_PLAYING")
                            showHidePlayerLoadingSpiner(false)
                            togglePlayPauseButtons(true)

                            // Runs once per content id: with currentContentId "A" and contentId
                            // "B", B is stored, the ad flag is cleared, the content is paused and
                            // verifySessionPreroll decides between a preroll and resuming. Later
                            // PLAYING updates for B skip this block.
                            if (mainActivityViewModel.currentContentId.value != contentId) {
                                mainActivityViewModel.currentContentId.value = contentId
                                AdsManager.setIsRequestingVideoAds(false)
                                playContent(false)
                                verifySessionPreroll()
                            }

                        }
                        // Seeking and buffering states show the spinner until a settled state
                        // hides it again.
                        PlaybackStateCompat.STATE_FAST_FORWARDING -> {
                            Log.d("LoadingState", "PlaybackStateCompat.STATE_FAST_FORWARDING")
                            showHidePlayerLoadingSpiner(true)
                        }
                        PlaybackStateCompat.STATE_REWINDING -> {
                            Log.d("LoadingState", "PlaybackStateCompat.STATE_REWINDING")
                            showHidePlayerLoadingSpiner(true)
                        }
                        PlaybackStateCompat.STATE_BUFFERING -> {
                            Log.d("LoadingState", "PlaybackStateCompat.STATE_BUFFERING")
                            showHidePlayerLoadingSpiner(true)
                            togglePlayPauseButtons(false)
                        }
                        PlaybackStateCompat.STATE_SKIPPING_TO_NEXT -> {
                            Log.d("LoadingState", "STATE_SKIPPING_TO_NEXT")
                            showHidePlayerLoadingSpiner(true)
                            togglePlayPauseButtons(false)

                            isRecording = false
                            toggleRecordingAnimation(false)
                        }
                        // Unlike the other terminal states, an error leaves the spinner visible.
                        PlaybackStateCompat.STATE_ERROR -> {
                            Log.d("LoadingState", "PlaybackStateCompat.STATE_ERROR")
                            showHidePlayerLoadingSpiner(true)
                            togglePlayPauseButtons(false)
                            checkPausedContentCountTimer()
                        }
                    }
                }
            }
    }

    /**
     * Metadata with an empty media id is treated as no track loaded and leaves the views as they
     * are.
     */
    fun resumeNowPlayingMetadata() {
        mainActivityViewModel.musicServiceConnection.nowPlaying.value?.let { metadata ->
            val mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
            if (mediaId.isNotEmpty()) {
                setPlayerMediaMetadata(metadata)
                val duration =
                    metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
                setTrackDuration(duration)
            }
        }
    }

    protected fun initializePlayerViews(view: View) {
        playerLayout = view.findViewById(R.id.player_layout)
        playerLoadingSpinner = view.findViewById(R.id.player_loading_spinner)

        playerPlay = view.findViewById(R.id.player_play)
        playerPlay.setOnClickListener(this)
        playerPause = view.findViewById(R.id.player_pause)
        playerPause.setOnClickListener(this)

        trackCover = view.findViewById(R.id.track_cover)
        // Selected so that a marquee ellipsize set in the layout can scroll the title.
        trackTitle = view.findViewById<TextView>(R.id.track_title).apply { isSelected = true }
        trackArtist = view.findViewById(R.id.track_artist)
        trackAlbum = view.findViewById(R.id.track_album)
        thumbUp = view.findViewById(R.id.thumb_up)
        thumbDown = view.findViewById(R.id.thumb_down)

        miniplayerLayout = view.findViewById(R.id.miniplayer_layout)
        miniplayerLayout.setOnClickListener(this)
        miniplayerPlay = view.findViewById(R.id.miniplayer_play)
        miniplayerPlay.setOnClickListener(this)
        miniplayerPause = view.findViewById(R.id.miniplayer_pause)
        miniplayerPause.setOnClickListener(this)
        miniplayerTrackCover = view.findViewById(R.id.miniplayer_track_cover)
        miniplayerTrackTitle = view.findViewById(R.id.miniplayer_track_title)
        miniplayerTrackArtist = view.findViewById(R.id.miniplayer_track_artist)
        miniplayerCloseButton = view.findViewById(R.id.miniplayer_close_button)
        miniplayerCloseButton.setOnClickListener(this)

        playerOptionsShare = view.findViewById(R.id.player_options_share)
        playerOptionsFavorite = view.findViewById(R.id.player_options_favorite)
        contentFavorited = view.findViewById(R.id.content_favorite)

        // The ad views are only looked up for media types other than station. A missing view makes
        // the assignment to the non-null lateinit throw NullPointerException, which is caught here
        // and leaves the view unbound.
        if (MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_TYPE")
            != "station"
        ) {
            try {
                adVideoContainer = view.findViewById(R.id.ad_video_container)
                playerView = view.findViewById(R.id.ad_player_view)
            } catch (exception: NullPointerException) {
                exception.printStackTrace()
            }
        }

        // Builds a progressive source for the content_url resource; the preroll path builds its
        // own factories instead.
        dataSourceFactory = DefaultDataSourceFactory(
            requireContext(),
            Util.getUserAgent(requireContext(), getString(R.string.app_name))
        )

        mediaSourceFactory = ProgressiveMediaSource.Factory(dataSourceFactory)

        mediaSource = MediaItem.fromUri(
            Uri.parse(getString(R.string.content_url))
        ).let {
            mediaSourceFactory.createMediaSource(it)
        }

        // Needed by the playbackState observer, which reads its visibility on most updates.
        connectionAlertLayout = view.findViewById(R.id.conn_alert_layout)
    }

    override fun onClick(view: View?) {
        // Play and pause go through playContent, so they also drive the pause timer, then run the
        // cover animation hooks.
        when (view) {
            playerPlay, miniplayerPlay -> {
                playContent(true)
                coverAnimationPlay()
            }
            playerPause, miniplayerPause -> {
                playContent(false)
                coverAnimationPause()
            }
            miniplayerCloseButton -> {
                // Closing the miniplayer posts player type 130 and clears the stored
                // recent_media_deeplinh preference.
                mainActivityViewModel.playerType
                    .postValue(130)
                PersistentStorage.getInstance(requireContext())
                    .setStringPreference(
                        "recent_media_deeplinh",
                        ""
                    )
            }
            miniplayerLayout -> {
                onMiniplayerClicked()
            }
        }
    }

    fun trackInformationVisibility(visibility: Int) {
        trackTitle.visibility = visibility
        trackArtist.visibility = visibility
        trackAlbum.visibility = visibility
    }

    /**
     * Updates the root id, the like state, the cover, the texts and the web ad from one metadata
     * object, then the miniplayer.
     */
    private fun setPlayerMediaMetadata(mediaMetadata: MediaMetadataCompat) {

        // METADATA_KEY_COMPILATION carries the media root id; contentOnQueue compares it with
        // contentId.
        mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_COMPILATION)
            ?.let { mediaRootId ->
                Log.d("LoadingState", "mediaRootId: $mediaRootId")
                mainActivityViewModel.mediaRootId.value = mediaRootId
            }

        // The !! throws if the metadata has no media id; the id is passed to both like/dislike
        // hooks.
        val mediaId = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)!!
        onLikeDislike(mediaId)
        toggleLikeDislikeButton(mediaId)

        val cover = mediaMetadata.description.iconBitmap
        // Without an icon bitmap, the previous cover and background stay.
        cover?.let {
            trackCover.setImageBitmap(it)

            // setBackground
            setPlayerBackgroundColor(it)
        }

        trackTitle.text = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
        trackArtist.text = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
        trackAlbum.text = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM)

        // A non-empty METADATA_KEY_MEDIA_URI is shown as a web ad; a missing or empty one hides
        // it.
        if (mediaMetadata.containsKey(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)) {
            val url = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)
            if (!url.isNullOrEmpty()) {
                Log.d("AudioPlayerFragment", "Advertising: $url")
                showWebAdView(url)
            } else
                hideWebAdView()
        } else
            hideWebAdView()

        // The miniplayer reads METADATA_KEY_ALBUM_ART, not the description icon the full player
        // uses, so the two covers can differ.
        miniplayerTrackCover.setImageBitmap(
            mediaMetadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)
        )
        miniplayerTrackTitle.text = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
        miniplayerTrackArtist.text = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
    }

    /**
     * True while the root id differs from the content id; root "A" with content "B" keeps the
     * spinner visible even when show is false. Two nulls count as equal, giving false.
     */
    private fun contentOnQueue(): Boolean {
        return mainActivityViewModel.mediaRootId.value !=
                mainActivityViewModel.contentId.value
    }

    /**
     * The spinner is visible and animating when asked for or while contentOnQueue holds; otherwise
     * it is hidden and paused, not stopped.
     */
    fun showHidePlayerLoadingSpiner(show: Boolean) {
        if (isAdded) {
            if (this::playerLoadingSpinner.isInitialized) {
                playerLoadingSpinner.visibility =
                    if (show || contentOnQueue()) View.VISIBLE
                    else View.INVISIBLE

                if (show || contentOnQueue()) playerLoadingSpinner.playAnimation()
                else playerLoadingSpinner.pauseAnimation()
            }
        }
    }

    /**
     * Keeps exactly one of play and pause visible in both the full player and the miniplayer.
     */
    private fun togglePlayPauseButtons(playing: Boolean) {
        if (isAdded) {
            playerPlay.visibility = if (playing) View.INVISIBLE else View.VISIBLE
            playerPause.visibility = if (playing) View.VISIBLE else View.INVISIBLE

            miniplayerPlay.visibility = if (playing) View.INVISIBLE else View.VISIBLE
            miniplayerPause.visibility = if (playing) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Fades the miniplayer as the panel opens: alpha = 1 - offset.
     */
    private fun vanishMiniPlayer(offset: Float) {
        if (isAdded) {
            if (this::miniplayerLayout.isInitialized)
                miniplayerLayout.alpha = 1 - offset
        }
    }

    private fun showHideAlertConnectionDialog(show: Boolean) {
        if (show) showDialogAnimation(connectionAlertLayout)
        else hideDialogAnimation(connectionAlertLayout)
    }

    /**
     * Makes the view visible first so the 300 ms slide back to translationY 0 can be seen; the
     * listener does nothing beyond the default.
     */
    private fun showDialogAnimation(view: View) {
        view.visibility = View.VISIBLE
        view.animate()
            .translationY(0f)
            .setDuration(300L)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                }
            })
    }

    /**
     * Slides the view down by its own height over 300 ms and only then sets it GONE;
     * showDialogAnimation undoes both.
     */
    private fun hideDialogAnimation(view: View) {
        view.animate()
            .translationY(view.height.toFloat())
            .setDuration(300L)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    view.visibility = View.GONE
                }
            })
    }

    open fun onLikeDislike(trackId: String) {

    }

    open fun toggleLikeDislikeButton(trackId: String) {

    }

    /**
     * Sets the icon from the current favorite state, then installs a click handler that asks the
     * activity to toggle it. The icon changes only in onComplete; a failure leaves it as it was.
     */
    protected fun onFavorite(contentId: String, collection: String) {
        Log.d("FavoriteTrack", "onFavorite, contentId: $contentId collection: $collection")
        toggleFavoriteImageResource(contentId)

        playerOptionsFavorite.setOnClickListener {
            mainActivityV2?.onFavorite(contentId, collection, object : FavoriteCallback {
                override fun onComplete(isFavorite: Boolean) {
                    // chatFavoriteIconEnabled switches between the heart drawables and the
                    // favorite drawables; toggleFavoriteImageResource makes the same choice.
                    if (chatFavoriteIconEnabled) {
                        contentFavorited.setImageResource(
                            if (isFavorite)
                                R.drawable.ic_heart_red
                            else
                                R.drawable.ic_heart_grey
                        )
                    } else {
                        contentFavorited.setImageResource(
                            if (isFavorite)
                                R.drawable.ic_favorite_active
                            else
                                R.drawable.ic_favorite
                        )
                    }
                }

                override fun onFailure() {}
            })
        }
    }

    /**
     * Reads the favorite state from the activity, which must be set because of the !!.
     */
    private fun toggleFavoriteImageResource(contentId: String) {
        Log.d("FavoriteTrack", "toggleFavoriteImageResource, contentId: $contentId")
        if (chatFavoriteIconEnabled) {
            contentFavorited.setImageResource(
                if (mainActivityV2!!.isFavorite(contentId))
                    R.drawable.ic_heart_red
                else
                    R.drawable.ic_heart_grey
            )
        } else {
            contentFavorited.setImageResource(
                if (mainActivityV2!!.isFavorite(contentId))
                    R.drawable.ic_favorite_active
                else
                    R.drawable.ic_favorite
            )
        }
    }

    protected fun onShare(contentId: String, collection: String) {
        // Sharing always goes through ShareUtil; only podcasts, stations and playlist also send an
        // analytics event, and other collections share without one.
        playerOptionsShare.setOnClickListener {
            ShareUtil.onShare(this, contentId, collection)
            when (collection) {
                "podcasts" -> {
                    AnalyticsManager.sendEvent(
                        MixPanelEvent.GenericAction,
                        "share",
                        ShareType.episodeShare
                    )
                }
                "stations" -> {
                    AnalyticsManager.sendEvent(
                        MixPanelEvent.GenericAction,
                        "share",
                        ShareType.stationShare
                    )
                }
                "playlist" -> {
                    AnalyticsManager.sendEvent(
                        MixPanelEvent.GenericAction,
                        "share",
                        ShareType.playlistShare
                    )
                }
            }
        }
    }

    /**
     * Safe to call before the views are bound; it does nothing until then.
     */
    fun miniplayerLayoutVisibility(show: Boolean) {
        if (this::miniplayerLayout.isInitialized) {
            miniplayerLayout.visibility = if (show) View.VISIBLE else View.INVISIBLE
        }
    }

    // Returns 101 for a liked track, 100 for a disliked one and 102 otherwise
    protected fun hasUserLikeOrDislikeRadioTrack(trackId: String): Int {
        // Linear scan. The first entry with a matching id and an action of like or dislike decides
        // the result; a match with any other action keeps scanning. Example: entries (x, "skip")
        // and (x, "like") for x give 101.
        if (trackId.isNotEmpty()) {
            radioTracks.indices.forEach { index ->
                if (radioTracks[index].id == trackId) {
                    if (radioTracks[index].action == "like") {
                        Log.d("TrackFeedback", "RADIO_TRACK_LIKE: $trackId")
                        return 101
                    } else if (radioTracks[index].action == "dislike") {
                        Log.d("TrackFeedback", "RADIO_TRACK_DISLIKE: $trackId")
                        return 100
                    }
                }
            }
        } else {
            Log.d("TrackFeedback", "trackId isNullOrEmpty: $trackId")
            return 102
        }
        Log.d("TrackFeedback", "NONE: $trackId")
        return 102
    }

    open fun setTrackDuration(duration: Long) {

    }

    open fun updateListBottomPadding(isMiniPlayerVisible: Boolean) {

    }

    /**
     * Pins the intent to one browser package first. On ActivityNotFoundException it clears the
     * package and starts the intent only if some activity resolves it; otherwise nothing opens.
     */
    protected fun openExternalBrowser(url: String?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        intent.setPackage("com.android.chrome")
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Chrome is not available, fall back to any app that handles the URL
            intent.setPackage(null)
            context?.let {
                if (intent.resolveActivity(it.packageManager) != null) {
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Podcast episodes pass MEDIA_ID to the ad check, other types pass "". A preroll is requested
     * only when AdsManager allows one and no companion preroll exists; otherwise the content
     * resumes.
     */
    private fun verifySessionPreroll() {
        val mediaType = MediaNavigationUtil.extras
            .getString("com.raltalin.lamusica.MEDIA_TYPE")
        val artistId =
            if (mediaType == "podcast-episode")
                MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_ID", "")
            else ""

        Log.d("VerifyAds", "contentId: $artistId")
        if (AdsManager.shouldRequestVideoPrerollAd(requireContext(), artistId) &&
            !AdsManager.hasCompanionPrerollAd()
        ) {
            requestVideoPrerollAd()
        } else {
            playContent(true)
        }

        // Both session flags are cleared whichever branch ran, so the next check sees a continuing
        // session.
        MediaNavigationUtil.extras.putBoolean(
            "com.raltalin.lamusica.MEDIA_NEW_SESSION",
            false
        )
        MediaNavigationUtil.extras.putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
    }

    private fun requestVideoPrerollAd() {

        try {
            // The main ad view wins over the backup, and the choice is stored for showAdVideo and
            // releaseAdPlayer. If neither view is bound it returns at once.
            val pv = when {
                this::playerView.isInitialized -> {
                    useBackupAdPlayerView = false
                    playerView
                }
                this::playerViewBackup.isInitialized -> {
                    useBackupAdPlayerView = true
                    playerViewBackup
                }
                else -> null
            }

            if (pv == null)
                return

            showPrerollWhenResume = false
            // Set before anything loads, so the STATE_PLAYING observer keeps pausing the content
            // until releaseAdPlayer clears it.
            AdsManager.setIsRequestingVideoAds(true)

            showHidePlayerLoadingSpiner(true)

            imaAdsLoader = ImaAdsLoader.Builder(requireContext())
                .setAdEventListener { adEvent ->
                    when (adEvent.type) {
                        // On LOADED it stores the request time in whole epoch seconds (5_999 ms
                        // gives "5"), shows the ad view, pauses the content and hides the spinner.
                        AdEvent.AdEventType.LOADED -> {
                            Log.d("AdsManager", "requestVideoPrerollAd: LOADED")
                            try {
                                PersistentStorage.getInstance(requireContext())
                                    .setStringPreference(
                                        "last_time_requested_ad",
                                        "${System.currentTimeMillis() / 1000}"
                                    )
                            } catch (e: Exception) {
                                Log.e("AdsManager", "PersistentStorage (catch) $e")
                            }
                            showAdVideo(true)
                            playContent(false)
                            showHidePlayerLoadingSpiner(false)
                        }
                        // Completion and skip both end in releaseAdPlayer, which resumes the
                        // content.
                        AdEvent.AdEventType.ALL_ADS_COMPLETED,
                        AdEvent.AdEventType.SKIPPED -> {
                            Log.d("AdsManager", "requestVideoPrerollAd: COMPLETED")
                            releaseAdPlayer()
                        }
                        else -> {
                        }
                    }
                }
                .setAdErrorListener { adErrorEvent ->
                    try {
                        Log.d(
                            "AdsManager",
                            "requestVideoPrerollAd: addAdErrorListener ${adErrorEvent.error}"
                        )
                    } catch (e: Exception) {
                        Log.e("AdsManager", "requestVideoPrerollAd: addAdErrorListener (catch) $e")
                    }
                    releaseAdPlayer()
                }
                .setVastLoadTimeoutMs(10_000)
                .build()

            val dataSourceFactory = DefaultDataSourceFactory(
                requireContext(),
                Util.getUserAgent(requireContext(), getString(R.string.app_name))
            )
            // Every ads request gets this imaAdsLoader, and the chosen StyledPlayerView serves as
            // the ad view provider.
            val mediaSourceFactory: MediaSourceFactory =
                DefaultMediaSourceFactory(dataSourceFactory)
                    .setAdsLoaderProvider { imaAdsLoader }
                    .setAdViewProvider(pv)

            // A separate player from the music service; it only hosts the preroll and the
            // content_url item behind it.
            player = SimpleExoPlayer.Builder(requireContext())
                .setMediaSourceFactory(mediaSourceFactory)
                .build()
            pv.player = this.player
            imaAdsLoader.setPlayer(player)

            val uri = Uri.parse(getString(R.string.content_url))
            val adTagUri = AdsManager.getAdTagUri()
            // The item is the content_url with the ad tag attached, so IMA plays the ad first; the
            // player ending or failing triggers release through PlayerEventListener.
            val mediaItem = MediaItem.Builder()
                .setUri(uri)
                .setAdTagUri(adTagUri)
                .build()

            player.setMediaItem(mediaItem)

            player.prepare()
            player.playWhenReady = true

            player.addListener(PlayerEventListener())
        } catch (e: Exception) {
            Log.e("AdsManager", "Exception (catch) $e")
            releaseAdPlayer()
        }
    }

    /**
     * Pausing starts the ten-minute report timer and playing cancels it, so every play/pause path
     * through here also drives analytics.
     */
    private fun playContent(play: Boolean) {
        if (play) mainActivityViewModel.playContent()
        else mainActivityViewModel.pauseContent()

        if (play) stopPausedContentCountTimer()
        else startPausedContentCountTimer()
    }

    private fun showAdVideo(show: Boolean) {

        Log.d("AdsManager", "showAdVideo: showing ad video -> $show")

        // Keeps the screen on only while the ad shows.
        mainActivityV2!!.keepScreenOn(show)

        if (!useBackupAdPlayerView) {
            if (this::adVideoContainer.isInitialized) {
                adVideoContainer.visibility = if (show) View.VISIBLE else View.GONE
            }
        } else {
            if (this::adVideoContainerBackup.isInitialized) {
                adVideoContainerBackup.visibility = if (show) View.VISIBLE else View.GONE
            }
        }

        // The backup view plays fullscreen and the main one inside the expanded player. On hide,
        // fullscreen is left, stations collapse the player and the miniplayer comes back.
        if (show) {
            if (useBackupAdPlayerView) {
                setFullscreen(true)
            } else {
                mainActivityV2!!.expandMiniplayer()
            }
        } else {
            if (useBackupAdPlayerView) {
                setFullscreen(false)
            }

            if (MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_TYPE")
                == "station"
            ) {
                mainActivityV2!!.collapseMiniplayer()
            }
            mainActivityV2!!.showHideMiniPlayer(!show)
        }

        // The player layouts are hidden while the ad shows and restored afterwards.
        playerViewsVisibility(!show)
    }

    /**
     * Clears the ad flag first, so the STATE_PLAYING observer stops pausing the content. It then
     * hides the ad, detaches and releases the loader and player, resumes the content and calls
     * onAdReleased.
     */
    private fun releaseAdPlayer() {
        Log.d("AdsManager", "releaseAdPlayer: release ad video")
        AdsManager.setIsRequestingVideoAds(false)
        showAdVideo(false)

        imaAdsLoader.setPlayer(null)

        if (!useBackupAdPlayerView) {
            if (this::playerView.isInitialized) {
                playerView.player = null
            }
        } else {
            if (this::playerViewBackup.isInitialized) {
                playerViewBackup.player = null
            }
        }

        if (this::player.isInitialized) {
            player.stop()
            player.release()
            player.release()

            player.removeListener(PlayerEventListener())
        }
        imaAdsLoader.release()

        showHidePlayerLoadingSpiner(false)

        playContent(true)
        onAdReleased()
    }

    open fun onAdReleased() {}

    /**
     * For non-station media the fragment hides its own layouts; for stations the subclass decides
     * through the hook. Panel touch follows show in both cases.
     */
    private fun playerViewsVisibility(show: Boolean) {
        if (MediaNavigationUtil.extras
                .getString("com.raltalin.lamusica.MEDIA_TYPE") != "station"
        ) {
            playerLayout.visibility = if (show) View.VISIBLE else View.GONE
            miniplayerLayout.visibility = if (show) View.VISIBLE else View.GONE
        } else {
            onStationPlayersVisibilityChange(show)
        }

        mainActivityV2!!.slidingUpPanelLayout.setTouchEnabled(show)
    }

    open fun onStationPlayersVisibilityChange(visible: Boolean) {

    }

    open fun onMiniplayerClicked() {

    }

    open fun setPlayerBackgroundColor(bitmap: Bitmap) {

    }

    /**
     * Example: 125_999 ms gives floor(125.999) = 125 s, which is "02:05". Negative positions give
     * "00:00"; minutes are not capped, so an hour gives "60:00".
     */
    protected fun timestampToMSS(position: Long): String {
        val totalSeconds = floor(position / 1E3).toInt()
        val minutes = totalSeconds / 60
        val remainingSeconds = totalSeconds - (minutes * 60)
        return if (position < 0) "00:00"
        else String.format("%02d:%02d", minutes, remainingSeconds)
    }

    /**
     * The last send time is stored as a string, "0" when absent. The remote-config frequency is
     * added to it and converted by DateFormat.getDateTime, and the gap to now is formatted as
     * HH:MM:SS.
     */
    private fun showVoiceNoteDialog() {

        val lastVoicenoteSend = PersistentStorage.getInstance(requireContext())
            .getStringPreference("last_voicenote_date", "0")
        Log.d("RecordVoiceNoteDialog", "lastVoicenoteSend: $lastVoicenoteSend")
        val currentTimeMillis = System.currentTimeMillis()
        Log.d("RecordVoiceNoteDialog", "currentTimeMillis: ${currentTimeMillis / 1000}")
        val secondsToWaitBetweenNotes = LamusicaNetworkBuilder.remoteConfigResponse
            .voicenotes.frequency
        Log.d("RecordVoiceNoteDialog", "seconds to wait between voice notes: $secondsToWaitBetweenNotes")

        val millisToAvailable = lastVoicenoteSend.toLong() + secondsToWaitBetweenNotes
        Log.d("RecordVoiceNoteDialog", "millisToAvailable: $millisToAvailable")
        val availableDateDate = DateFormat.getDateTime(millisToAvailable)
        val currentDate = Date()

        val diffInMs = availableDateDate.time - currentDate.time
        val diffInSec = diffInMs / 1000

        // Before the available time, the remaining-time dialog opens: a 3725 s gap gives
        // "01:02:05". After it, the recording dialog opens with this fragment as its callback.
        // Both dialogs take recordVoiceNoteBundle as arguments.
        if (currentDate.before(availableDateDate)) {
            val hours = diffInSec / 3600
            val minutes = (diffInSec % 3600) / 60
            val seconds = diffInSec % 60
            val timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds)
            Log.d("RecordVoiceNoteDialog", "timeString: $timeString")

            val mainActivityV2 = activity as MainActivityV2
            val remainingTimeVoiceNote = RemainingTimeVoiceNote()
            recordVoiceNoteBundle.putString("remaining_time", timeString)
            remainingTimeVoiceNote.arguments = recordVoiceNoteBundle
            remainingTimeVoiceNote.show(
                mainActivityV2.supportFragmentManager,
                "RecordVoiceNoteDialog"
            )
        } else {
            val mainActivityV2 = activity as MainActivityV2
            val recordVoiceNoteDialog = RecordVoiceNoteDialog(this)
            recordVoiceNoteDialog.arguments = recordVoiceNoteBundle
            recordVoiceNoteDialog.show(
                mainActivityV2.supportFragmentManager,
                "RecordVoiceNoteDialog"
            )
        }
    }

    /**
     * A signed-in user goes straight to the voice-note dialog; otherwise the auth sheet opens
     * first, success continues to the dialog and failure does nothing.
     */
    private fun checkAuthVoiceNote() {
        val mainActivityV2 = activity as MainActivityV2
        if (mainActivityV2.userProfile != null) {
            showVoiceNoteDialog()
        } else {
            mainActivityV2.showBottomUserAuthDialog(object : UserAuthCallback {
                override fun onComplete(userProfile: UserProfile) {
                    super.onComplete(userProfile)
                    showVoiceNoteDialog()
                }

                override fun onFailure() {}
            })
        }
    }

    private fun setFullscreen(enableFullscreen: Boolean) {

        // Entering fullscreen hides the bottom navigation and the toolbar and sets
        // FLAG_FULLSCREEN; leaving restores them. Any exception is only printed.
        try {
            (activity as MainActivityV2).showHideBottomNavigationView(
                if (enableFullscreen) View.GONE
                else View.VISIBLE
            )
            (activity as MainActivityV2).toolbar.visibility =
                if (enableFullscreen) View.GONE
                else View.VISIBLE

            // Enter fullscreen
            if (enableFullscreen) {
                (activity as MainActivityV2).window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }
            // Exit fullscreen
            else {
                (activity as MainActivityV2).window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }

            // Runs in both directions: the miniplayer stays hidden and list padding is set for no
            // miniplayer, and showAdVideo shows it again afterwards.
            mainActivityV2!!.showHideMiniPlayer(false)
            updateListBottomPadding(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * These voice-note callbacks only log.
     */
    override fun onPauseContent() {
        Log.d("AudioPlayerFragment", "onPauseContent")
    }

    override fun onResumeContent() {
        Log.d("AudioPlayerFragment", "onResumeContent")
    }

    private fun requestAllowNotificationsDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(resources.getString(R.string.enable_notification_title))
            .setMessage(resources.getString(R.string.enable_notification_request))
            .setPositiveButton(
                resources.getString(R.string.app_settings)
            ) { dialogInterface, i ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // Opens this app's details page in system settings; Cancel just dismisses the
                // dialog.
                val uri = Uri.fromParts("package", requireContext().packageName, null)
                intent.data = uri
                startActivity(intent)
            }
            .setNegativeButton("Cancel", null)
            .create()
            .show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is read. Code 200 continues to the voice-note auth check or
        // shows an error toast; code 2045 calls checkUserProfile or sets
        // shouldCheckNotificationsEnabled and shows the notifications settings dialog.
        when (requestCode) {
            200 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkAuthVoiceNote()
                } else {
                    Toast.makeText(
                        context,
                        resources.getString(R.string.voice_note_error_message),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            2045 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkUserProfile()
                } else {
                    shouldCheckNotificationsEnabled = true
                    requestAllowNotificationsDialog()
                }

            }
        }
    }

    open fun checkUserProfile() {

    }

    open fun coverAnimationPlay() {}

    open fun coverAnimationPause() {}

    /**
     * Chooses the heart drawables over the favorite drawables for the favorite icon.
     */
    protected var chatFavoriteIconEnabled = false

    /**
     * Tracks whether the timer is running, since CountDownTimer does not report that itself; the
     * start, stop and flush methods read and write it.
     */
    private var pausedContentTimerIsRunning = false

    // Sends the session report after ten minutes of paused content
    private val pausedContentCountTimer: CountDownTimer = object : CountDownTimer(600000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            Log.d("AudioPlayerFragment", "PausedContentCountTimer running [$millisUntilFinished]")
        }

        // The flag is cleared and the report sent only when the activity reference exists;
        // otherwise the flag stays true.
        override fun onFinish() {
            mainActivityV2?.let {
                pausedContentTimerIsRunning = false
                it.sendAnalyticsSessionReport()
                Log.d(
                    "AudioPlayerFragment",
                    "PausedContentCountTimer finished, sendAnalyticsSessionReport called"
                )
            }
        }
    }

    /**
     * Calling start while the timer runs is a no-op, so repeated pauses do not restart the ten
     * minutes.
     */
    private fun startPausedContentCountTimer() {
        if (pausedContentTimerIsRunning) {
            Log.d("AudioPlayerFragment", "PausedContentCountTimer is already started")
            return
        }
        pausedContentTimerIsRunning = true
        pausedContentCountTimer.start()
        Log.d("AudioPlayerFragment", "PausedContentCountTimer started")
    }

    /**
     * Calling stop while the timer is idle only logs.
     */
    private fun stopPausedContentCountTimer() {
        if (!pausedContentTimerIsRunning) {
            Log.d("AudioPlayerFragment", "Unable to stop PausedContentCountTimer, it isn't running")
            return
        }
        pausedContentTimerIsRunning = false
        pausedContentCountTimer.cancel()
        Log.d("AudioPlayerFragment", "PausedContentCountTimer stopped")
    }

    /**
     * Flushes a running timer: it cancels it and calls onFinish directly, so the report goes out
     * now rather than after ten minutes. An idle timer is left alone.
     */
    private fun checkPausedContentCountTimer() {
        if (pausedContentTimerIsRunning) {
            pausedContentCountTimer.cancel()
            pausedContentCountTimer.onFinish()
            Log.d(
                "AudioPlayerFragment",
                "PausedContentCountTimer stopped because content has changed"
            )
        }
    }

    open fun showWebAdView(url: String?) {

    }

    open fun hideWebAdView() {

    }

    open fun toggleRecordingAnimation(isRecording: Boolean) {

    }

    /**
     * One bundle shared by both voice-note dialogs, so keys put here stay for later dialogs.
     */
    protected val recordVoiceNoteBundle = Bundle()
    protected var shouldCheckNotificationsEnabled = false

    /**
     * Attached to the ad player only; reaching STATE_ENDED after the ad and the item, or any
     * playback error, hands control back through releaseAdPlayer.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    private inner class PlayerEventListener : Player.Listener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            super.onPlayerStateChanged(playWhenReady, playbackState)
            if (playbackState == Player.STATE_ENDED) {
                releaseAdPlayer()
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            releaseAdPlayer()
        }
    }
}
