/*
 * Callbacks for choosing an episode and for reporting which episode is most recent.
 */
package com.raltalin.lamusica.ui20.fragment.videos.listener

import com.raltalin.lamusica.model20.Content

interface OnShowEpisodeListener {
    fun onEpisodeClick(episode: Content)
    fun onSetMostRecentEpisode(episode: Content)
}
