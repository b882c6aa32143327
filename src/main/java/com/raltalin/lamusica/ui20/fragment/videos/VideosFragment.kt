/*
 * Shows a feed of videos in a vertical RecyclerView that snaps to one item at a time, and plays
 * whichever item becomes the first visible one through the shared PlayerViewAdapter. The lifecycle
 * order matters: onCreateView finds the list, onViewCreated builds the adapter, and
 * onActivityCreated creates VideosViewModel and sends its pages to that adapter. Reaching a new
 * item starts its player, locks scrolling for two seconds and may load the next page. The filter
 * dialog reports back through FilterTimelineCallback, which clears the players and list and
 * reloads for the chosen category. Fullscreen mode hides the activity's bars and locks scrolling.
 */
package com.raltalin.lamusica.ui20.fragment.videos

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.model20.CategoryContent
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.dialog.videos.FilterTimelineCallback
import com.raltalin.lamusica.ui20.dialog.videos.FilterTimelineDialogFragment
import com.raltalin.lamusica.ui20.fragment.BaseNavigationFragment
import com.raltalin.lamusica.ui20.fragment.videos.adapter.PlayerViewAdapter
import com.raltalin.lamusica.ui20.fragment.videos.adapter.TimelineAdapter
import com.raltalin.lamusica.ui20.fragment.videos.listener.OnTimelineClickListener
import com.raltalin.lamusica.ui20.fragment.videos.listener.TimelineScrollListener
import com.raltalin.lamusica.util20.IOnBackPressed
import com.raltalin.lamusica.util20.ShareUtil

/**
 * Acts as the filter dialog's callback and answers back presses according to the fullscreen state.
 */
class VideosFragment : BaseNavigationFragment(), FilterTimelineCallback, IOnBackPressed {

    private lateinit var recyclerView: RecyclerView
    private lateinit var listAdapter: TimelineAdapter
    private lateinit var scrollListener: TimelineScrollListener
    private lateinit var videosViewModel: VideosViewModel
    private var selectedCategory: CategoryContent? = null
    /**
     * While true, the layout manager refuses vertical scrolling, the bottom padding drops to zero
     * and onBackPressed returns false.
     */
    var fullscreenEnabled: Boolean = false
    /**
     * Set to true for two seconds after each switch to a new item, which blocks vertical scrolling
     * for that time.
     */
    var delayEnabled: Boolean = false
    /**
     * Index of the item whose video was last started. Null means none has started yet, so the next
     * first visible index always starts playback; a category change resets it.
     */
    private var currentVideoPosition: Int? = null

    private var categoriesList = arrayListOf<CategoryContent>()
    /**
     * Holds distinct positions whose videos have started; its size is logged as
     * totalVideosScrolled on pause.
     */
    private var scrolledIndex = arrayListOf<Int>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(R.layout.videos_fragment, container, false)
        findViews(v)
        // The `!!` throws if the mini player LiveData has no value yet, so the base class must
        // have set it before this view is created.
        val isMiniplayerVisible = navigationViewModel.isMiniPlayerVisible.value!!
        updateListBottomPadding(isMiniplayerVisible)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setAdapter()
        displayCategoryInfo()
    }

    override fun updateListBottomPadding(isMiniPlayerVisible: Boolean) {
        // Returns early when the fragment is not attached or findViews has not yet assigned the
        // list.
        if(this.isAdded && ::recyclerView.isInitialized) {
            // The mini player is hidden whenever the feed is on screen rather than being padded
            // around.
            if (isMiniPlayerVisible) (activity as MainActivityV2).showHideMiniPlayer(false)
            // Example: outside fullscreen the padding equals the bottom navigation height, so the
            // last item clears the navigation bar; in fullscreen it is 0.
            val bottomNavigationHeight = if (fullscreenEnabled) 0 else resources.getDimension(R.dimen.design_bottom_navigation_height).toInt()

            recyclerView.setPadding(0, 0, 0, bottomNavigationHeight)
        }
    }

    private fun setFullscreen() {
        fullscreenEnabled = !fullscreenEnabled

        try {
            (activity as MainActivityV2).showHideBottomNavigationView(if(fullscreenEnabled) View.GONE else View.VISIBLE)
            (activity as MainActivityV2).toolbar.visibility = if (fullscreenEnabled) View.GONE else View.VISIBLE

            // Hide the status bar in fullscreen
            if (fullscreenEnabled) {
                (activity as MainActivityV2).window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
            } else {
                (activity as MainActivityV2).window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // Recomputes padding after the flag flips; passing false leaves the mini player
            // untouched.
            updateListBottomPadding(false)
        } catch (e: java.lang.Exception) {}
    }

    private fun releasePlayers() {
        PlayerViewAdapter.releaseAllPlayers()
        // Guarded because onDestroy can run before onActivityCreated has created the ViewModel;
        // the reset means the next request starts from the first page again.
        if (::videosViewModel.isInitialized) videosViewModel.resetPage()
        // Submitting null empties the adapter, so the old category's items disappear before the
        // new list arrives.
        listAdapter.submitList(null)
    }

    override fun onDestroy() {
        super.onDestroy()

        releasePlayers()
    }

    override fun onResume() {
        super.onResume()

        // Resumes the video that was paused in onPause.
        PlayerViewAdapter.playCurrentPlayingVideo()
        (activity as MainActivityV2).sendAnalyticsSessionReport()
        AnalyticsManager.startSession(MixPanelEvent.VideoSessionStart)
    }

    override fun onPause() {
        super.onPause()

        PlayerViewAdapter.pauseCurrentPlayingVideo()
        // Counts each started position once, so replaying a video does not raise the total.
        AnalyticsManager.eventPropertiesExtras.putInt("totalVideosScrolled", scrolledIndex.size)
        AnalyticsManager.logEvent("FeedSession")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The ViewModel is scoped to this fragment, so it lives only as long as the fragment does.
        videosViewModel = ViewModelProviders.of(this).get(VideosViewModel::class.java)
        // A null category id requests the unfiltered feed.
        getVideos()

        videosViewModel.list.observe(viewLifecycleOwner, Observer {
            listAdapter.submitList(it)
        })

        // Categories are requested only while the LiveData holds no value, so a ViewModel that
        // already has them does not fetch them again.
        if (videosViewModel.categoriesList.value == null) videosViewModel.getVideosCategories()
        videosViewModel.categoriesList.observe(viewLifecycleOwner, Observer {
            // Keeps a copy for the filter dialog, which receives it when the menu action is
            // tapped.
            categoriesList = it
        })
    }

    private fun getVideos() {
        videosViewModel.getVideos(selectedCategory?.id)
    }

    private fun findViews(v: View) {
        recyclerView = v.findViewById(R.id.playerVideos)
    }

    private fun delayRecyclerScrolling() {
        delayEnabled = true
        // Runs once for 2000 ms in total; onTick is empty, and only onFinish matters because it
        // re-enables scrolling.
        object : CountDownTimer(2000, 1000) {
            override fun onFinish() { delayEnabled = false }
            override fun onTick(millisUntilFinished: Long) {}
        }.start()
    }

    private fun setAdapter() {
        listAdapter = TimelineAdapter()
        recyclerView.setHasFixedSize(true)

        with(recyclerView) {
            layoutManager = object: LinearLayoutManager(activity as Context, VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    // Returning false here is how both fullscreen and the two-second delay lock
                    // the list.
                    return if (fullscreenEnabled || delayEnabled) false else super.canScrollVertically()
                }
            }
            adapter = listAdapter
        }

        scrollListener = object: TimelineScrollListener() {
            override fun onItemIsFirstVisibleItem(index: Int) {
                // Example: if item 2 is playing and item 3 becomes first visible, item 3 is
                // started; a repeated report of 3, or -1 when nothing is visible, is ignored.
                if (index != -1 && (currentVideoPosition == null || index != currentVideoPosition)) {
                    currentVideoPosition = index
                    val nextContentId = videosViewModel.getContentIdByIndex(index)
                    if (nextContentId != null) {
                        // Plays the new content by id and resets the other players, so only one
                        // video runs.
                        PlayerViewAdapter.playContentThenResetPlayers(nextContentId)
                        delayRecyclerScrolling()

                        // When the ViewModel's check passes for this index, the next page is
                        // requested for the same category.
                        if (videosViewModel.shouldFetchContent(index)) getVideos()
                    }
                }
            }
        }
        recyclerView.addOnScrollListener(scrollListener)

        listAdapter.setOnTimelineClickListener(object: OnTimelineClickListener {
            override fun onVideoEnded(nextPosition: Int) {
                // Scrolls to the next item when a video ends; the scroll listener then starts that
                // item once it becomes first visible.
                recyclerView.smoothScrollToPosition(nextPosition)
            }

            override fun onVideoStarted(position: Int) {
                if (!scrolledIndex.contains(position)) {
                    scrolledIndex.add(position)
                }
            }

            override fun onShare(slug: String) {
                ShareUtil.onShare(this@VideosFragment, slug, "feed")
            }

            override fun onVolumeClick(contentId: String) {
                PlayerViewAdapter.switchVolumeContent(contentId)
            }

            override fun onFullscreenClick(v: View, position: Int) {
                setFullscreen()
            }

            override fun onFadeInfo(isFadeIn: Boolean) {}

            override fun onTapVideo() {}

            override fun onFavorite(callback: (Boolean) -> Unit) {}
        })

        // Makes each fling settle on a single item, which keeps the first visible index equal to
        // the playing one.
        val snapHelper: SnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.filter_action) {
            // Saves the volume state before muting, so it can travel through the dialog and come
            // back to restoreVolume.
            val isPreviousVolumeUnmuted = PlayerViewAdapter.isVolumeUnmuted()

            // Video muted
            if (isPreviousVolumeUnmuted) PlayerViewAdapter.currentContentId?.let { PlayerViewAdapter.switchVolumeContent(it) }

            val dialog = FilterTimelineDialogFragment(this, categoriesList, selectedCategory, isPreviousVolumeUnmuted)
            fragmentManager?.let { dialog.show(it, "filter_action") }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.filter_timeline, menu)
    }

    private fun restoreVolume(isPreviousVolumeUnmuted: Boolean) {
        // switchVolumeContent is used as a toggle, so it is called only when the current state
        // differs from the saved one.
        if (PlayerViewAdapter.isVolumeUnmuted() != isPreviousVolumeUnmuted) PlayerViewAdapter.currentContentId?.let { PlayerViewAdapter.switchVolumeContent(it) }
    }

    override fun onCategorySelected(categoryContent: CategoryContent?) {
        selectedCategory = categoryContent
        displayCategoryInfo()
        // Order matters: players and list are cleared and the page is reset before the position is
        // cleared and the new category is fetched.
        releasePlayers()
        currentVideoPosition = null
        getVideos()
    }

    override fun onFilterDismissed(isPreviousVolumeUnmuted: Boolean) {
        restoreVolume(isPreviousVolumeUnmuted)
    }

    private fun displayCategoryInfo() {
        // Example: no category shows the featured string, and slug "rock" shows "Rock"; a category
        // with a null slug leaves the label unchanged.
        val nameFormatted = when(selectedCategory) {
            null -> resources.getString(R.string.featured)
            else -> selectedCategory?.slug?.capitalize()
        }
        nameFormatted?.let { listAdapter.setCategory(it) }
    }

    override fun onBackPressed(): Boolean {
        // Returns false while fullscreen is on, true otherwise.
        return !fullscreenEnabled
    }

    companion object {
        fun newInstance(): VideosFragment {
            return VideosFragment()
        }
    }
}
