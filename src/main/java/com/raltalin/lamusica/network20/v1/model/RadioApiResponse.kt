/*
 * Holds one page of station content, its status and pagination.
 */
package com.raltalin.lamusica.network20.v1.model

import com.raltalin.lamusica.model20.StationContent

data class RadioApiResponse(
    val status: String,
    val data: ArrayList<StationContent>,
    val pagination: Pagination
)
