package com.raltalin.lamusica.ui20.dialog.livestream

/**
 * Told when UserChatDialog closes: whether to confirm a success, and the user id and action
 * ("add" or "report") that succeeded.
 */
interface UserChatCallback {
    /**
     * userId and action may be null, so check them before using them in a confirmation.
     */
    fun onDismissed(showSuccessConfirmation: Boolean, userId: String?, action: String?)
}
