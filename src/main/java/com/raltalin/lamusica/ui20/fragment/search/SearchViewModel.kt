/*
 * Runs searches for the search screen and publishes the results as LiveData. Each query cancels
 * the search still running, clears the list at once, and fills it with the repository's items only
 * if the result is non-null, successful and still current.
 */
package com.raltalin.lamusica.ui20.fragment.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.model20.SearchedContent
import com.raltalin.lamusica.network20.v2.repository.SearchRepository

import java.util.ArrayList

import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SearchViewModel : ViewModel() {

    private val searchRepository = SearchRepository()
    var searchResultsList: MutableLiveData<ArrayList<SearchedContent>> = MutableLiveData()
    /**
     * Kept so that a newer query can cancel an older one that has not finished.
     */
    private var searchJob: Job? = null

    fun loadSearchResults(query: String) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // The list is cleared before searching, so an empty query ends with an empty list.
            searchResultsList.value = ArrayList()
            if (query.isNotEmpty()) {
                val result = searchRepository.search(query)
                // The isActive check keeps a cancelled search from overwriting newer results.
                if (result != null && result.success && isActive) {
                    searchResultsList.value = result.items
                    // Saves the query among the shared analytics properties, only for successful
                    // searches.
                    AnalyticsManager.eventPropertiesExtras.putString("query", query)
                }
            }
        }
    }


}
