/*
 * Pairs a Boolean success flag with the list of LamusicaSearchItem results a search returns.
 */
package com.raltalin.lamusica.network20.v1.model

import com.raltalin.lamusica.network20.v1.model.content.LamusicaSearchItem

data class SearchApiResponse(
    val success: Boolean,
    val data: ArrayList<LamusicaSearchItem>
)
