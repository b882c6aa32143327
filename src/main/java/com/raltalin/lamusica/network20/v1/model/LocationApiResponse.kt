/*
 * Wraps a success flag and the list of locations in one response.
 */
package com.raltalin.lamusica.network20.v1.model

data class LocationApiResponse(
    val success: Boolean,
    val data: List<LamusicaLocations>
)
