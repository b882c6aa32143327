package com.raltalin.lamusica.ui20.fragment.player.audio

import android.util.Log
import com.raltalin.lamusica.model20.AuthFeedback
import com.raltalin.lamusica.util20.feedback.FeedbackUtil
import com.raltalin.lamusica.util20.feedback.UserFeedbackCallback
import java.util.ArrayList

/**
 * Saves the user's feedback on the playlist's tracks locally, so the thumbs show it.
 */
class PlaylistUserFeedbackCallback(private val fragment: PlaylistPlayerFragment) : UserFeedbackCallback {

    override fun onComplete(authFeedback: ArrayList<AuthFeedback>) {
        super.onComplete(authFeedback)
        Log.d("ListenerProfile", "getUserFeedback onComplete")
        FeedbackUtil.updateUserFeedback(fragment.requireContext(), authFeedback)
    }

    override fun onFailure() {
        super.onFailure()
        Log.d("ListenerProfile", "getUserFeedback onFailure")
    }
}
