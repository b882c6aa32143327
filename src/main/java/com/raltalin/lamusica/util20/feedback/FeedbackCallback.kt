package com.raltalin.lamusica.util20.feedback

/**
 * Both methods default to no-ops; onComplete reports success unless told otherwise.
 */
interface FeedbackCallback {
    fun onComplete(isSuccessful: Boolean = true) {}
    fun onFailure() {}
}
