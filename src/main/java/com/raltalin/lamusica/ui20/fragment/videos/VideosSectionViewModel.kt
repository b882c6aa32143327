/*
 * Loads sections, a single show and pages of show episodes from VideoApiRepository on the IO
 * dispatcher, and exposes each result as LiveData. Results arrive through postValue because they
 * come from a background thread. A null response leaves the previous value in place.
 */
package com.raltalin.lamusica.ui20.fragment.videos

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raltalin.lamusica.model20.Content
import com.raltalin.lamusica.model20.SectionRow
import com.raltalin.lamusica.network20.v2.repository.VideoApiRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideosSectionViewModel : ViewModel() {
    private val videoApiRepository = VideoApiRepository()

    private val _sections = MutableLiveData<ArrayList<SectionRow>>()
    val sections: LiveData<ArrayList<SectionRow>> get() = _sections

    private val _show = MutableLiveData<Content>()
    val show: MutableLiveData<Content> get() = _show

    private val _videos= MutableLiveData<ArrayList<Content>>()
    val videos: LiveData<ArrayList<Content>> get() = _videos

    /**
     * This is a paging cursor. Each getShowVideos call sends it and then stores the next cursor
     * and hasMore.
     */
    var timestamp = ""
    var hasMore = true

    fun getShow(showId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val response = videoApiRepository.getShow(showId) ?: return@launch
            // Keeps only the first returned item, and an empty list posts nothing.
            response.items.firstOrNull()?.let { _show.postValue(it) }
        }
    }

    fun getSections() {
        viewModelScope.launch(Dispatchers.IO) {
            val response = videoApiRepository.getSections() ?: return@launch
            response.items.firstOrNull()?.run {
                _sections.postValue(rows)
            }
        }
    }

    fun getShowVideos(showId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val response = videoApiRepository.getShowEpisodes(showId, timestamp) ?: return@launch
            timestamp = response.pagination.timestamp
            hasMore = response.pagination.hasMore
            // Replaces the previous page instead of appending to it.
            _videos.postValue(response.items)
        }
    }

    fun clearShow() {
        // Uses setValue, so this must be called on the main thread.
        _show.value = null
    }

    fun clearVideos() {
        _videos.value = arrayListOf()
    }
}
