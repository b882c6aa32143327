/*
 * Holds an error payload with a success flag, a message and an integer status.
 */
package com.raltalin.lamusica.model20

data class PodcastsErrorResponse(
    val success: Boolean,
    val message: String,
    val status: Int
)
