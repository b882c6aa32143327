package com.raltalin.lamusica.ui20.fragment.player.video

/**
 * Private to this file, so it does not clash with subclass tags.
 */
private const val TAG = "VideoPlayerFragment"
