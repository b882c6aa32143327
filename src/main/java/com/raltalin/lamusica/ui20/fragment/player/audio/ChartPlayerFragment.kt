package com.raltalin.lamusica.ui20.fragment.player.audio

import android.os.Bundle
import android.util.Log
import android.view.View

import com.raltalin.lamusica.util20.MediaNavigationUtil

/**
 * The player of the latest chart (MainActivityV2.showTop): the chart's tracks play as the playlist
 * they belong to, in the playlist player.
 */
class ChartPlayerFragment : PlaylistPlayerFragment() {
    companion object {
        fun newInstance() = ChartPlayerFragment()
        const val TAG = "ChartPlayerFragment"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainActivityViewModel.chart.observe(viewLifecycleOwner) { chart ->
            chart.tracks.firstOrNull()?.playlist?.id?.takeIf { it.isNotEmpty() }?.let { playlistId ->
                Log.d(TAG, "chart ${chart.id}: playlist $playlistId")
                val extras = Bundle().apply {
                    putString(MediaNavigationUtil.MEDIA_ID, playlistId)
                    putString(MediaNavigationUtil.MEDIA_TYPE, "playlist")
                    putBoolean(MediaNavigationUtil.MEDIA_RESUMED, false)
                }
                mainActivityViewModel.playFromMediaId(playlistId, extras)
            }
        }
    }
}
