/*
 * Callbacks for show detail actions; favoriting returns its Boolean outcome through the passed
 * callback.
 */
package com.raltalin.lamusica.ui20.fragment.videos.listener

import com.raltalin.lamusica.model20.Content

interface OnDetailShowListener {
    fun onDetailPodcast(show: Content)
    fun onDetailShare(show: Content)
    fun onDetailFavorited(showId: String, showTitle: String, callback: (Boolean) -> Unit)
}
