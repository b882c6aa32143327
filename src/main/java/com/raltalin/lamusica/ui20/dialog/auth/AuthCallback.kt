/*
 * Loading, completion, dismissal and avatar hooks, each with a no-op default.
 */
package com.raltalin.lamusica.ui20.dialog.auth

import java.io.File

interface AuthCallback {
    fun onTaskLoading() {}
    fun onTaskComplete() {}
    fun onDismissDialog() {}
    fun onPictureUpdated(avatar: File) {}
}
