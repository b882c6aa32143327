/*
 * Keeps a paged list of video content for a videos screen and publishes it through LiveData, along
 * with an ad companion and video categories. Each fetch method raises the shared page counter,
 * requests that page from the repository in a coroutine, and then replaces the counter with the
 * server's pagination. It appends the new items to one backing list and sets that list on list.
 * getMomentsVideos and getVideos share currentPage and the backing list, so resetPage is needed
 * before a fresh listing starts at page 1.
 */
package com.raltalin.lamusica.ui20.fragment.videos

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.raltalin.lamusica.model20.CategoryContent
import com.raltalin.lamusica.model20.Content
import com.raltalin.lamusica.model20.VideoAdCompanion
import com.raltalin.lamusica.model20.VideoCategories
import com.raltalin.lamusica.model20.VideoContent
import com.raltalin.lamusica.model20.VideoFile
import com.raltalin.lamusica.model20.VideoFileObject
import com.raltalin.lamusica.network20.v2.repository.VideoApiRepository
import kotlinx.coroutines.launch

class VideosViewModel : ViewModel() {
    private var videos = ArrayList<Content>()
    private val videoApiRepository = VideoApiRepository()
    /**
     * After each fetch, its value is the backing videos list itself, so setting it again tells
     * observers about the appended items.
     */
    var list = MutableLiveData<ArrayList<Content>>()
    var videoAdCompanion = MutableLiveData<VideoAdCompanion>()
    var momentVideoId = ""
    var categoriesList = MutableLiveData<ArrayList<CategoryContent>>()

    private var currentPage = 0
    private var totalPage = 1

    companion object {
        const val DEFAULT_PAGE_SIZE = 10
        const val DEFAULT_PAGE_HALF_SIZE = DEFAULT_PAGE_SIZE/2
    }

    /**
     * Returns null only while list has no value; an index outside the list throws instead of
     * returning null.
     */
    fun getContentIdByIndex(index: Int): String? {
        return list.value?.get(index)?.id
    }

    fun getContentByIndex(index: Int): Content? {
        return list.value?.get(index)
    }

    /**
     * True only for the last position, e.g. size 10 and index 9; with no list value, null never
     * equals index, so it returns false.
     */
    fun shouldFetchContent(index: Int): Boolean{
        return list.value?.size?.minus(1) == index
    }

    fun resetPage() {
        currentPage = 0
        videos.clear()
    }

    fun getMomentsVideos() {
        // The counter is raised before the coroutine starts, so the first call after resetPage
        // asks for page 1; a missing pagination then sets it back to 1.
        currentPage++
        viewModelScope.launch {
            val response = videoApiRepository.getMoments(DEFAULT_PAGE_SIZE, currentPage)
            currentPage = response?.pagination?.currentPage ?: 1
            totalPage = response?.pagination?.totalPages ?: 1
            Log.d("NetworkTrack", "currentPage: $currentPage")
            val localVideos = response?.items ?: ArrayList()
            videos.addAll(localVideos)
            // On the first page, move the selected moment video to the front
            if (currentPage == 1 && momentVideoId.isNotEmpty())
                // sortedBy on a Boolean puts false first and keeps order otherwise, so the
                // matching id leads and the rest stay in place; later pages append to this new
                // copy.
                videos = ArrayList(videos.sortedBy { it.id != momentVideoId })
            list.value = videos
        }
    }

    fun getVideos(momentVideoId: String?) {

        currentPage++

        viewModelScope.launch {

            // The moment video id is only sent with the first page
            val responseVideos = videoApiRepository.getMomentVideos(
                if (currentPage == 1) momentVideoId else "", DEFAULT_PAGE_SIZE, currentPage)
            currentPage = responseVideos?.pagination?.currentPage ?: 1
            totalPage = responseVideos?.pagination?.totalPages ?: 1
            // The moment videos come as VideoContent; Gson reads each again as the list's Content.
            responseVideos?.items?.let { items ->
                val gson = Gson()
                // The JSON round trip copies fields that match by name, and fields that Content
                // lacks are dropped.
                videos.addAll(items.map { gson.fromJson(gson.toJson(it), Content::class.java) })
            }
            list.value = videos

        }
    }

    fun getVideoAdCompanion(dma: String) {
        viewModelScope.launch {
            val videoCompanion = videoApiRepository.getVideoAdCompanion(dma)
            // Only the first item is used, and only if the response succeeded and that item is
            // enabled; otherwise the previous value stays.
            if (videoCompanion?.success == true && videoCompanion.items.isNotEmpty() && videoCompanion.items[0].enabled)
                this@VideosViewModel.videoAdCompanion.value = videoCompanion.items[0]
        }
    }

    // Inserts ad placeholders after the first half page and after the full page
    private fun injectAds(items: ArrayList<VideoContent>):ArrayList<VideoContent> {
        if (items.isEmpty()) return items
        if (items.size >= DEFAULT_PAGE_HALF_SIZE)
            items.add(DEFAULT_PAGE_HALF_SIZE + 1,
                VideoContent(VideoFile(VideoFileObject(""), VideoFileObject("")),
                VideoCategories(), shouldRequestAd = true)
            )
        // This check uses the size after the first insert, so 10 items become 11 and the second
        // placeholder lands at index 11, the end.
        if (items.size >= DEFAULT_PAGE_SIZE)
            items.add(DEFAULT_PAGE_SIZE + 1,
                VideoContent(VideoFile(VideoFileObject(""), VideoFileObject("")),
                    VideoCategories(), shouldRequestAd = true)
            )
        return items
    }

    fun getVideosCategories() {

        viewModelScope.launch {
            val categoriesResponse = videoApiRepository.getCategories()

            categoriesResponse?.apply {
                // postValue hands the categories to the main thread later, and nothing is posted
                // when the response is null.
                categoriesList.postValue(items )
            }

        }
    }
}
