/*
 * Wraps one page of search results with a success flag and pagination.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class SearchApiResponse(
    val success: Boolean,
    val items: ArrayList<SearchedContent>,
    val pagination: Pagination
)
