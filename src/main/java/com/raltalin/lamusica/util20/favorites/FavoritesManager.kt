/*
 * Toggles content in the user's favorites through AuthRepository and keeps the server's returned
 * list in a LiveData. onFavorite picks "add" or "remove" from the cached list. updateUserFavorites
 * sends that action on a main-thread coroutine, replaces the cache with the response, recomputes
 * membership and notifies the callback. isFavorite reads only that cached list, so it reports
 * false while no list is held.
 */
package com.raltalin.lamusica.util20.favorites

import androidx.lifecycle.MutableLiveData
import com.raltalin.lamusica.model20.Favorites
import com.raltalin.lamusica.model20.UserFavoriteAction
import com.raltalin.lamusica.network20.v2.repository.AuthRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FavoritesManager(private val idToken: String) {

    companion object {
        const val stations = "stations"
        const val playlists = "playlists"
        const val videos = "videos"
        const val podcasts = "podcasts"
        const val podcastsEpisode = "podcasts-episode"
    }

    val authRepository = AuthRepository()

    var favorites = MutableLiveData<ArrayList<Favorites>>()

    /**
     * Linear scan by id over the cached list; a null list means not favorite.
     */
    fun isFavorite(id: String): Boolean {
        if (favorites.value != null) for (item in favorites.value!!.indices) {
            if (id == favorites.value!![item].id) return true
        }
        return false
    }

    /**
     * For example, an id already in the cached list sends "remove", and any other id sends "add".
     */
    fun onFavorite(id: String, collection: String, favoriteCallback: FavoriteCallback) {
        val state = if (isFavorite(id)) {
            "remove"
        } else {
            "add"
        }
        updateUserFavorites(UserFavoriteAction(id, collection, state), favoriteCallback)
    }

    private fun updateUserFavorites(favoriteAction: UserFavoriteAction, callback: FavoriteCallback) {
        CoroutineScope(Dispatchers.Main).launch {
            val response = authRepository.updateUserFavorites(idToken, favoriteAction)
            // A null response leaves the list unchanged and calls no callback.
            response?.let {
                favorites.value = response.data
                // Membership is read from the server's returned list, not assumed from the
                // requested state.
                val isFavorite = isFavorite(favoriteAction.contentId)
                callback.onComplete(isFavorite)
                sendAnalyticsEvent(isFavorite, favoriteAction)
            }
        }
    }

    fun sendAnalyticsEvent(isFavorite: Boolean, favoriteAction: UserFavoriteAction) {
        when (favoriteAction.collectionType) {
            stations -> {}
            playlists -> {}
            videos -> {}
            podcasts -> {}
            podcastsEpisode -> {}
        }
    }

}
