/*
 * Handles the outcome of a like or dislike request for one track, toggling its button in the
 * player fragment on completion or showing a short toast on failure.
 */
package com.raltalin.lamusica.ui20.fragment.player.audio

import android.widget.Toast
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.feedback.FeedbackCallback

class FirstLikeDislikeCallback(
    private val fragment: AudioPlayerFragment,
    private val trackId: String,
    private val activity: MainActivityV2
) : FeedbackCallback {

    override fun onComplete(isSuccessful: Boolean) {

        super.onComplete(isSuccessful)

        // Toggles regardless of isSuccessful, but only while the fragment is still attached.
        if (fragment.isAdded) fragment.toggleLikeDislikeButton(trackId)
    }


    override fun onFailure() {

        super.onFailure()

        fragment.context?.let { Toast.makeText(it, activity.getString(R.string.failure_action), Toast.LENGTH_SHORT).show() }
    }
}
