/*
 * Callback whose empty default bodies let implementers override only the events they need.
 */
package com.raltalin.lamusica.ui20.dialog.auth

import com.raltalin.lamusica.model20.UserProfile

interface UserAuthCallback {
    fun onComplete(userProfile: UserProfile) {

    }

    fun onFailure() {

    }
}
