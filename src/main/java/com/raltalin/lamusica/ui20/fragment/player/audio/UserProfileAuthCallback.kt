/*
 * Reacts to a finished sign-in by restoring full-sensor rotation and passing the new profile to
 * the fragment; failures are ignored.
 */
package com.raltalin.lamusica.ui20.fragment.player.audio

import android.content.pm.ActivityInfo

import com.raltalin.lamusica.model20.UserProfile
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.dialog.auth.UserAuthCallback

/**
 * Handles the result of the user authentication dialog.
 *
 */
class UserProfileAuthCallback(
    private val activity: MainActivityV2,
    private val fragment: StationChatPlayerFragment
) : UserAuthCallback {
    override fun onFailure() {
    }

    /**
     * The interface's default onComplete runs first, then orientation is reset before the profile
     * is set.
     */
    override fun onComplete(userProfile: UserProfile) {
        super.onComplete(userProfile)
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        fragment.setUserProfile(userProfile)
    }
}
