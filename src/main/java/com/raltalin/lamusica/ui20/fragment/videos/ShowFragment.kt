/*
 * Shows one video show in full screen, with a collapsing header, favorite, share and podcast
 * actions, and a list of its episodes. The activity-scoped view models come from onCreate, so they
 * already exist when onViewCreated reads the show id and flags from the arguments, resets the
 * shared show state, requests the show and observes the show and videos LiveData. Full screen is
 * turned on in onCreate and onViewCreated, and turned off in onDestroyView and before opening a
 * podcast. Episode taps build a media extras bundle and pass playback to MainActivityV2.
 */
package com.raltalin.lamusica.ui20.fragment.videos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.analytics20.ShareType
import com.raltalin.lamusica.model20.Content
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.activity.MainActivityViewModel
import com.raltalin.lamusica.ui20.fragment.BaseNavigationFragment
import com.raltalin.lamusica.ui20.fragment.videos.adapter.ShowEpisodesAdapter
import com.raltalin.lamusica.ui20.fragment.videos.listener.OnDetailShowListener
import com.raltalin.lamusica.ui20.fragment.videos.listener.OnShowEpisodeListener
import com.raltalin.lamusica.util20.InjectorUtils
import com.raltalin.lamusica.util20.ShareUtil
import com.raltalin.lamusica.util20.SourceType
import kotlin.math.abs

/**
 * The fragment passes itself as the episode listener to the adapter and as the detail callback to
 * the show observer, and it handles the clicks of its own buttons.
 */
class ShowFragment : BaseNavigationFragment(), OnShowEpisodeListener, OnDetailShowListener, View.OnClickListener {

    /**
     * These keys are read in onViewCreated and again in onEpisodeClick.
     */
    companion object {
        const val ARG_SHOW_ID = "show_id"
        const val ARG_SHOW_SUBSCRIBED = "show_subscribed"
        const val ARG_SHOW_FAVORITED = "show_favorited"

        /**
         * Takes no parameters, so the caller must set an arguments bundle. With no bundle, the !!
         * on the favorited flag and on the show id throws a NullPointerException.
         */
        fun newInstance() = ShowFragment()
    }

    /**
     * This view model is scoped to the activity, so its show, videos and timestamp outlive this
     * fragment and are shared with other screens of the same activity.
     */
    private lateinit var videosSectionViewModel: VideosSectionViewModel
    private lateinit var mainActivityViewModel: MainActivityViewModel

    private lateinit var videosList: RecyclerView
    /**
     * Created again on each onViewCreated, so a rebuilt view starts with an empty episode list.
     */
    private var showEpisodesAdapter: ShowEpisodesAdapter? = null

    private lateinit var playVideoBtn: ImageView
    private lateinit var closeBtn: ImageView

    private lateinit var cBackBtn: ImageView
    private lateinit var cHeaderImage: ImageView
    private lateinit var cBannerImage: ImageView
    private lateinit var cFavorited: ImageView

    private lateinit var cFavoritedButton: LinearLayout
    private lateinit var cSharedButton: LinearLayout

    private lateinit var favoriteBtn: LinearLayout
    private lateinit var shareBtn: LinearLayout
    private lateinit var subsBtn: LinearLayout
    private lateinit var podcastBtn: LinearLayout

    private lateinit var shareIV: ImageView
    private lateinit var subsIV: ImageView
    private lateinit var favoriteIV: ImageView

    private lateinit var appBarLayout: AppBarLayout

    private lateinit var collapseLayout: ConstraintLayout

    // Overridden methods from Fragment
    // --------------------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the default factory with the activity as owner, so every fragment of the same
        // activity gets this same instance.
        videosSectionViewModel = ViewModelProvider(requireActivity()).get(VideosSectionViewModel::class.java)
        mainActivityViewModel = ViewModelProvider(
            requireActivity(),
            InjectorUtils.provideMainActivityViewModel(requireContext())
        ).get(MainActivityViewModel::class.java)
        // The activity is attached by onCreate, so the cast inside setFullscreen can succeed here.
        setFullscreen(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_show, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is rebuilt on return from the back stack without onCreate, so fullscreen is
        // applied again here after onDestroyView turned it off.
        setFullscreen(true)
        // A missing key yields false or "", but a missing bundle yields null for all three values.
        val isSubscribed = arguments?.getBoolean(ARG_SHOW_SUBSCRIBED, false)
        val isFavorited = arguments?.getBoolean(ARG_SHOW_FAVORITED, false)
        val showId = arguments?.getString(ARG_SHOW_ID, "")
        playVideoBtn = view.findViewById(R.id.play_video_btn)
        closeBtn = view.findViewById(R.id.close_btn)

        cBackBtn = view.findViewById(R.id.collapse_back_btn)
        cHeaderImage = view.findViewById(R.id.collapse_header_image)
        cBannerImage = view.findViewById(R.id.collapse_banner_image)
        cFavorited = view.findViewById(R.id.collapse_iv_favorited)

        cSharedButton = view.findViewById(R.id.collapse_share)
        cFavoritedButton = view.findViewById(R.id.collapse_favorited)

        shareBtn = view.findViewById(R.id.show_share)
        favoriteBtn = view.findViewById(R.id.show_favorited)
        subsBtn = view.findViewById(R.id.show_subscribed)
        podcastBtn = view.findViewById(R.id.show_podcast)

        val playBtn = view.findViewById<ImageView>(R.id.header_image)
        cBackBtn.setOnClickListener(this)
        closeBtn.setOnClickListener(this)
        cSharedButton.setOnClickListener(this)
        shareBtn.setOnClickListener(this)
        cFavoritedButton.setOnClickListener(this)
        favoriteBtn.setOnClickListener(this)
        subsBtn.setOnClickListener(this)

        appBarLayout = view.findViewById(R.id.appBarLayout)

        collapseLayout = view.findViewById(R.id.collapse_layout)

        videosList = view.findViewById(R.id.videos_list)
        shareIV = view.findViewById(R.id.iv_share)
        subsIV = view.findViewById(R.id.iv_subscription)
        favoriteIV = view.findViewById(R.id.iv_favorited)

        // The !! also smart-casts isFavorited to Boolean, so the next line uses it without a
        // check.
        cFavorited.setImageResource(if (isFavorited!!) R.drawable.ic_favorite_1 else R.drawable.ic_favorite_0)
        favoriteIV.setImageResource(if (isFavorited) R.drawable.ic_favorite_1 else R.drawable.ic_favorite_0)

        // Videos
        videosSectionViewModel.timestamp = ""
        // The shared view model still holds the previous show's data, so it is cleared before this
        // show is fetched. Otherwise the new observers would receive stale content first.
        videosSectionViewModel.clearShow()
        videosSectionViewModel.clearVideos()
        // When the id key is absent, an empty string is still requested.
        videosSectionViewModel.getShow(showId!!)

        // Bound to viewLifecycleOwner, so the observer is dropped at onDestroyView and attached
        // again when the view is rebuilt.
        videosSectionViewModel.show.observe(
            viewLifecycleOwner, onViewCreatedShowObserver(
                showId, callback = this, view, playBtn, videosSectionViewModel, isFavorited
            )
        )

        showEpisodesAdapter = ShowEpisodesAdapter(requireContext(), this)
        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        videosList.layoutManager = layoutManager
        videosList.adapter = showEpisodesAdapter

        // Each emitted list is appended rather than replacing the old one, so rows build up over
        // emissions. notifyDataSetChanged then rebinds every row.
        videosSectionViewModel.videos.observe(viewLifecycleOwner) {
            showEpisodesAdapter?.episodes?.addAll(it)
            showEpisodesAdapter?.notifyDataSetChanged()
        }

        // The listener gets the show id and the shared view model so it can load further episodes
        // of this show.
        videosList.addOnScrollListener(onViewCreatedScrollListener(videosSectionViewModel, showId))
        // verticalOffset is 0 when the bar is fully expanded and falls to -totalScrollRange when
        // it is fully collapsed. With a range of 600, an offset of -600 shows the collapsed
        // header, and -599 hides it.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
             val off = abs(verticalOffset)
             val tot = appBarLayout.totalScrollRange

            if (off == tot){
                collapseLayout.visibility = View.VISIBLE;
            }else{
                collapseLayout.visibility = View.GONE;
            }
        });
        // Force the bottom padding update when the fragment is first created
        // so that a user can see the fully-padded content
        val isMiniPlayerVisible = navigationViewModel.isMiniPlayerVisible.value!!
        updateListBottomPadding(isMiniPlayerVisible)
    }

    /**
     * Full screen is turned off first, so the bottom navigation and toolbar come back for the
     * podcast screen.
     */
    private fun gotoPodcast(show: Content) {
        setFullscreen(false)
        mainActivityViewModel.getSinglePodcast(requireActivity() as MainActivityV2, show.podcastId)
    }

    private fun onFavorite(showId: String, showTitle: String) {
        AnalyticsManager.eventPropertiesExtras.putString("temporalId", showId)
        AnalyticsManager.eventPropertiesExtras.putString("temporalTitle", showTitle)
        (activity as MainActivityV2).onFavorite(showId, "videos", onFavoriteCallback(activity as MainActivityV2, this))
    }

    /**
     * The slug is set before ShareUtil.onShare runs. The analytics extras are filled before
     * sendEvent so the share event carries this show's id and English title.
     */
    private fun onShare(show: Content) {
        ShareUtil.setAudioContentSlug(show.slug)
        ShareUtil.onShare(this, show.id, "podcast-show")
        AnalyticsManager.eventPropertiesExtras.putString("temporalId", show.id)
        AnalyticsManager.eventPropertiesExtras.putString("temporalTitle", show.title.en)
        AnalyticsManager.sendEvent(MixPanelEvent.GenericAction, "share", ShareType.podcastShare)

    }

    /**
     * Gets false from setFullscreen and the real mini-player state from onViewCreated. True gives
     * bottom_nav_menu_height padding and hides the activity's mini-player; false gives
     * design_bottom_navigation_height.
     */
    override fun updateListBottomPadding(isMiniPlayerVisible: Boolean) {
        // It's possible that this method will get triggered
        // before views are initialized or if the fragment is no longer added to an activity
        // So, only resize the list if it has been initialized and the fragment
        // is currently added to the activity
        if (isAdded && ::videosList.isInitialized) {
            // Hide the activity's mini-player while it is visible
            if (isMiniPlayerVisible)  (activity as MainActivityV2).showHideMiniPlayer(false)
            // Adjust the list's padding for the mini-player
            videosList.setPadding(
                0, 0, 0,
                if (isMiniPlayerVisible)
                    resources.getDimension(R.dimen.bottom_nav_menu_height).toInt()
                else
                    resources.getDimension(R.dimen.design_bottom_navigation_height).toInt()
            )
        }
    }

    /**
     * Restores the bottom navigation, the toolbar and non-fullscreen window flags when the view
     * goes away, including when it goes to the back stack.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        setFullscreen(false)
    }

    /**
     * True hides the bottom navigation and toolbar and sets FLAG_FULLSCREEN; false reverses each
     * step. Any exception, such as a failed cast when no MainActivityV2 is attached, is swallowed,
     * which can leave only the earlier steps applied.
     */
    private fun setFullscreen(enableFullscreen: Boolean) {
        try {
            (activity as MainActivityV2).showHideBottomNavigationView(if (enableFullscreen) View.GONE else View.VISIBLE)
            (activity as MainActivityV2).toolbar.visibility = if (enableFullscreen) View.GONE else View.VISIBLE
            if (enableFullscreen) {
                (activity as MainActivityV2).window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            } else {
                (activity as MainActivityV2).window.clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }
            // Runs in both modes. Before videosList is first assigned, the isInitialized guard
            // makes this call do nothing.
            updateListBottomPadding(false)
        } catch (e: Exception) {
        }
    }

    override fun onClick(v: View?) {
        // The views are compared by identity with the stored references, and both of these buttons
        // lead to the activity's back handling.
        if (v === closeBtn || v === cBackBtn) {
            activity?.onBackPressed()
        }
    }

    override fun onEpisodeClick(episode: Content) {
        val mediaId = episode.id
        val mediaType = episode.type

        // The show id from the arguments becomes the parent id, so playback knows which show the
        // episode belongs to.
        val parentId = arguments?.getString(ARG_SHOW_ID, "")
        val extras = Bundle().apply {
            putString("com.raltalin.lamusica.MEDIA_ID", mediaId)
            putString("com.raltalin.lamusica.MEDIA_TYPE", mediaType)
            putString("com.raltalin.lamusica.MEDIA_PARENT_ID", parentId)
            // Passed as not resumed, and the request is tagged as a VIDEO source for the
            // activity's player.
            putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
        }
        (requireActivity() as MainActivityV2).playFromMediaId(mediaId, extras, true, SourceType.VIDEO)
    }

    /**
     * Each call replaces the play button's previous listener, so the button plays whichever
     * episode was reported last.
     */
    override fun onSetMostRecentEpisode(episode: Content) {
        playVideoBtn.setOnClickListener { onEpisodeClick(episode) }
    }

    override fun onDetailShare(show: Content) {
        onShare(show)
    }

    /**
     * The shared analytics extras are filled before the activity's favorite call. The observer's
     * callback is wrapped by onDetailFavoritedCallback, with this fragment as context.
     */
    override fun onDetailFavorited(showId: String, showTitle: String, callback: (isFavorited: Boolean) -> Unit) {
        AnalyticsManager.eventPropertiesExtras.putString("temporalId", showId)
        AnalyticsManager.eventPropertiesExtras.putString("temporalTitle", showTitle)
        (activity as MainActivityV2).onFavorite(showId, "videos", onDetailFavoritedCallback(activity as MainActivityV2, this, callback))
    }

    /**
     * Passes the full show object, named showId here, on to gotoPodcast, which reads its
     * podcastId.
     */
    override fun onDetailPodcast(showId: Content) {
        gotoPodcast(showId)
    }


}
