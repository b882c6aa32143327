/*
 * Declares Retrofit calls that list stations or fetch one by id. Both send a day query that
 * defaults to 0, and the list also defaults to 30 stations per page.
 */
package com.raltalin.lamusica.network20.v2.api

import com.raltalin.lamusica.model20.StationApiResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface LamusicaStationApi {

    @GET("stations")
    suspend fun getAllStations(@Query("pagesize") pageSize: Int = 30, @Query("day") day: Int = 0): Response<StationApiResponse>

    @GET("stations/{id}")
    suspend fun getSingleStation(@Path("id") stationId: String, @Query("day") day:Int = 0): Response<StationApiResponse>

}
