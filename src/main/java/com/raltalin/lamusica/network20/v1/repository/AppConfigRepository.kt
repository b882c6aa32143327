/*
 * Fetches the app configuration through the API held by LamusicaAppConfigNetworkReq. The result is
 * available both as a suspend function and as a CompletableFuture for callers that cannot suspend.
 */
package com.raltalin.lamusica.network20.v1.repository

import com.raltalin.lamusica.network20.v1.api.LamusicaAppConfigApi
import com.raltalin.lamusica.network20.v1.builder.LamusicaAppConfigNetworkReq
import com.raltalin.lamusica.network20.v1.model.LamusicaAppConfigResponse
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.future.future
import retrofit2.Response

class AppConfigRepository {

    private val appConfigApi: LamusicaAppConfigApi = LamusicaAppConfigNetworkReq.appConfigApi

    /**
     * Starts fetchAppConfig in GlobalScope on the default dispatcher. The future completes with
     * the body or null, or completes exceptionally if the call throws.
     */
    fun callFetchAppConfigFunction(): CompletableFuture<LamusicaAppConfigResponse?> =
        GlobalScope.future { fetchAppConfig() }

    fun getAppConfigApi() : LamusicaAppConfigApi {
        return appConfigApi
    }

    suspend fun fetchAppConfig(): LamusicaAppConfigResponse? {
        val response: Response<LamusicaAppConfigResponse> = appConfigApi.fetchAppConfig()
        if (response.isSuccessful) {
            return response.body()
        } else {
            return null
        }
    }

}
