/*
 * Wraps one page of recommendations, grouped by type, with a success flag and pagination.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class RecommendApiResponse(
    val success: Boolean,
    val items: ArrayList<RecommendTypeContent>,
    val pagination: Pagination
)
