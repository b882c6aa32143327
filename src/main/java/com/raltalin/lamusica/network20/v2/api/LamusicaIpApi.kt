/*
 * Looks up geolocation with a GET on json; the key query parameter uses the declared default when
 * the caller omits it.
 */
package com.raltalin.lamusica.network20.v2.api

import com.raltalin.lamusica.model20.GeolocationResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface LamusicaIpApi {

    @GET("json")
    suspend fun getGeolocation(
        @Query("key") _key: String = "YOUR_API_KEY"
    ): Response<GeolocationResponse>
}
