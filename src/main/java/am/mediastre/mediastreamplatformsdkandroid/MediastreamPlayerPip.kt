/*
 * Builds picture-in-picture parameters for the given Activity with a fixed 16:9 aspect ratio. It
 * either enters PiP directly with them or returns them for the caller to apply. The mode-change
 * callback only logs the new state under TAGDEBUG.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.app.Activity
import android.app.PictureInPictureParams
import android.util.Log
import android.util.Rational

class MediastreamPlayerPip(private val activity: Activity) {
    var TAGDEBUG = "MP-Debug"
    fun enterPictureInPictureMode() {
        val rational = Rational(16, 9)
        val pipParams = PictureInPictureParams.Builder()
            .setAspectRatio(rational)
            .build()
        activity.enterPictureInPictureMode(pipParams)
    }

    /**
     * Builds the same 16:9 params as enterPictureInPictureMode but does not apply them to the
     * activity.
     */
    fun updatePipParams(): PictureInPictureParams {
        val rational = Rational(16, 9)
        return PictureInPictureParams.Builder()
            .setAspectRatio(rational)
            .build()
    }

    fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        if (isInPictureInPictureMode) {
            Log.d(TAGDEBUG, "onPictureInPictureModeChanged isInPictureInPictureMode: " + isInPictureInPictureMode)
        } else {
            Log.d(TAGDEBUG, "onPictureInPictureModeChanged isInPictureInPictureMode: " + isInPictureInPictureMode)
        }
    }
}
