package com.raltalin.lamusica.ui20.fragment.player.audio

import android.widget.Toast
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util20.feedback.FeedbackCallback

/**
 * Result of the playlist player's dislike: any completion re-toggles the like/dislike buttons for
 * this track; a failure shows a toast.
 */
class DislikeFeedbackCallback(
    private val fragment: PlaylistPlayerFragment,
    private val trackId: String,
    private val activity: MainActivityV2
) : FeedbackCallback {

    override fun onComplete(isSuccessful: Boolean) {
        super.onComplete(isSuccessful)
        fragment.toggleLikeDislikeButton(trackId)
    }

    override fun onFailure() {
        super.onFailure()
        Toast.makeText(fragment.context, activity.getString(R.string.failure_action), Toast.LENGTH_SHORT).show()
    }
}
