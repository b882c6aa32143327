/*
 * Fetches companion ad data for an ad id through the shared ads API. It returns the parsed body
 * when the HTTP status is successful and null otherwise.
 */
package com.raltalin.lamusica.network20.v2.repository

import com.raltalin.lamusica.network20.v1.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.network20.v1.model.CompanionAdsResponse

class AdsRepository {
    val adsApi = LamusicaNetworkBuilder.adsApi

    init {
        val configTest = "configTest : ${LamusicaNetworkBuilder.remoteConfigResponse.title} \n"
        print(configTest)
    }

    suspend fun getCompanionAds(companionAdId: String): CompanionAdsResponse? {
        val response = adsApi.getCompanionAds(companionAdId, "json")
        return if(response.isSuccessful) {
            response.body()
        } else {
            null
        }
    }
}
