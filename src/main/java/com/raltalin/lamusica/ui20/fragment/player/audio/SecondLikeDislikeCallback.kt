/*
 * Handles a like or dislike request's result for one track: completion toggles that track's button
 * in the player fragment, failure shows a short toast when a context exists.
 */
package com.raltalin.lamusica.ui20.fragment.player.audio

import android.widget.Toast
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.feedback.FeedbackCallback

class SecondLikeDislikeCallback(
    private val fragment: AudioPlayerFragment,
    private val trackId: String,
    private val activity: MainActivityV2
) : FeedbackCallback {

    override fun onComplete(isSuccessful: Boolean) {

        super.onComplete(isSuccessful)

        // The toggle ignores isSuccessful and is skipped only when the fragment is detached.
        if (fragment.isAdded) fragment.toggleLikeDislikeButton(trackId)
    }


    override fun onFailure() {

        super.onFailure()

        fragment.context?.let { Toast.makeText(it, activity.getString(R.string.failure_action), Toast.LENGTH_SHORT).show() }
    }
}
