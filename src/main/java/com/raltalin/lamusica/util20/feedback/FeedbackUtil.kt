/*
 * Keeps per-resource like/dislike state in the feedback list stored through UserPropertiesUtil.
 * Each function loads the saved list, edits it in memory and then saves the whole list back, so
 * each save replaces the stored list.
 */
package com.raltalin.lamusica.util20.feedback

import android.content.Context
import com.raltalin.lamusica.model20.AuthFeedback
import com.raltalin.lamusica.util20.UserPropertiesUtil
import java.util.ConcurrentModificationException

object FeedbackUtil {

    /**
     * Merges incoming entries into the saved list. An existing entry with the same resource but a
     * different state is dropped before the new entry is appended. For example, a saved (t1, like)
     * plus an incoming (t1, dislike) becomes (t1, dislike).
     */
    fun updateUserFeedback(context: Context, authFeedback: ArrayList<AuthFeedback>) {
        try {
            val userFeedback = UserPropertiesUtil.getUserFeedback(context)
            userFeedback
                .feedback
                .apply {
                    for (feedback in authFeedback) {
                        val resourceFeedback = ResourceFeedback(feedback.resourceId, feedback.action)
                        for (item in ArrayList(this)) {
                            // Iterates over a copy so stale entries can be removed from the list.
                            if (feedback.resourceId == item.resourceId && feedback.action != item.state) this.remove(item)
                        }
                        this.add(resourceFeedback)
                    }
                }
                .let {
                    UserPropertiesUtil.saveUserFeedback(context, UserFeedback(it))
                }
        } catch (ex: ConcurrentModificationException) {
            ex.printStackTrace()
        }
    }

    /**
     * Drops every saved entry for trackId and appends one entry holding action, so (t1, like)
     * becomes (t1, dislike). Other tracks keep their order, and the new entry goes last.
     */
    fun updateUserFeedback(context: Context, trackId: String, action: String) {
        val userFeedback = UserPropertiesUtil.getUserFeedback(context)
        val feedbackItem = ResourceFeedback(trackId, action)
        val feedback: ArrayList<ResourceFeedback> = ArrayList()
        for (item in userFeedback.feedback) {
            if (item.resourceId != trackId) feedback.add(item)
        }
        feedback.add(feedbackItem)
        UserPropertiesUtil.saveUserFeedback(context, UserFeedback(feedback))
    }

    fun removeUserFeedback(context: Context, trackId: String, action: String) {
        val userFeedback = UserPropertiesUtil.getUserFeedback(context)
        userFeedback
            .feedback
            .apply {
                val item = ResourceFeedback(trackId, action)
                // Data-class equality means only an entry matching both trackId and action is
                // removed. The list is saved even when nothing matched.
                if (this.contains(item)) {
                    this.remove(item)
                }
            }
            .let {
                UserPropertiesUtil.saveUserFeedback(context, UserFeedback(it))
            }
    }

    /**
     * Returns 101 for like, 100 for dislike and 102 otherwise; only the first entry for the
     * resource counts.
     */
    fun hasUserLikeOrDislikeTrack(context: Context, resourceId: String): Int {
        val userFeedback = UserPropertiesUtil.getUserFeedback(context)
        for (item in userFeedback.feedback) {
            if (item.resourceId == resourceId) return when(item.state) {
                "like" -> 101
                "dislike" -> 100
                else -> 102
            }
        }
        return 102
    }

}
