/*
 * Callbacks from a video timeline for info fading, taps, playback start and end by position,
 * volume, sharing, fullscreen, and favoriting with a Boolean result.
 */
package com.raltalin.lamusica.ui20.fragment.videos.listener

import android.view.View

interface OnTimelineClickListener {
    fun onFadeInfo(isFadeIn: Boolean)
    fun onTapVideo()
    fun onVideoStarted(position: Int)
    fun onVideoEnded(nextPosition: Int)
    fun onVolumeClick(contentId: String)
    fun onFavorite(callback: (Boolean) -> Unit)
    fun onShare(slug: String)
    fun onFullscreenClick(view: View, position: Int)
}
