/*
 * Receives the user's feedback list and, if the player fragment still has a context, passes it to
 * FeedbackUtil.updateUserFeedback; both outcomes are logged under the same tag.
 */
package com.raltalin.lamusica.ui20.fragment.player.audio

import android.util.Log
import com.raltalin.lamusica.model20.AuthFeedback
import com.raltalin.lamusica.util20.feedback.FeedbackUtil
import com.raltalin.lamusica.util20.feedback.UserFeedbackCallback
import java.util.ArrayList

class ProfileFeedbackCallback(private val fragment: AudioPlayerFragment) : UserFeedbackCallback {

    override fun onComplete(authFeedback: ArrayList<AuthFeedback>) {

        super.onComplete(authFeedback)

        Log.d("ListenerProfile", "getUserFeedback onComplete")

        // Skip the update if the fragment is detached when this callback arrives.
        val context = fragment.context ?: return
        FeedbackUtil.updateUserFeedback(context, authFeedback)
    }


    /**
     * Beyond the interface's default, failure only logs; nothing is passed to FeedbackUtil.
     */
    override fun onFailure() {

        super.onFailure()

        Log.d("ListenerProfile", "getUserFeedback onFailure")
    }
}
