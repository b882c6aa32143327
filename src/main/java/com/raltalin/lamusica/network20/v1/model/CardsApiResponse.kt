/*
 * Response model holding a success flag and a list of home items.
 */
package com.raltalin.lamusica.network20.v1.model

data class CardsApiResponse(
    val success: Boolean,
    val data: ArrayList<HomeItems>
)
