/*
 * Declares calls for up to 100 radio stations in one page and for one station looked up by its id
 * in the /audio/slug path.
 */
package com.raltalin.lamusica.network20.v1.api

import com.raltalin.lamusica.network20.v1.model.RadioApiResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface LamusicaRadioApi {
    @GET("/audio/content/stations?page_size=100")
    suspend fun getAllRadioStation():Response<RadioApiResponse>

    @GET("/audio/slug/{id}")
    suspend fun getSingleRadioStation(@Path("id") radioId: String):Response<RadioApiResponse>

}
