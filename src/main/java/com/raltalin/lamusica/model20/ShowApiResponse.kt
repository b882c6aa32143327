/*
 * Wraps a success flag, a page of Content items and its pagination.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class ShowApiResponse(
    val success: Boolean,
    val items: ArrayList<Content>,
    val pagination: Pagination
)
