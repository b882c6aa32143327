/*
 * Callbacks for a tap on a message, given its url, and a long press.
 */
package com.raltalin.lamusica.ui20.fragment.notifications.messages

import com.raltalin.lamusica.model20.MessageItem

interface OnMessageClickListener {
    fun onClick(url: String)
    fun onLongPress(messageItem: MessageItem)
}
