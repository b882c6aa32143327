/*
 * Sets the episode dialog's favorite icon to the active or inactive drawable once a favorite check
 * or toggle completes; failures change nothing.
 */
package com.raltalin.lamusica.ui20.fragment.podcasts.podcast.episode

import com.raltalin.lamusica.R
import com.raltalin.lamusica.util20.favorites.FavoriteCallback

class EpisodeFavoriteCallback(private val fragment: EpisodeDetailDialogFragment): FavoriteCallback {

    override fun onComplete(isFavorite: Boolean) {

        fragment.episodeFavorited.setImageResource(if (isFavorite) R.drawable.ic_favorite_active else R.drawable.ic_favorite)
    }

    override fun onFailure() {}
}
