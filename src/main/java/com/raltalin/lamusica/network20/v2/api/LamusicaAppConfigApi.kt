/*
 * Fetches the app configuration JSON for one of three environments, each a static file resolved
 * against the client's base URL and parsed into AppConfig.
 */
package com.raltalin.lamusica.network20.v2.api

import com.raltalin.lamusica.model20.AppConfig
import retrofit2.Response
import retrofit2.http.GET

interface LamusicaAppConfigApi {

    @GET("androidv2-dev.json")
    suspend fun fetchAppConfigDev(): Response<AppConfig>

    @GET("androidv2-stage.json")
    suspend fun fetchAppConfigStage(): Response<AppConfig>

    @GET("androidv2.json")
    suspend fun fetchAppConfigProd(): Response<AppConfig>
}
