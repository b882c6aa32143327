/*
 * Wraps the shared ads API from LamusicaNetworkBuilder and turns its companion-ad HTTP response
 * into a plain nullable result for callers.
 */
package com.raltalin.lamusica.network20.v1.repository

import com.raltalin.lamusica.network20.v1.api.LamusicaAdsApi
import com.raltalin.lamusica.network20.v1.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.network20.v1.model.CompanionAdsResponse
import retrofit2.Response

class AdsRepository {

    private val adsApi: LamusicaAdsApi = LamusicaNetworkBuilder.adsApi

    init {
        print("configTest : ${LamusicaNetworkBuilder.remoteConfigResponse.title} \n")
    }

    fun getAdsApi() : LamusicaAdsApi {
        return adsApi
    }

    suspend fun getCompanionAds(companionAdId: String?) : CompanionAdsResponse? {
        val response: Response<CompanionAdsResponse> = adsApi.getCompanionAds(companionAdId, "json" )
        // Null means a non-2xx status, and a 2xx response with no body also yields null;
        // exceptions thrown by the call are not caught here.
        if (response.isSuccessful) {
            return response.body()
        } else {
            return null
        }
    }

}
