/*
 * Sends a favorite change with the activity's cached id token and puts the returned list into the
 * shared favorites LiveData. It then reports the content's favorite state, checked after that
 * replacement, to the callback and to analytics.
 */
package com.raltalin.lamusica.ui20.activity

import com.raltalin.lamusica.model20.UserFavoriteAction
import com.raltalin.lamusica.util20.favorites.FavoriteCallback
import com.raltalin.lamusica.util20.favorites.FavoritesManager

suspend fun FavoritesManager.updateUserFavoritesAndNotify(
    mainActivity: MainActivityV2,
    action: UserFavoriteAction,
    callback: FavoriteCallback
) {
    val response =
        authRepository.updateUserFavorites(mainActivity.getIdToken(), action)
    // A null response leaves the favorites as they are and calls back nothing.
    response?.let {
        mainActivity.mainActivityViewModel.favorites.value = it.data
        val isFavorite = isFavorite(action.contentId)
        callback.onComplete(isFavorite)
        sendAnalyticsEvent(isFavorite, action)
    }
}
