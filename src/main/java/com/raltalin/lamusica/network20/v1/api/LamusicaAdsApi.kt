/*
 * Declares the Retrofit calls for companion ad media: the ad id is sent as query parameter sc and
 * the response format as f, which defaults to json.
 */
package com.raltalin.lamusica.network20.v1.api

import com.raltalin.lamusica.network20.v1.model.CompanionAdsResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface LamusicaAdsApi {
    @GET("getmedia.php")
    suspend fun getCompanionAds(
            @Query("sc") companionAdId: String?,
            @Query("f") responseType: String = TYPE_JSON
    ): Response<CompanionAdsResponse>

    suspend fun getVideoSponsoredAds()

    companion object {
        const val TYPE_JSON = "json"
    }
}
