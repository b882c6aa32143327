/*
 * Callback for removing the message at an adapter position.
 */
package com.raltalin.lamusica.ui20.fragment.notifications.messages

interface OnDeleteMessage {
    fun deleteMessage(position: Int)
}
