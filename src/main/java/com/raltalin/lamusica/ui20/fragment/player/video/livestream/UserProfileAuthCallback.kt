/*
 * Handles the authentication dialog's result: completion enables sensor-driven rotation and passes
 * the profile to the fragment, while failure does nothing.
 */
package com.raltalin.lamusica.ui20.fragment.player.video.livestream

import com.raltalin.lamusica.model20.UserProfile
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.dialog.auth.UserAuthCallback

/**
 * Handles a completed user authentication and updates fragment with the profile.
 */
class UserProfileAuthCallback(
    private val activity: MainActivityV2,
    private val fragment: LivestreamChatPlayerFragment
) : UserAuthCallback {

    override fun onFailure() {
    }

    override fun onComplete(userProfile: UserProfile) {
        // Runs the interface's own onComplete before this class's steps.
        super.onComplete(userProfile)
        // Rotation is unlocked before the fragment receives the profile.
        activity.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        fragment.setUserProfile(userProfile)
    }
}
