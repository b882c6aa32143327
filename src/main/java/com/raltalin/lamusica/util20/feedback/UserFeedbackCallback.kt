/*
 * Delivers a list of feedback entries or a failure; both handlers default to no-ops.
 */
package com.raltalin.lamusica.util20.feedback

import com.raltalin.lamusica.model20.AuthFeedback

interface UserFeedbackCallback {
    fun onComplete(authFeedback: ArrayList<AuthFeedback>) {}
    fun onFailure() {}
}
