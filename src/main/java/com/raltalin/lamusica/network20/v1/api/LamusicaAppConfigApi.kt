package com.raltalin.lamusica.network20.v1.api

import com.raltalin.lamusica.network20.v1.model.LamusicaAppConfigResponse
import retrofit2.Response
import retrofit2.http.GET

/**
 * Retrofit interface that defines the
 * API that your app consumes to request remote app config settings
 * and app info
 */
interface LamusicaAppConfigApi {
    /**
     * Using the @GET annotation defines the endpoint and
     * the HTTP type of the request
     */
    @GET("android.json")
    suspend fun fetchAppConfig(): Response<LamusicaAppConfigResponse>
}
