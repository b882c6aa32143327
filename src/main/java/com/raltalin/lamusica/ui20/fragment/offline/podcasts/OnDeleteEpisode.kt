/*
 * Callback for removing the episode at a given list position.
 */
package com.raltalin.lamusica.ui20.fragment.offline.podcasts

interface OnDeleteEpisode {
    fun deleteEpisode(position: Int)
}
