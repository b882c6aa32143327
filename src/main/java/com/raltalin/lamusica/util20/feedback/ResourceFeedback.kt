/*
 * Pairs a resource id with its state; equality compares both.
 */
package com.raltalin.lamusica.util20.feedback

data class ResourceFeedback(
    val resourceId: String,
    val state: String,
)
