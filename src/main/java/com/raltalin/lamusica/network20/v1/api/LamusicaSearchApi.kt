/*
 * Sends a keyword search as query parameter q; the relative path resolves against the base URL's
 * path.
 */
package com.raltalin.lamusica.network20.v1.api

import com.raltalin.lamusica.network20.v1.model.SearchApiResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface LamusicaSearchApi {
    @GET("v1/common/search")
    suspend fun search(@Query("q") keyword:String):Response<SearchApiResponse>
}
