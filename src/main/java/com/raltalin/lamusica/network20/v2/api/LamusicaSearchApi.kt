/*
 * Declares Retrofit calls that query the same search endpoint and return the raw Response.
 */
package com.raltalin.lamusica.network20.v2.api

import com.raltalin.lamusica.model20.SearchApiResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface LamusicaSearchApi {
    @GET("search")
    suspend fun search(
        @Query("q") keyword: String,
        @Query("pagesize") pageSize: Int = 15,
        @Query("page") pageNum: Int = 1
    ): Response<SearchApiResponse>

    /**
     * By default this adds exclude=videos and asks for a single result on page 1, and a caller can
     * override each of these values.
     */
    @GET("search")
    suspend fun searchOnlyAudio(
        @Query("q") keyword: String,
        @Query("exclude") excludeType: String = "videos",
        @Query("pagesize") pageSize: Int = 1,
        @Query("page") pageNum: Int = 1
    ): Response<SearchApiResponse>
}
