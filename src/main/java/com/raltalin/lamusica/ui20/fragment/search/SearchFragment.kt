/*
 * Runs a live search from the action bar and lists the results. Each change to the query text
 * calls search. That call asks the activity-scoped SearchViewModel to load results and observes
 * its LiveData, which swaps in a new SearchResultsAdapter and hides the spinner.
 * onCreateOptionsMenu stores the search menu item, and onPrepareOptionsMenu then expands it, so
 * the field opens at once. Collapsing the search view first pops child fragments; when there are
 * none, it sends a back press to the activity. setRecentSearchesResults fills the list from a JSON
 * array of recent searches held in PersistentStorage.
 */
package com.raltalin.lamusica.ui20.fragment.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.SearchedContent
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.ActionBarUtil
import com.raltalin.lamusica.util20.PersistentStorage

import org.json.JSONArray
import org.json.JSONException

class SearchFragment : Fragment() {

    private lateinit var viewModel: SearchViewModel
    lateinit var progressBar: ProgressBar
    lateinit var resultsRecyclerView: RecyclerView
    var actionSearchMenuItem: MenuItem? = null

    companion object {
        fun newInstance() = SearchFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing requireActivity ties the view model to the activity. It outlives this fragment's
        // instances and is the same one other fragments of that activity get for this class.
        viewModel = ViewModelProvider(requireActivity()).get(SearchViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.search_fragment, container, false)

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL
        resultsRecyclerView = root.findViewById(R.id.results_list)
        resultsRecyclerView.layoutManager = layoutManager

        progressBar = root.findViewById(R.id.loading)

        // Enabling the options menu makes the system call onCreateOptionsMenu and
        // onPrepareOptionsMenu, which set up and expand the search field.
        setHasOptionsMenu(true)

        return root
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        ActionBarUtil.setActionBarHomeIcon(this, R.drawable.ic_back)
        ActionBarUtil.showHideActionBarCustomView(this, false)
        ActionBarUtil.setActionBarTitle(this, "")
        ActionBarUtil.displayHomeAsUpEnabled(this, true)

        // This depends on onCreateOptionsMenu having run first and assigned the item. Each prepare
        // pass expands the action view again.
        actionSearchMenuItem!!.expandActionView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.search_access, menu)

        actionSearchMenuItem = menu.findItem(R.id.action_search_access)
        // The cast needs the menu item's action view to be an AppCompat SearchView.
        val searchView = actionSearchMenuItem?.actionView as SearchView
        searchView.queryHint = getString(R.string.action_explore_search_hint)

        actionSearchMenuItem!!.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
                return true
            }

            override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
                // When child fragments are stacked, this clears the query, pops one entry and
                // returns false, so the search view stays expanded. With none, it asks the
                // activity to go back and returns true, so the view collapses.
                if (childFragmentManager.backStackEntryCount > 0) {
                    searchView.setQuery("", false)
                    searchView.clearFocus()
                    childFragmentManager.popBackStack()
                    return false
                }

                (requireActivity() as MainActivityV2).onBackPressed()
                return true
            }
        })

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // Every non-null change, including clearing the text to "", starts a search. A
                // null value is skipped.
                newText?.apply {
                    search(this)
                }
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves submit handling to the SearchView's default action.
                return false
            }
        })
    }

    fun setRecentSearchesResults() {
        val persistentStorage = PersistentStorage.getInstance(requireContext())
        // An empty stored value means nothing is saved yet; the list is then left unchanged.
        val previousSearchedContent = persistentStorage.getStringPreference("recent_searches", "")
        if (previousSearchedContent.isNotEmpty()) {
            val savedSearchesList: ArrayList<SearchedContent> = ArrayList<SearchedContent>()
            try {
                val jsonArray = JSONArray(previousSearchedContent)
                // For an empty array, 0..-1 is an empty range, so an empty adapter is set.
                for (index in 0..jsonArray.length() - 1) {
                    // Each element is turned back into a JSON string and mapped onto
                    // SearchedContent by Gson.
                    val searchedContent : SearchedContent = Gson().fromJson(jsonArray.getJSONObject(index).toString(), SearchedContent::class.java)
                    savedSearchesList.add(searchedContent)
                }

                // The adapter is replaced only after every element has been parsed.
                resultsRecyclerView.adapter = SearchResultsAdapter(requireContext(), savedSearchesList)
            } catch (e: JSONException) {
                // Malformed JSON is only logged, and the existing adapter stays in place.
                e.printStackTrace()
            }
        }
    }

    fun search(query: String) {
        progressBar.visibility = View.VISIBLE

        viewModel.loadSearchResults(query)
        // observe is called on every search, with the fragment as lifecycle owner. Each value
        // emitted replaces the adapter and hides the progress bar.
        viewModel.searchResultsList.observe(this) { results: ArrayList<SearchedContent>? ->
            resultsRecyclerView.adapter = SearchResultsAdapter(requireContext(), results!!)
            progressBar.visibility = View.GONE
        }
    }

}
