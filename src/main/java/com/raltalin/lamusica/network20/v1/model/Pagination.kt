/*
 * Holds the paging counts that PlaylistApiResponse carries with each page of playlists.
 */
package com.raltalin.lamusica.network20.v1.model

data class Pagination (
    val total: Int,
    val items: Int,
    val pages: Int,
    val currentPage: Int
)
