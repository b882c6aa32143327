/*
 * Declares one Retrofit suspend call that fetches recommendations for a user, with every wanted
 * type passed in a single type query string.
 */
package com.raltalin.lamusica.network20.v2.api

import com.raltalin.lamusica.model20.RecommendApiResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface LamusicaRecommendApi {

    //Id is the user id
    @GET("recommendations/{id}")
    suspend fun getRecommendData(
        @Path("id") userId: String,
        @Query("type") recommendedTypes: String
    ): Response<RecommendApiResponse>

}
