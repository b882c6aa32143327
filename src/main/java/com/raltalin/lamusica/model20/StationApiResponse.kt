/*
 * Wraps a success flag, a page of StationContent items and its pagination.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class StationApiResponse(
    val success: Boolean,
    val items: ArrayList<StationContent>,
    val pagination: Pagination
)
