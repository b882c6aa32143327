/*
 * Keeps podcast and livestream lists for observers, loading each in a coroutine bound to the view
 * model's lifetime. Livestreams are replaced on every load, while podcast pages are appended to
 * what is already held along with the latest pagination.
 */
package com.raltalin.lamusica.ui20.fragment.podcasts

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raltalin.lamusica.model20.LivestreamContent
import com.raltalin.lamusica.model20.Pagination
import com.raltalin.lamusica.model20.PodcastContent
import com.raltalin.lamusica.network20.v2.repository.LivestreamApiRepository
import com.raltalin.lamusica.network20.v2.repository.PodcastApiRepository
import kotlinx.coroutines.launch

class PodcastsViewModel: ViewModel() {
    private val podcastApiRepository: PodcastApiRepository = PodcastApiRepository()
    private val livestreamApiRepository: LivestreamApiRepository = LivestreamApiRepository()

    var podcastsList: MutableLiveData<ArrayList<PodcastContent>> = MutableLiveData()
    var livestreamsList: MutableLiveData<ArrayList<LivestreamContent>> = MutableLiveData()
    /**
     * All zeros until the first podcast page arrives.
     */
    var pagination: Pagination = Pagination(0, 0, 0, 0, 0)

    fun loadLivestreams(dmaId: String){
        viewModelScope.launch {
            val response = livestreamApiRepository.getCurrentLiveStreams(dmaId)
            // A null response still posts an empty list, so observers always get a value.
            response?.let {
                livestreamsList.value = it.items
            } ?: run {
                livestreamsList.value = arrayListOf()
            }
        }
    }

    fun loadAllPodcasts(page: Int) {
        viewModelScope.launch {
            val response = podcastApiRepository.getAllPodcasts(page)
            // A null response leaves both the list and pagination untouched.
            response?.let {
                pagination = it.pagination
                // Copies into a new list, so observers get a new value; for example, 20 held items
                // plus a 10-item page give 30.
                val oldList:ArrayList<PodcastContent> = ArrayList(podcastsList.value ?: listOf())
                oldList.addAll(it.items)
                podcastsList.value = oldList
            }
        }
    }
}
