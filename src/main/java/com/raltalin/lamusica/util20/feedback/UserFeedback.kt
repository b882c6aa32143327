/*
 * Wraps the stored feedback list, which defaults to an empty mutable list.
 */
package com.raltalin.lamusica.util20.feedback

data class UserFeedback(
    val feedback: ArrayList<ResourceFeedback> = ArrayList()
)
