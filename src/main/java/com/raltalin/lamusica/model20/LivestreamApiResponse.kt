/*
 * Wraps one page of livestream items with a success flag and pagination.
 */
package com.raltalin.lamusica.model20

data class LivestreamApiResponse(
    val success: Boolean,
    val items: ArrayList<LivestreamContent>,
    val pagination: Pagination
)
