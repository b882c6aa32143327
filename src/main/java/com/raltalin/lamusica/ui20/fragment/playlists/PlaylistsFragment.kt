/*
 * Shows a horizontal row of categories above a two-column grid of playlists for the chosen
 * category. The view model is scoped to the activity, so loaded data and the page counter outlive
 * this fragment's view, and categories are fetched only while none are held. Each categories
 * emission is appended to the row's adapter. A scroll listener asks for the next page near the
 * row's end, and each items emission swaps in a fresh grid adapter. The grid's bottom padding
 * follows the mini-player's visibility.
 */
package com.raltalin.lamusica.ui20.fragment.playlists

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.fragment.BaseNavigationFragment

class PlaylistsFragment : BaseNavigationFragment() {

    private lateinit var categoriesRecyclerView: RecyclerView
    private lateinit var playlistsRecyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    lateinit var viewModel: PlaylistsViewModel

    companion object {
        fun newInstance(): PlaylistsFragment = PlaylistsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.playlists_fragment, container, false)

        categoriesRecyclerView = view.findViewById(R.id.categories_row)
        categoriesRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        playlistsRecyclerView = view.findViewById(R.id.playlists_row)
        playlistsRecyclerView.layoutManager = GridLayoutManager(context, 2)

        progressBar = view.findViewById(R.id.loading)

        // Reads the current mini-player state once here; later changes reach this fragment through
        // the overridden updateListBottomPadding.
        updateListBottomPadding(navigationViewModel.isMiniPlayerVisible.value!!)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(PlaylistsViewModel::class.java)

        val adapter = PlaylistsCategoriesAdapter(requireContext(), viewModel, requireActivity().supportFragmentManager)

        // A held value means the data survived a view rebuild, so no spinner or new request is
        // needed.
        if (viewModel.playlistsCategoriesList.value == null) {
            progressBar.visibility = View.VISIBLE
            viewModel.loadPlaylistsCategories()
        }

        // Shared by the observer and the scroll listener: it blocks further page requests until
        // the next emission clears it.
        var isLoading = false

        categoriesRecyclerView.adapter = adapter
        viewModel.playlistsCategoriesList.observe(viewLifecycleOwner, Observer {
            it?.let {
                isLoading = false
                progressBar.visibility = View.GONE
                // Appends rather than replaces, because each emission carries one page; the
                // adapter is new with each view, so the first emission after observing fills it
                // from empty.
                adapter.playlistsCategories.addAll(it)
                adapter.notifyDataSetChanged()
            }
        })

        // Loads the next page of categories once the end of the row is reached
        categoriesRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                // Example: 4 visible children starting at position 16 of 20 gives 20 >= 20, so a
                // page is requested. The >= 0 check skips the -1 that findFirstVisibleItemPosition
                // returns when nothing is laid out.
                if (!isLoading && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                    isLoading = true
                    // The counter rises even past totalPages; in that case no request is sent, so
                    // isLoading stays true and paging stops.
                    viewModel.currentPage++
                    if (viewModel.currentPage <= viewModel.totalPages)
                        viewModel.loadPlaylistsCategories(viewModel.currentPage)
                }
            }
        })

        viewModel.playlistsItemsList.observe(viewLifecycleOwner, Observer {
            // A new adapter per emission replaces the whole grid rather than merging the new
            // items.
            it?.let { playlistsContent ->
                playlistsRecyclerView.adapter = PlaylistsItemsAdapter(requireContext(), playlistsContent)
            }
        })
    }

    override fun updateListBottomPadding(isMiniPlayerVisible: Boolean) {
        // The guard lets the base class call this before onCreateView has set the grid, or after
        // detach, without touching an uninitialised field or resources.
        if (isAdded && ::playlistsRecyclerView.isInitialized)
            playlistsRecyclerView.setPadding(
                0,
                0,
                0,
                (if (isMiniPlayerVisible) resources.getDimension(R.dimen.bottom_nav_menu_height) else resources.getDimension(R.dimen.design_bottom_navigation_height)).toInt()
            )
    }
}
