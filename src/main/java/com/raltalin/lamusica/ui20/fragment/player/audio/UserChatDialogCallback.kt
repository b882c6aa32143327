/*
 * Adds a dismissed user to the blocked or reported list and shows a success dialog when the chat
 * dialog reports a confirmed action.
 */
package com.raltalin.lamusica.ui20.fragment.player.audio

import com.raltalin.lamusica.ui20.dialog.livestream.UserChatCallback

/**
 * Handles dismissal of the user chat dialog opened from the chat list.
 *
 */
class UserChatDialogCallback(private val fragment: StationChatPlayerFragment) : UserChatCallback {
    override fun onDismissed(
        showSuccessConfirmation: Boolean,
        userId: String?,
        action: String?
    ) {
        // Other action strings still show the success dialog without changing either list.
        if (showSuccessConfirmation && userId != null && action != null) {
            when(action) {
                "add" -> fragment.blockedUserList.add(userId)
                "report" -> fragment.reportedUserList.add(userId)
            }
            fragment.showSuccessDialog()
        }
    }
}
