/*
 * Checks for livestreams, lists them with an optional dma filter and fetches one by id.
 */
package com.raltalin.lamusica.network20.v2.api

import com.raltalin.lamusica.model20.LivestreamApiResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface LamusicaLivestreamApi {

    @GET("livestreams/check")
    suspend fun checkCurrentLivestreams(): Response<LivestreamApiResponse>

    /**
     * Retrofit drops a null query value, so getCurrentLivestreams(null) sends the same request as
     * getAllLivestream.
     */
    @GET("livestreams")
    suspend fun getCurrentLivestreams(
        @Query("dma") dmaId: String?
    ): Response<LivestreamApiResponse>

    @GET("livestreams")
    suspend fun getAllLivestream(): Response<LivestreamApiResponse>

        /**
         * A null dmaId is left out of the query, but id fills a path segment and must not be null.
         */
        @GET("livestreams/{id}")
        suspend fun getSingleLivestream(
                @Path("id") id: String,
                @Query("dma") dmaId: String?
        ): Response<LivestreamApiResponse>
}
