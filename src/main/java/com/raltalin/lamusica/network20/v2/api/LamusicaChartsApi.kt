/*
 * Fetches the latest charts with a single GET that takes no parameters.
 */
package com.raltalin.lamusica.network20.v2.api

import com.raltalin.lamusica.model20.ChartsApiResponse
import retrofit2.Response
import retrofit2.http.GET

interface LamusicaChartsApi {

    @GET("charts/latest")
    suspend fun getLatest(): Response<ChartsApiResponse>
}
