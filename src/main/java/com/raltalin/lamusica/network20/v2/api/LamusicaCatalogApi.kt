/*
 * Fetches the whole catalog with one GET on car_play that takes no parameters.
 */
package com.raltalin.lamusica.network20.v2.api

import com.raltalin.lamusica.model20.CatalogApiResponse
import retrofit2.Response
import retrofit2.http.GET

interface LamusicaCatalogApi {

    @GET("car_play")
    suspend fun getCatalog(): Response<CatalogApiResponse>
}
