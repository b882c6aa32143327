/*
 * Takes the user chat dialog's dismissal and records the user in the fragment's blocked or
 * reported list, then shows a success dialog.
 */
package com.raltalin.lamusica.ui20.fragment.player.video.livestream

import com.raltalin.lamusica.ui20.dialog.livestream.UserChatCallback

/**
 * Handles dismissal callbacks from the user chat dialog (block/report).
 */
class UserChatDismissListener(
    private val fragment: LivestreamChatPlayerFragment
) : UserChatCallback {

    override fun onDismissed(showSuccessConfirmation: Boolean, userId: String?, action: String?) {
        if (showSuccessConfirmation && userId != null && action != null) {
            // Any other action still shows the success dialog without recording the user.
            if (action == "add") fragment.blockedUserList.add(userId)
            else if (action == "report") fragment.reportedUserList.add(userId)
            fragment.showSuccessDialog()
        }
    }
}
