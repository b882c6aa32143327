/*
 * Shows a podcasts screen with a horizontal row of live streams above a two-column grid of
 * podcasts, both fed through LiveData by a PodcastsViewModel scoped to the activity. onCreateView
 * builds the views and adapters. onActivityCreated then requests data, registers observers that
 * push each emitted list into an adapter, and adds a scroll listener that asks for the next page
 * when the grid's last item is fully visible. currentPage and isLoading are shared between that
 * listener and the podcasts observer, so a new page is only requested after the previous one has
 * arrived. Once the final page is reached, the fragment scrolls its NestedScrollView to the
 * podcast whose id was passed to newInstance.
 */
package com.raltalin.lamusica.ui20.fragment.podcasts

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.raltalin.lamusica.R
import com.raltalin.lamusica.adapter20.LiveNowAdapter
import com.raltalin.lamusica.ui20.fragment.BaseNavigationFragment
import com.raltalin.lamusica.util20.SourceType
import com.raltalin.lamusica.util20.UserPropertiesUtil

class PodcastsFragment : BaseNavigationFragment() {

    companion object {
        private const val SCROLLABLE_PARAM_ID = "ScrollableParam"
        /**
         * A null id is stored as an empty string, so fragments built here always carry the
         * argument, and getScrollableParamId only throws for a fragment created some other way.
         */
        fun newInstance(scrollableParamId: String?): PodcastsFragment {
            val args = bundleOf(SCROLLABLE_PARAM_ID to scrollableParamId.orEmpty())
            return PodcastsFragment().apply { arguments = args }
        }
    }

    private fun getScrollableParamId(): String =
        requireArguments().getString(SCROLLABLE_PARAM_ID)
            ?: throw IllegalArgumentException("Argument $SCROLLABLE_PARAM_ID required")

    private lateinit var viewModel: PodcastsViewModel
    lateinit var progressBar: ProgressBar
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * Last page requested from the view model; it starts at 1 because onActivityCreated always
     * loads page 1 first, and the scroll listener only requests later pages.
     */
    private var currentPage = 1
    lateinit var nestedRecyclerView: NestedScrollView
    lateinit var livestreamsRecyclerView: RecyclerView
    private var liveNowAdapter: LiveNowAdapter? = null
    lateinit var podcastsRecyclerView: RecyclerView
    lateinit var podcastsItemsAdapter: PodcastsItemsAdapter

    /**
     * Set to true when the scroll listener requests a page, and cleared when the podcasts observer
     * receives a non-null list, so repeated onScrolled calls cannot request the same page again.
     */
    private var isLoading = false
    lateinit var frameAnimation: AnimationDrawable

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.podcasts_fragment, container, false)


        // Find the swipe refresh layout
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh)

        liveNowAdapter = LiveNowAdapter(requireContext(), SourceType.PODCAST)
        nestedRecyclerView = view.findViewById(R.id.nested_scroll_view)

        livestreamsRecyclerView = view.findViewById(R.id.livestreams_row)
        livestreamsRecyclerView.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        livestreamsRecyclerView.adapter = liveNowAdapter

        podcastsRecyclerView = view.findViewById(R.id.podcasts_row)
        podcastsRecyclerView.layoutManager = GridLayoutManager(context, 2)
        progressBar = view.findViewById(R.id.loading)
        podcastsItemsAdapter = PodcastsItemsAdapter(requireContext())
        podcastsRecyclerView.adapter = podcastsItemsAdapter

        // Applies the bottom padding for the current mini player state straight away; the value is
        // read with !!, so the LiveData must already hold a value at this point.
        updateListBottomPadding(navigationViewModel.isMiniPlayerVisible.value!!)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to the activity, so the loaded lists outlive this fragment's view and are still
        // there when the view is recreated.
        viewModel =
            ViewModelProvider(requireActivity()).get(PodcastsViewModel::class.java)
        val dma = UserPropertiesUtil.userDMAId(requireContext())

        // Pull-to-refresh reloads only the live streams and leaves the podcasts grid as it is; the
        // livestreams observer clears the spinner.
        swipeRefreshLayout.setOnRefreshListener {
            // Call the method to reload data
            viewModel.loadLivestreams(dma)
        }

        viewModel.loadLivestreams(dma)

        // Every emission, even a null one, stops the refresh spinner, but only a non-null list
        // replaces the adapter's data.
        viewModel.livestreamsList.observe(viewLifecycleOwner) { livestreams ->
            swipeRefreshLayout.isRefreshing = false
            if (livestreams != null) {
                liveNowAdapter?.apply {
                    this.livestreams = livestreams
                    notifyDataSetChanged()
                }
            }
        }

        // A null list means nothing has been loaded yet, so the progress bar is shown; otherwise a
        // list kept from an earlier view is replaced with an empty one before page 1 is fetched
        // again.
        if (viewModel.podcastsList.value == null) {
            progressBar.visibility = View.VISIBLE
            viewModel.loadAllPodcasts(1)
        } else {
            // If the list already has a value, empty it
            // and then load the first page again
            viewModel.podcastsList.value = arrayListOf()
            viewModel.loadAllPodcasts(1)
        }

        // Hides the progress bar on any emission, and clears isLoading once a list arrives, which
        // lets the scroll listener request pages again.
        viewModel.podcastsList.observe(viewLifecycleOwner) { podcasts ->
            progressBar.visibility = View.GONE // Hide progress bar once data arrives
            if (podcasts != null) {
                podcastsItemsAdapter.podcasts = podcasts
                podcastsItemsAdapter.notifyDataSetChanged()
                isLoading = false
            }
        }

        // GridLayoutManager extends LinearLayoutManager, so the cast below works for this grid.
        // For example, with totalPages 3 and currentPage 1, scrolling until the last item is fully
        // visible raises currentPage to 2 and requests page 2; once currentPage is 3, no further
        // request is made.
        podcastsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Gets the total number of pages
                val totalPages = viewModel.pagination.totalPages
                // Gets the layout manager
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                if (!isLoading && layoutManager != null) {
                    // Gets the last completely visible item position
                    val lastVisibleItemPosition =
                        layoutManager.findLastCompletelyVisibleItemPosition()
                    // Checks if the last visible item is the last item in the list
                    if (lastVisibleItemPosition == viewModel.podcastsList.value!!.size - 1) {
                        // Checks if there are more pages to load
                        if (currentPage < totalPages) {
                            // Increments the current page
                            currentPage++
                            progressBar.visibility = View.VISIBLE
                            viewModel.loadAllPodcasts(currentPage)
                            isLoading = true
                        }
                    }
                }
            }
        })
        // The scroll-to-target runs each time the podcast list emits, and only if currentPage
        // equals totalPages.
        viewModel.podcastsList.observe(viewLifecycleOwner) { currentPodcasts ->
        if (currentPage == viewModel.pagination.totalPages) {
            // Find the index of the first podcast with the target ID
            val targetIndex =
                currentPodcasts?.indexOfFirst { podcast -> podcast.id == getScrollableParamId() } ?: -1
            // The 500 ms delay gives the grid time to lay out the newly bound items before a child
            // view is looked up. getChildAt reads the recycler's child views by index and returns
            // null when no child exists there, in which case nothing scrolls.
            if (targetIndex != -1) {
                Handler(
                    Looper.getMainLooper()
                ).postDelayed({
                    // The child's y is relative to the recycler, so adding the recycler's own y
                    // gives the vertical offset passed to smoothScrollTo.
                    podcastsRecyclerView.getChildAt(targetIndex)?.let { viewAtPosition ->
                        val scrollPosition = podcastsRecyclerView.y + viewAtPosition.y
                        nestedRecyclerView.smoothScrollTo(0, scrollPosition.toInt())
                    }

                }, 500)
            }
        }
        }
    }

    /**
     * The bottom padding uses a different dimension depending on whether the mini player is
     * visible. The guard makes the call do nothing before onCreateView has set the recycler, or
     * while the fragment is not added.
     */
    override fun updateListBottomPadding(isMiniPlayerVisible: Boolean) {
        if (isAdded && this::podcastsRecyclerView.isInitialized) {
            podcastsRecyclerView.setPadding(
                0,
                0,
                0,
                (if (isMiniPlayerVisible) resources.getDimension(R.dimen.bottom_nav_menu_height) else resources.getDimension(
                    R.dimen.design_bottom_navigation_height
                )).toInt()
            )
        }
    }
}
