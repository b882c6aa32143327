/*
 * Wraps a success flag, a page of LamusicaLocations items and its pagination.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class SingleLocationApiResponse(
    val success: Boolean,
    val items: ArrayList<LamusicaLocations>,
    val pagination: Pagination
)
