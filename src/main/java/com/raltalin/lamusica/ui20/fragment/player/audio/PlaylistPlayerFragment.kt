/*
 * Renders the full playlist player and drives it from the shared main-activity view model. It
 * observes panel state, slide offset, media position and content id, and uses them to update the
 * miniplayer visibility, progress bar, favourite and share actions, and user feedback. It also
 * runs audio ad tracking. setTrackDuration takes the tracking events from AdsManager and splits
 * the track into one time range per event. Each position update then fires the head event once the
 * position falls inside the head range. showWebAdView swaps the cover for an inline HTML companion
 * ad and fires all companion tracking URLs. setTrackDuration only takes effect after onViewCreated
 * has bound the views.
 */
package com.raltalin.lamusica.ui20.fragment.player.audio

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.support.v4.media.session.MediaControllerCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.raltalin.lamusica.R
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.AudioVisualizerView
import com.raltalin.lamusica.util20.ads.AdsManager
import com.raltalin.lamusica.util20.ads.TrackEvent
import com.raltalin.lamusica.util20.feedback.FeedbackUtil
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import java.util.ArrayList

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Each override calls the AudioPlayerFragment implementation first and then adds this player's own
 * views, ad tracking and animations.
 */
open class PlaylistPlayerFragment : AudioPlayerFragment() {
    companion object {
        fun newInstance() = PlaylistPlayerFragment()
        const val TAG = "PlaylistPlayerFragment"
    }

    private lateinit var playerBackground: FrameLayout
    private lateinit var moreInfoButton: Button
    private lateinit var webViewAd: WebView
    private lateinit var webViewAdsContainer: LinearLayout
    private lateinit var topHandler: ImageView
    private lateinit var playerPosition: TextView
    private lateinit var playerDuration: TextView
    private lateinit var playerProgressBar: ProgressBar
    /**
     * Stays 0 until setTrackDuration runs with the views bound. While it is 0, the position
     * observer updates only the timestamp text.
     */
    private var trackDuration: Long = 0
    protected lateinit var coverPlaceholder: CardView
    private var webAdUrl = ""
    /**
     * Refreshed from the music service connection whenever its media controller is initialized,
     * both at view creation and in the dislike handler.
     */
    private var transportControls: MediaControllerCompat.TransportControls? = null
    private lateinit var audioVisualizerView: AudioVisualizerView
    val client: OkHttpClient = OkHttpClient()
    /**
     * Kept parallel to audioTrackingEvents: range i belongs to event i. Both lists are always
     * trimmed from the head together, so the pairing holds.
     */
    private var audioTrackQuartiles = ArrayList<LongRange>()
    private var audioTrackingEvents = ArrayList<TrackEvent>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_playlist_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializePlayerViews(view)
        val nextBtn = view.findViewById<ImageView>(R.id.player_next)
        playerBackground = view.findViewById(R.id.playlist_player_background)
        playerPosition = view.findViewById(R.id.player_position)
        playerProgressBar = view.findViewById(R.id.player_progress_bar)
        playerDuration = view.findViewById(R.id.player_duration)
        coverPlaceholder = view.findViewById(R.id.cover_placeholder)
        audioVisualizerView = view.findViewById(R.id.audio_visualizer_view)

        webViewAdsContainer = view.findViewById(R.id.web_view_ads_container)
        // Stays hidden until showWebAdView loads a companion ad, and is hidden again by
        // hideWebAdView.
        webViewAdsContainer.visibility = View.INVISIBLE
        webViewAd = view.findViewById(R.id.web_view_ads)
        topHandler = view.findViewById(R.id.top_handler)
        topHandler.setOnClickListener {
            (activity as MainActivityV2).collapseMiniplayer()
        }

        moreInfoButton = view.findViewById(R.id.more_info_button)
        moreInfoButton.visibility = View.INVISIBLE

        // Lets the inline companion markup run scripts and use DOM storage.
        webViewAd.settings.javaScriptEnabled = true
        webViewAd.settings.domStorageEnabled = true
        webViewAd.webChromeClient = WebChromeClient()

        thumbUp.visibility = View.VISIBLE
        thumbDown.visibility = View.VISIBLE
        miniplayerLayout.setOnClickListener {
            (activity as MainActivityV2).expandMiniplayer()
        }

        // Only the fully expanded state hides the miniplayer. Every other state leaves its
        // visibility unchanged, and the slide-offset observer brings it back.
        mainActivityViewModel.lamusicaPanelState.observe(viewLifecycleOwner) {
            when(it) {
                SlidingUpPanelLayout.PanelState.EXPANDED -> {
                    miniplayerLayout.visibility = View.GONE
                }
                else -> {}
            }
        }

        mainActivityViewModel.panelSlideOffset.observe(viewLifecycleOwner) { offset ->
            offset?.let {
                // Shows the miniplayer for any offset from 0 up to, but not including, 1. For
                // example, 0.4 shows it, while exactly 1.0 leaves it as the expanded observer set
                // it.
                if (it >= 0 && it - 1 != 0f) {
                    miniplayerLayout.visibility = View.VISIBLE
                }
            }
        }

        mainActivityViewModel.mediaPosition.observe(viewLifecycleOwner) {
            playerPosition.text = timestampToMSS(it)

            if (trackDuration > 0) {
                // Percentage of the track played, using integer arithmetic in the same units as
                // the duration. For example, position 45000 of 180000 gives 25.
                val progress = (it * 100 / trackDuration).toInt()
                playerProgressBar.progress = progress

                if (audioTrackQuartiles.size > 0) {
                    // Only the head range is tested, so events fire strictly in order. A position
                    // outside the head range leaves that event pending until a later update lands
                    // inside it.
                    if (audioTrackQuartiles[0].first <= it && it <= audioTrackQuartiles[0].last) {
                        // Get audio tracking event and remove it from the list so it won't be called again.
                        val trackEvent = audioTrackingEvents[0]
                        audioTrackingEvents.removeAt(0)
                        audioTrackQuartiles.removeAt(0)
                        audioTrackingRequest(trackEvent)
                    }

                }
            }

        }

        // An empty content id skips favourite, share and feedback setup. Feedback is requested
        // only when the activity returns an id token.
        mainActivityViewModel.contentId.observe(viewLifecycleOwner) {
            if (it.isNotEmpty()) {
                onFavorite(it, "playlists")
                onShare(it, "playlist")
                // Only a signed-in user has feedback.
                (activity as MainActivityV2).getIdToken()?.let { idToken ->
                    mainActivityViewModel.getUserFeedback(idToken, "playlist", it, ProfileFeedbackCallback(this))
                }
            }
        }

        // Without an initialized media controller the next button gets no listener, and only a
        // toast is shown.
        if (mainActivityViewModel.musicServiceConnection.mediaControllerIsInitialized()) {
            transportControls = mainActivityViewModel.musicServiceConnection.transportControls

            transportControls?.let { transportControls ->

                // Set up callbacks on the next button.
                nextBtn.setOnClickListener {
                    showHidePlayerLoadingSpiner(show = true)
                    transportControls.skipToNext()
                }
            }
        } else {
            Toast.makeText(context, R.string.content_connection_error, Toast.LENGTH_LONG).show()
        }

    }

    override fun showWebAdView(url: String?) {
        super.showWebAdView(url)
        // Needs both a non-null markup string and the AdsManager flag. The flag is cleared right
        // after loading, so another ad loads only once AdsManager sets it again.
        if (url != null && AdsManager.showCompanionWebView()) {
            // The argument is loaded as inline HTML markup with loadDataWithBaseURL, not fetched as
            // a page address.
            webViewAd.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null)
            AdsManager.showCompanionWebView = false

            coverPlaceholder.visibility = View.INVISIBLE
            webViewAdsContainer.visibility = View.VISIBLE

            companionTrackingRequests()
        }
    }

    private val adClickListener = View.OnClickListener { v ->
        if (v == webViewAd || v == moreInfoButton) {
            openExternalBrowser(webAdUrl)
        }
    }

    /**
     * The caller has already removed the event from the list. So when the last event is sent, the
     * list is empty and AdsManager's status is changed before that final request goes out. The
     * request runs asynchronously. A malformed URL makes Request.Builder.url throw, which is
     * caught and logged.
     */
    private fun audioTrackingRequest(url: TrackEvent) {
        if (audioTrackingEvents.isEmpty()) {
            Log.d("AdsManager", "All audio tracking have been called, changing status...")
            AdsManager.setAudioTrackingEvents()
        }

        try {
            val request = Request.Builder()
                .url(url.trackingEvent.content)
                .build()
            client.newCall(request).enqueue(AudioTrackingCallback())
        } catch (e: Exception) {
            Log.d("AdsManager", "audioTrackingRequests: FAILED " + e.message)
        }
    }

    /**
     * Marks every event as called before enqueueing it, even when building its request fails. The
     * marked list is then handed back to AdsManager in one call.
     */
    private fun companionTrackingRequests() {
        val eventList = AdsManager.getCompanionTrackingEvents()
        if (eventList.size > 0) {
            Log.d("AdsManager", "companionTrackingRequests list: $eventList")
            for (url in eventList) {
                url.hasBeenCalled = true
                try {
                    val request = Request.Builder()
                        .url(url.trackingEvent.content)
                        .build()
                    client.newCall(request).enqueue(CompanionTrackingCallback())
                } catch (e: Exception) {
                    Log.d("AdsManager", "companionTrackingRequests: FAILED " + e.message)
                }
            }

            Log.d("AdsManager", "All companion tracking have been called, changing status...")
            AdsManager.setCompanionTrackingEvents(eventList)
        }
    }

    override fun hideWebAdView() {
        super.hideWebAdView()
        coverPlaceholder.visibility = View.VISIBLE
        webViewAdsContainer.visibility = View.INVISIBLE
    }

    /**
     * If the fragment is not added or the views are not bound, nothing is stored. trackDuration
     * and the tracking lists then keep their previous values.
     */
    override fun setTrackDuration(duration: Long) {
        super.setTrackDuration(duration)
        if (isAdded && this::playerDuration.isInitialized) {
            trackDuration = duration

            audioTrackingEvents = AdsManager.getAudioTrackingEvents()
            audioTrackQuartiles = createQuartiles()

            playerDuration.text = timestampToMSS(duration)
        }
    }

    /**
     * Builds one range per event by integer division, with neighbouring ranges sharing a boundary.
     * For example, 100000 with 4 events gives 0..25000, 25000..50000, 50000..75000 and
     * 75000..100000. A shared boundary such as 25000 matches the head range first. Division
     * remainders are dropped: 10 with 3 events ends at 9, and positions past 9 match nothing. The
     * result is empty if there are no events or the duration is 0.
     */
    private fun createQuartiles(): ArrayList<LongRange> {
        var startTime: Long = 0
        val quartiles = ArrayList<LongRange>()
        if (audioTrackingEvents.size > 0 && trackDuration > 0) {
            val quartile = trackDuration / audioTrackingEvents.size

            var lastQuartileEnd = quartile //start with the first quartile
            // The loop variable is not read; the loop only runs once per event.
            for (i in audioTrackingEvents) {
                val quartileRange = startTime..lastQuartileEnd
                quartiles.add(quartileRange)
                startTime = lastQuartileEnd
                lastQuartileEnd += quartile
            }
        }

        return quartiles
    }

    /**
     * Rebinds both thumb listeners to the given track id each time it is called.
     */
    override fun onLikeDislike(trackId: String) {
        super.onLikeDislike(trackId)
        thumbUp.setOnClickListener {
            (activity as MainActivityV2).onLikeDislike(trackId, contentId, "track", "like",
                FirstLikeDislikeCallback(this, trackId, activity as MainActivityV2)
            )
        }

        // The dislike request is always sent, whether or not a skip happened. Code 100 is the
        // value toggleLikeDislikeButton shows with the red thumb down.
        thumbDown.setOnClickListener {
            val userLikeDislike = FeedbackUtil.hasUserLikeOrDislikeTrack(requireContext(), trackId)
            // Skip to the next track unless the user had already disliked this one
            if (userLikeDislike != 100 && mainActivityViewModel.musicServiceConnection.mediaControllerIsInitialized()) {
                transportControls = mainActivityViewModel.musicServiceConnection.transportControls

                transportControls?.let { transportControls ->
                    showHidePlayerLoadingSpiner(show = true)
                    transportControls.skipToNext()
                }
            }

            (activity as MainActivityV2).onLikeDislike(trackId, contentId, "track", "dislike",
                SecondLikeDislikeCallback(this, trackId, activity as MainActivityV2)
            )
        }
    }

    override fun toggleLikeDislikeButton(trackId: String) {
        Log.d("ListenerProfile", "toggleLikeDislikeButton")
        super.toggleLikeDislikeButton(trackId)
        val userLikeDislike = FeedbackUtil.hasUserLikeOrDislikeTrack(requireContext(), trackId)
        // Code 100 colours thumb down red, 101 colours thumb up red, and 102 resets both. Any
        // other value leaves the icons unchanged.
        when (userLikeDislike) {
            100 -> {
                thumbUp.setImageResource(R.drawable.ic_thumb_up)
                thumbDown.setImageResource(R.drawable.ic_thumb_down_red)
            }
            101 -> {
                thumbUp.setImageResource(R.drawable.ic_thumb_up_red)
                thumbDown.setImageResource(R.drawable.ic_thumb_down)
            }
            102 -> {
                thumbUp.setImageResource(R.drawable.ic_thumb_up)
                thumbDown.setImageResource(R.drawable.ic_thumb_down)
            }
            else -> {}
        }

    }

    override fun coverAnimationPlay() {
        super.coverAnimationPlay()
        // Playing returns the cover to full scale, while pausing shrinks it to 0.9.
        animateImageView(1f)
        audioVisualizerView.startVisualization()
    }

    override fun coverAnimationPause() {
        super.coverAnimationPause()
        animateImageView(0.9f)
        audioVisualizerView.stopVisualization()
    }

    /**
     * X and Y use two separate animators that start from the cover's current scale. Repeated calls
     * therefore ease toward the target without jumping.
     */
    private fun animateImageView(scaleFactor: Float) {
        ObjectAnimator.ofFloat(coverPlaceholder, "scaleX", scaleFactor).apply {
            duration = 500
            interpolator = DecelerateInterpolator()
            start()
        }
        ObjectAnimator.ofFloat(coverPlaceholder, "scaleY", scaleFactor).apply {
            duration = 500
            interpolator = DecelerateInterpolator()
            start()
        }
    }

    /**
     * Blur the bitmap passed in as a param and set it as the background of the player
     */
    override fun setPlayerBackgroundColor(bitmap: Bitmap) {
        super.setPlayerBackgroundColor(bitmap)
        val outputBitmap = blurBitmap(requireContext(), bitmap)
        playerBackground.background = BitmapDrawable(resources, outputBitmap)
    }



    private fun blurBitmap(context: Context, bitmap: Bitmap): Bitmap {
        // Each side is cut to a quarter, so 1200x800 becomes 300x200. This gives 16 times fewer
        // pixels to blur and makes the fixed radius cover more of the image once it is stretched
        // as a background.
        val shrinkedBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width/4, bitmap.height/4, false)
        // The output bitmap matches the shrunk input in size, so both allocations have the same
        // dimensions.
        val outputBitmap = Bitmap.createBitmap(shrinkedBitmap)
        val renderScript = RenderScript.create(context)
        // U8_4 is four unsigned bytes per pixel, matching ARGB_8888 bitmaps.
        val script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))

        val inputAllocation = Allocation.createFromBitmap(renderScript, shrinkedBitmap)
        val outputAllocation = Allocation.createFromBitmap(renderScript, outputBitmap)
        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        script.setRadius(25f)
        script.setInput(inputAllocation)
        script.forEach(outputAllocation)

        // The blurred pixels are copied out before the allocations, script and RenderScript
        // context are destroyed. A new context is created on every call.
        outputAllocation.copyTo(outputBitmap)
        inputAllocation.destroy()
        outputAllocation.destroy()
        script.destroy()
        renderScript.destroy()

        return outputBitmap
    }


}
