/*
 * Loads a podcast's episodes page by page from PodcastApiRepository and publishes the growing list
 * through the podcastEpisodes LiveData. getEpisodes launches each request on the main dispatcher
 * and passes the server's pagination timestamp back in on the next call. Each successful page goes
 * to setEpisodes, which replaces or extends the list and keeps the latest pagination. When a
 * searched episode id is given, the view model keeps requesting the following pages until that id
 * appears or the last page is passed. It then reports the episode's position across all pages to
 * MediaNavigationUtil and to the caller's listener; a connection error only shows a toast.
 */
package com.raltalin.lamusica.ui20.fragment.podcasts.podcast

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.Pagination
import com.raltalin.lamusica.model20.PodcastEpisodeV2
import com.raltalin.lamusica.model20.PodcastSuccessResponse
import com.raltalin.lamusica.model20.PodcastsResponse
import com.raltalin.lamusica.network20.v2.repository.PodcastApiRepository
import com.raltalin.lamusica.util20.MediaNavigationUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SinglePodcastViewModel : ViewModel() {

    private val podcastApiRepository = PodcastApiRepository()

    /**
     * Holds every page loaded so far, in order: page 1 replaces the list and later pages are
     * appended to it.
     */
    var podcastEpisodes = MutableLiveData<ArrayList<PodcastEpisodeV2>>()
    /**
     * Pagination of the most recent successful response, zeroed until the first page arrives.
     */
    var pagination: Pagination = Pagination(0, 0, 0, 0, 0)
    /**
     * Token echoed back to the repository on each request; a response without one resets it to
     * empty.
     */
    var timestamp = ""

    /**
     * Results arrive asynchronously on the main thread, and a null response does nothing. With a
     * non-empty searchedId the method calls itself page by page, so one call can load several
     * pages into the list before it stops.
     */
    fun getEpisodes(context: Context, podcastId: String, searchedId: String, page: Int, onPaginationListener: OnPaginationListener) {
        val coroutineScope = CoroutineScope(Dispatchers.Main)
        coroutineScope.launch {
            val podcastEpisodesResponse: PodcastsResponse? = podcastApiRepository.getEpisodes(
                podcastId,
                page,
                timestamp
            )
            if (podcastEpisodesResponse != null) {
                when (podcastEpisodesResponse) {
                    is PodcastsResponse.Success -> {
                        timestamp = podcastEpisodesResponse.data.pagination.timestamp ?: ""
                        var previousItems = podcastEpisodesResponse.data.items
                        // Must run before the index calculation below, because that calculation
                        // reads pagination.count from this same response. Passing page == 1 as
                        // overwrite makes a search from the first page start a fresh list.
                        setEpisodes(podcastEpisodesResponse.data, page == 1)
                        if (searchedId != "") {
                            var index = 0
                            for (item in previousItems) {
                                if (item.id == searchedId) {
                                    Log.d("PodcastPlayer", "$searchedId was found!!")
                                    // Position across all loaded pages, not just the current one
                                    val indexPosition =
                                        index + ((podcastEpisodesResponse.data.pagination.currentPage * pagination.count) - pagination.count)

                                    // With currentPage 3 and count 20, a match at index 5 gives 5
                                    // + (3 * 20 - 20) = 45.
                                    MediaNavigationUtil.setIndexPosition(indexPosition)
                                    onPaginationListener.onScrollTo(indexPosition)
                                    // Ends the search, so no further pages are requested once the
                                    // id is found.
                                    return@launch
                                }
                                index++
                            }
                            // The id was not on this page, so the next page is requested and
                            // appended; the search stops without any message once totalPages is
                            // passed.
                            val newPageNumber = page + 1
                            if (newPageNumber <= podcastEpisodesResponse.data.pagination.totalPages) {
                                Log.d("PodcastPlayer", "Search in the next page: $newPageNumber")
                                getEpisodes(context, podcastId, searchedId, newPageNumber, onPaginationListener)
                            }
                        }
                    }
                    is PodcastsResponse.Error -> Toast.makeText(
                        context,
                        context.resources.getString(R.string.content_connection_error),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * A null response is ignored. addAll only changes the list in place, so the value is assigned
     * again afterwards to make LiveData notify its observers.
     */
    private fun setEpisodes(episodesResponse: PodcastSuccessResponse?, overwrite: Boolean) {
        if (episodesResponse != null) {
            MediaNavigationUtil.setPodcastTotalEpisodes(episodesResponse.pagination.total)
            pagination = episodesResponse.pagination
            if (podcastEpisodes.value != null && !overwrite) {
                podcastEpisodes.value?.addAll(episodesResponse.items)
                podcastEpisodes.value = podcastEpisodes.value
            } else {
                podcastEpisodes.value = episodesResponse.items
            }
            Log.d("PodcastPlayer", "podcastEpisodes size: ${podcastEpisodes.value?.size}")
        }
    }
}
