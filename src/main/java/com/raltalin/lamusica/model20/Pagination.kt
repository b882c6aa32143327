/*
 * Describes one page of a listing: totals, offset, page numbers and whether more items follow.
 * SerializedName maps the snake_case keys.
 */
package com.raltalin.lamusica.model20

import com.google.gson.annotations.SerializedName

data class Pagination(
    val total: Int,
    val count: Int,
    val offset: Int,
    @SerializedName("current_page")
    val currentPage: Int,
    @SerializedName("total_pages")
    val totalPages: Int,
    val timestamp: String = "",
    @SerializedName("has_more")
    val hasMore: Boolean = true
)
