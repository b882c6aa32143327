/*
 * A single callback that reports the mute state as a Boolean.
 */
package com.raltalin.lamusica.ui20.fragment.videos.listener

interface VolumeStateCallback {
    fun onVolumeChanged(mute: Boolean)
}
