/*
 * Callback with empty default handlers for completion, given a duration, or failure.
 */
package com.raltalin.lamusica.util20.podcasts

interface PodcastSessionCallback {
    fun onComplete(duration: Int){}
    fun onFailure(){}
}
