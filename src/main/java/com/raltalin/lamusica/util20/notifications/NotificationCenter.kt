/*
 * Holds a mutable list of notifications, empty by default.
 */
package com.raltalin.lamusica.util20.notifications

data class NotificationCenter(
    val notifications: MutableList<com.raltalin.lamusica.util20.notifications.Notification> = arrayListOf()
)
