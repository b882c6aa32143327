/*
 * Wraps one page of location records with a success flag and pagination.
 */
package com.raltalin.lamusica.model20

data class LocationsApiResponse(
    val success: Boolean,
    val items: ArrayList<Locations>,
    val pagination: Pagination
)
