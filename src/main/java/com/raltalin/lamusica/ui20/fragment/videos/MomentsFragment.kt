/*
 * Shows a vertically paged, snapping feed of moment videos backed by an activity-scoped
 * VideosViewModel, with playback handled by the static PlayerViewAdapter. On create it applies the
 * dark theme, requests the ad companion and the first page. The view setup builds the list, turns
 * fullscreen on and observes the list and companion LiveData. When the first visible item changes,
 * the scroll listener shifts the current and previous positions, logs the previous moment as
 * watched or skipped, then autoplays the new one. The counters are sent as a session-end event in
 * onPause, and a ten-minute timer started by a tap-to-pause sends the user home.
 */
package com.raltalin.lamusica.ui20.fragment.videos

import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.model20.UserProfile
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.dialog.auth.UserAuthCallback
import com.raltalin.lamusica.ui20.fragment.BaseNavigationFragment
import com.raltalin.lamusica.ui20.fragment.videos.adapter.PlayerViewAdapter
import com.raltalin.lamusica.ui20.fragment.videos.adapter.TimelineAdapter
import com.raltalin.lamusica.ui20.fragment.videos.listener.OnTimelineClickListener
import com.raltalin.lamusica.ui20.fragment.videos.listener.TimelineScrollListener
import com.raltalin.lamusica.util20.IOnBackPressed
import com.raltalin.lamusica.util20.ShareUtil
import com.raltalin.lamusica.util20.UserPropertiesUtil
import kotlin.math.roundToInt

class MomentsFragment : BaseNavigationFragment(), IOnBackPressed {

    companion object {
        private const val ARG_MOMENT_ID = "MomentVideoId"

        /**
         * The id goes into the arguments bundle, and getMomentId requires it to be non-null. An
         * empty string is accepted and marks the general feed: analytics then add source "video",
         * and a back press returns true.
         */
        fun newInstance(momentVideoId: String): MomentsFragment {
            return MomentsFragment().apply {
                arguments = bundleOf(ARG_MOMENT_ID to momentVideoId)
            }
        }
    }

    /**
     * Positions logged by launchMomentAnalytic. The same position can be added more than once, so
     * the sizes count analytic events rather than distinct videos. Both lists are cleared after
     * the session-end event in onPause.
     */
    private val skippedIndex = ArrayList<Int>()
    private val watchedIndex = ArrayList<Int>()

    private val TAG = "MomentsFragment"

    private lateinit var logo: ImageView
    private lateinit var recyclerView: RecyclerView

    private lateinit var videosViewModel: VideosViewModel

    private lateinit var listAdapter: TimelineAdapter

    private lateinit var scrollListener: TimelineScrollListener

    /**
     * Both stay null until the scroll listener reports a first visible item.
     */
    private var currentVideoPosition: Int? = null
    private var previousVideoPosition: Int? = null

    /**
     * Starts false and setFullscreen flips it, so the call in onViewCreated switches fullscreen
     * on.
     */
    private var fullscreenEnabled = false

    /**
     * While true, the layout manager built in setAdapter refuses vertical scrolling.
     */
    internal var delayEnabled = false

    private var pausedContentTimerIsRunning = false
    /**
     * 600_000 ms with a 1_000 ms interval is a ten-minute countdown whose ticks only log. One
     * instance is reused, and pausedContentTimerIsRunning keeps it from being started twice.
     */
    private val pausedContentCountTimer = object : CountDownTimer(600_000, 1_000) {
        override fun onTick(millisUntilFinished: Long) {
            Log.d(TAG, "PausedContentCountTimer running [$millisUntilFinished]")
        }

        override fun onFinish() {
            pausedContentTimerIsRunning = false

            Log.d(TAG, "PausedContentCountTimer finished")

            (activity as MainActivityV2).fromVideosToHomeFragment()
        }
    }

    //region HELPERS
    private fun getMomentId(): String {
        // requireArguments throws if there is no bundle, and requireNotNull throws
        // IllegalArgumentException with this message if the key is absent.
        requireNotNull(requireArguments().getString(ARG_MOMENT_ID)) {
            "Argument $ARG_MOMENT_ID required"
        }.also {
            return it
        }
    }
    //endregion

    //region LIFE CYCLE
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val v = inflater.inflate(R.layout.moments_fragment, container, false)

        findViews(v)

        // The !! throws if the mini-player LiveData has no value yet. fullscreenEnabled is still
        // false here, so the padding is the bottom navigation height until setFullscreen runs.
        updateListBottomPadding(navigationViewModel.isMiniPlayerVisible.value!!)

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        videosViewModel = ViewModelProvider(requireActivity()).get(VideosViewModel::class.java)

        setAdapter()
        setFullscreen()
    }

    override fun updateListBottomPadding(isMiniPlayerVisible: Boolean) {
        // Guards calls that arrive before the view exists or after detachment.
        if(isAdded && this@MomentsFragment::recyclerView.isInitialized) {
            if(isMiniPlayerVisible)
                (activity as MainActivityV2).showHideMiniPlayer(false)

            // The bottom padding is 0 in fullscreen; otherwise it reserves room for the bottom
            // navigation bar.
            recyclerView.setPadding(
                0,
                0,
                0,
                if(fullscreenEnabled) 0 else resources.getDimension(R.dimen.design_bottom_navigation_height).toInt()
            )
        }
    }

    private fun setFullscreen() {
        // Flipped first, so every step below reads the new state. Any exception, such as a failed
        // cast, is swallowed and leaves the flag flipped.
        fullscreenEnabled = !fullscreenEnabled
        try {
            (activity as MainActivityV2).showHideBottomNavigationView(if (fullscreenEnabled) View.GONE else View.VISIBLE)
            (activity as MainActivityV2).toolbar.visibility = if (!fullscreenEnabled) View.VISIBLE else View.GONE
            if (this.fullscreenEnabled) {
                (activity as MainActivityV2).window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            } else {
                (activity as MainActivityV2).window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            // Passes false so only the padding is recomputed and the mini player is left alone.
            updateListBottomPadding( false )
        } catch (exception: Exception) {}
    }

    /**
     * Stops every player, resets paging in the shared view model so a later instance starts from
     * the first page, and empties the adapter.
     */
    private fun releasePlayers() {
        PlayerViewAdapter.releaseAllPlayers()
        if(::videosViewModel.isInitialized) {
            videosViewModel.resetPage()
        }
        listAdapter.submitList(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayers()
        // setFullscreen toggles, so calling it only when enabled restores the toolbar, the bottom
        // navigation and the window flags.
        if (fullscreenEnabled) setFullscreen()
        setThemeState(false)
    }

    override fun onResume() {
        super.onResume()

        // Resumes whichever player PlayerViewAdapter treats as current.
        PlayerViewAdapter.playCurrentPlayingVideo()

        (activity as MainActivityV2).sendAnalyticsSessionReport()
        AnalyticsManager.startSession(MixPanelEvent.MomentsFeedSessionStart)
    }

    override fun onPause() {
        super.onPause()

        // The order matters: the timer is stopped so it cannot navigate away meanwhile, the
        // current moment is logged before its player pauses, and only then is the session summary
        // sent.
        stopPausedContentCountTimer()

        launchMomentAnalytic(true)
        PlayerViewAdapter.pauseCurrentPlayingVideo(true)

        if (hasFeedCounters()){
            if (getMomentId().isEmpty()) AnalyticsManager.eventPropertiesExtras.putString("source", "VIDEO".lowercase())
            AnalyticsManager.eventPropertiesExtras.putInt("totalMomentsWatched", watchedIndex.size)
            AnalyticsManager.eventPropertiesExtras.putInt("totalMomentsSkipped", skippedIndex.size)
            AnalyticsManager.sendEvent(MixPanelEvent.MomentsFeedSessionEnd)
            resetFeedCounters()
        }
    }

    /**
     * The session end is only sent when at least one moment was logged.
     */
    private fun hasFeedCounters() = watchedIndex.size + skippedIndex.size > 0

    private fun resetFeedCounters() {
        watchedIndex.clear()
        skippedIndex.clear()
    }

    /**
     * True gives a dark bottom bar and status bar and hides the action bar; false gives the light
     * colours and shows it. The supportActionBar!! throws if the activity has no action bar.
     */
    private fun setThemeState(darkTheme: Boolean) {
        val bottomNavigationView = (activity as MainActivityV2).getBottomNavigationView()

        if (bottomNavigationView != null) {
            bottomNavigationView.background =
                ContextCompat.getDrawable(
                    activity as MainActivityV2,
                    when (darkTheme) {
                        true -> R.color.lamusica_dark_background_color
                        else -> R.color.lamusica_background_color
                    }
                )
        }
        (activity as MainActivityV2).window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = when (darkTheme) {
                true -> ContextCompat.getColor(activity as MainActivityV2, R.color.lamusica_dark_background_color)
                else -> ContextCompat.getColor(activity as MainActivityV2, R.color.lamusica_background_color)
            }
        }
        when(darkTheme) {
            true -> (activity as MainActivityV2).supportActionBar!!.hide()
            else -> (activity as MainActivityV2).supportActionBar!!.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Paired with setThemeState(false) in onDestroy.
        setThemeState(true)

        videosViewModel = ViewModelProvider(requireActivity()).get(VideosViewModel::class.java)
        videosViewModel.apply {
            // The result arrives through the videoAdCompanion LiveData observed in
            // onActivityCreated.
            getVideoAdCompanion(UserPropertiesUtil.userDMAId(requireContext()))

            // Assigned before getVideos runs the first fetch.
            momentVideoId = getMomentId()
        }
        getVideos()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The observers are bound to the view lifecycle, so they stop when the view is destroyed.
        videosViewModel.videoAdCompanion
            .observe(viewLifecycleOwner) { videoCompanion ->
                videoCompanion?.let {
                    if (it.enabled) {
                        // If the https load fails, the error request retries the same URL with
                        // http. DATA caches the fetched source data on disk.
                        val requestBuilder = Glide.with(requireContext())
                            .load(it.image)
                            .error(  Glide.with(requireContext())
                                .load(it.image.replace("https://", "http://") ))
                            .diskCacheStrategy(DiskCacheStrategy.DATA)

                        requestBuilder.into(logo)

                        // The logo is only ever shown here, never hidden.
                        logo.visibility = View.VISIBLE
                    }
                }
            }

        videosViewModel.list.observe( viewLifecycleOwner, {
            // Each emission replaces the adapter list; releasePlayers clears it with null.
            listAdapter.submitList( it )
        } )
    }
    //endregion

    private fun getVideos() {
        // Called from onCreate, and again from playCurrentPosition when the view model reports a
        // position that needs more content.
        videosViewModel.getMomentsVideos()
    }

    private fun findViews(v: View) {
        logo = v.findViewById(R.id.unit_logo)
        recyclerView = v.findViewById(R.id.playerVideos)
    }

    /**
     * Blocks scrolling until the timer finishes 500 ms later. Each call starts a separate timer.
     */
    private fun delayRecyclerScrolling() {
        delayEnabled = true

        object : CountDownTimer(500L, 1000) {
            override fun onFinish() {
                delayEnabled = false
            }

            override fun onTick(p0: Long) {}
        }.start()
    }

    private fun updateIndexPositions(position: Int) {
        // Scrolling from item 2 to item 3 gives previous 2 and current 3, so
        // launchMomentAnalytic(false) reports item 2.
        previousVideoPosition = currentVideoPosition
        currentVideoPosition = position
    }

    private fun launchMomentAnalytic(useCurrentIndex: Boolean, isVideoEnded: Boolean = false) {
        (if (useCurrentIndex) currentVideoPosition else previousVideoPosition)?.also { position ->
            videosViewModel.getContentByIndex(position)?.also { content ->

                PlayerViewAdapter.getPlayerById(content.id)?.also { contentPlayer ->

                    val duration = (contentPlayer.contentDuration / 1_000).toDouble()
                    val watched = (contentPlayer.contentPosition / 1_000).toDouble()
                    val progresss = ((watched / duration) * 100).roundToInt()

                    AnalyticsManager.setContentBase(content)
                    AnalyticsManager.eventPropertiesExtras.apply {
                        putString("originType", content.origin)
                        if (getMomentId().isEmpty()) putString("source", "VIDEO".lowercase())
                        putInt("duration", duration.toInt())
                        // An ended video reports its full duration and 100 percent. The
                        // watched/skipped split below still uses the player position.
                        putInt("momentLength", if (isVideoEnded) duration.toInt() else watched.toInt())
                        putInt("completionPercentage", if (isVideoEnded) 100 else progresss)
                    }
                    // At least 7 seconds counts as watched, anything less as skipped
                    if (watched >= 7.0) {
                        AnalyticsManager.sendEvent(MixPanelEvent.MomentAction, "watched")
                        watchedIndex.add(position)
                    } else {
                        AnalyticsManager.sendEvent(MixPanelEvent.MomentAction, "skipped")
                        skippedIndex.add(position)
                    }
                }
            }
        }
    }

    /**
     * Plays the current item's player, resets the others, locks scrolling briefly, then may fetch
     * the next page.
     */
    private fun playCurrentPosition() {
        currentVideoPosition?.also { position ->
            videosViewModel.getContentIdByIndex( position )?.also { contentId ->
                PlayerViewAdapter.playContentThenResetPlayers( contentId )

                delayRecyclerScrolling()

                if (videosViewModel.shouldFetchContent(position)) {
                    getVideos()
                }
            }
        }
    }

    private fun setAdapter() {
        listAdapter = TimelineAdapter()

        recyclerView.apply {
            setHasFixedSize( true )

            // Vetoing canScrollVertically while delayEnabled is set stops flings from skipping
            // past a video that has just started.
            layoutManager = object : LinearLayoutManager(activity, VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    return if (!delayEnabled) {
                        super.canScrollVertically()
                    } else {
                        false
                    }
                }
            }

            adapter = listAdapter
        }

        scrollListener = object: TimelineScrollListener() {
            override fun onItemIsFirstVisibleItem(index: Int) {

                // Acts only when the first visible index changes; the initial null lets the first
                // item through.
                if (currentVideoPosition == null || index != currentVideoPosition) {

                    // Re-shows the logo, which fade callbacks may have hidden on the previous
                    // item.
                    videosViewModel.videoAdCompanion.value?.let {
                        if (it.enabled) logo.visibility = View.VISIBLE
                    }

                    updateIndexPositions(index)
                    launchMomentAnalytic(false)
                    playCurrentPosition() /** Autoplay */
                }
            }
        }

        recyclerView.addOnScrollListener( scrollListener )

        listAdapter.setOnTimelineClickListener(object : OnTimelineClickListener {
            override fun onVideoStarted(position: Int) {
            }

            override fun onFadeInfo(isFadeIn: Boolean) {
                videosViewModel.videoAdCompanion.value?.let {
                    // This return leaves onFadeInfo itself, not just the let block.
                    if (!it.enabled || !isAdded) return

                    logo.visibility = if (isFadeIn) View.VISIBLE else View.GONE
                    logo.startAnimation(
                        AnimationUtils.loadAnimation(
                            requireContext(),
                            if (isFadeIn) R.anim.fade_in else R.anim.fade_out
                        )
                    )
                }
            }

            // A signed-in user gets callback(true) at once. Otherwise the auth dialog decides, and
            // the callback receives true on completion and false on failure.
            override fun onFavorite(callback: ((Boolean) -> Unit)) {
                if((activity as MainActivityV2).userProfile != null) {
                    callback(true)
                } else {
                    (activity as MainActivityV2).showUserAuthDialog(object: UserAuthCallback {
                        override fun onComplete(userProfile: UserProfile) {
                            super.onComplete(userProfile)
                            callback(true)
                        }
                        override fun onFailure() {
                            callback(false)
                        }
                    })
                }
            }

            override fun onTapVideo() {
                // Null from isPlayingCurrentVideo means there is no current player, and the tap is
                // ignored.
                PlayerViewAdapter.isPlayingCurrentVideo()?.also { playing ->
                    if (playing) {
                        PlayerViewAdapter.pauseCurrentPlayingVideo()
                        // A manual pause starts the ten-minute countdown home; resuming cancels
                        // it.
                        startPausedContentCountTimer()
                    } else {
                        PlayerViewAdapter.playCurrentPlayingVideo()
                        stopPausedContentCountTimer()
                    }
                }
            }

            override fun onVolumeClick(contentId: String) {
               PlayerViewAdapter.switchVolumeContent( contentId )
            }

            override fun onFullscreenClick(view: View, position: Int) {
                setFullscreen()
            }

            override fun onVideoEnded(nextPosition: Int) {
                // Logs the current moment as ended, then playCurrentPosition plays the item at
                // currentVideoPosition.
                launchMomentAnalytic(true, true)
                playCurrentPosition() /** Autoplay */
            }

            override fun onShare(slug: String) {
                ShareUtil.onShare(this@MomentsFragment, slug, "feed" )
            }
        } )

        // Snapping settles on one item per fling, so each video fills a page.
        PagerSnapHelper().attachToRecyclerView( recyclerView )
    }

    override fun onBackPressed(): Boolean {
        // Fullscreen returns false. The general feed returns true. A feed opened for a given
        // moment navigates home and returns false.
        return if ( fullscreenEnabled ) {
            false
        } else {
            when(arguments?.getString(ARG_MOMENT_ID).isNullOrEmpty()) {
                true -> true
                else -> {
                    // Opened for a specific moment: go back to the home fragment
                    (activity as MainActivityV2).fromVideosToHomeFragment()
                    false
                }
            }
        }
    }

    private fun startPausedContentCountTimer() {
        // Repeated taps while paused do not restart the countdown.
        if (pausedContentTimerIsRunning) {
            Log.d(TAG, "PausedContentCountTimer is already started")
            return
        }

        pausedContentTimerIsRunning = true
        pausedContentCountTimer.start()

        Log.d(TAG, "PausedContentCountTimer started")
    }

    private fun stopPausedContentCountTimer() {
        if (!pausedContentTimerIsRunning) {
            Log.d(TAG, "Unable to stop PausedContentCountTimer, it isn't running")
            return
        }

        // Cleared before cancel so a later start can run the countdown again.
        pausedContentTimerIsRunning = false
        pausedContentCountTimer.cancel()

        Log.d(TAG, "PausedContentCountTimer stopped")
    }
}
