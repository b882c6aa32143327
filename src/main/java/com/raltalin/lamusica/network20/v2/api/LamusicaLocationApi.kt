/*
 * Lists all locations and fetches a single location by id.
 */
package com.raltalin.lamusica.network20.v2.api

import com.raltalin.lamusica.model20.LocationsApiResponse
import com.raltalin.lamusica.model20.SingleLocationApiResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface LamusicaLocationApi {

    /**
     * The query string is fixed in the path, so every list request sends
     * exclude=rows,created_at,updated_at.
     */
    @GET("locations?exclude=rows,created_at,updated_at")
    suspend fun getAllLocation(): Response<LocationsApiResponse>

    @GET("locations/{id}")
    suspend fun getLocationData(
        @Path("id") locationId: String
    ): Response<SingleLocationApiResponse>
}
