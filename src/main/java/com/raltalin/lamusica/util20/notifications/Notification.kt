/*
 * Holds a notification's id plus mutable read and deleted flags.
 */
package com.raltalin.lamusica.util20.notifications

data class Notification(
    val id: String = "",
    var isRead: Boolean = false,
    var isDelete: Boolean = false
)
