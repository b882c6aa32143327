/*
 * Log tag shared by the message center code in this package.
 */
@file:JvmName("MessagesTabFragmentKt")

package com.raltalin.lamusica.ui20.fragment.notifications.messages

const val MESSAGE_CENTER = "MessageCenter"
