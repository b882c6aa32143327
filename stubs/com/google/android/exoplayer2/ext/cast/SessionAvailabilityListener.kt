// Stand-in for ExoPlayer's cast extension listener (extension-cast is not served): told when a
// cast session starts or ends.
package com.google.android.exoplayer2.ext.cast

interface SessionAvailabilityListener {
    fun onCastSessionAvailable()

    fun onCastSessionUnavailable()
}
