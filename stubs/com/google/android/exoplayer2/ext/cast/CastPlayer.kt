// Stand-in for ExoPlayer's cast extension player (extension-cast is not served): a player for a
// cast device that is never there. No cast session is ever available, so it offers no commands,
// ignores what it is asked to play and never calls its session availability listener.
package com.google.android.exoplayer2.ext.cast

import android.os.Looper
import com.google.android.exoplayer2.SimpleBasePlayer
import com.google.android.gms.cast.framework.CastContext

class CastPlayer(castContext: CastContext) : SimpleBasePlayer(Looper.getMainLooper()) {

    val isCastSessionAvailable: Boolean
        get() = false

    fun setSessionAvailabilityListener(listener: SessionAvailabilityListener?) {}

    override fun getState(): State = State.Builder().build()
}
