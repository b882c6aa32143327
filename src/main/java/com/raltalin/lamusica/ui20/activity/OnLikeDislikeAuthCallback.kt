/*
 * After the sign-in that MainActivityV2.onLikeDislike asked for, replays the pending like or
 * dislike with its original arguments, or passes the failure on to the waiting feedback callback.
 */
package com.raltalin.lamusica.ui20.activity

import com.raltalin.lamusica.model20.UserProfile
import com.raltalin.lamusica.ui20.dialog.auth.UserAuthCallback
import com.raltalin.lamusica.util20.feedback.FeedbackCallback

class OnLikeDislikeAuthCallback(
    private val action: String,
    private val mainActivity: MainActivityV2,
    private val resourceId: String,
    private val resourceParentId: String,
    private val type: String,
    private val feedbackCallback: FeedbackCallback
) : UserAuthCallback {

    override fun onComplete(userProfile: UserProfile) {
        super.onComplete(userProfile)
        // An action other than "like" or "dislike" is dropped after sign-in, and the feedback
        // callback hears nothing.
        when (action) {
            "like" ->
                mainActivity.onLike(
                    resourceId,
                    resourceParentId,
                    type,
                    action,
                    feedbackCallback
                )

            "dislike" ->
                mainActivity.onDislike(
                    resourceId,
                    resourceParentId,
                    type,
                    action,
                    feedbackCallback
                )
        }
    }

    override fun onFailure() {
        super.onFailure()
        feedbackCallback.onFailure()
    }
}
