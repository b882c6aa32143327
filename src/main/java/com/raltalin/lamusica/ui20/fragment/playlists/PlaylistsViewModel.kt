/*
 * Loads playlist categories and the playlists of one category through the repository, in
 * coroutines tied to the view model's lifetime, and publishes each result to LiveData for
 * observers; category loads also record the server's pagination.
 */
package com.raltalin.lamusica.ui20.fragment.playlists

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.raltalin.lamusica.model20.CategoryPlaylists
import com.raltalin.lamusica.model20.PlaylistContent
import com.raltalin.lamusica.network20.v2.repository.PlaylistApiRepository

import kotlinx.coroutines.launch

class PlaylistsViewModel : ViewModel() {

    val playlistApiRepository = PlaylistApiRepository()
    var playlistsCategoriesList = MutableLiveData<ArrayList<CategoryPlaylists>>()
    var playlistsItemsList = MutableLiveData<ArrayList<PlaylistContent>>()

    var selectedItem = 1
    /**
     * Defaults until the first category response arrives; loadPlaylistsCategories then overwrites
     * both from its pagination.
     */
    var totalPages = 2
    var currentPage = 1

    fun loadPlaylistsCategories(page: Int = 1) {
        viewModelScope.launch {
            // A null response keeps the previous page counters and list; otherwise the posted list
            // is replaced by this page's items, not appended.
            playlistApiRepository.getPlaylistsCategories(page)?.let { response ->
                totalPages = response.pagination.totalPages
                currentPage = response.pagination.currentPage
                playlistsCategoriesList.postValue(response.items)
            }
        }
    }

    fun loadPlaylistsItems(categoryId: String) {
        viewModelScope.launch {
            // A null response leaves the list unchanged and posts nothing. Only the first entry's
            // items are shown; an empty items list from the repository posts nothing.
            playlistApiRepository.getAllPlaylistOfCategory(categoryId)?.let { response ->
                response.items.firstOrNull()?.let { playlistsItemsList.postValue(it.items) }
            }
        }
    }

}
