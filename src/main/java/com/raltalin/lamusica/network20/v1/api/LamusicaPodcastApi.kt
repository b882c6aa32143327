/*
 * Declares Retrofit calls for the podcast list and a single podcast by id, both under
 * /audio/content on the host root.
 */
package com.raltalin.lamusica.network20.v1.api

import com.raltalin.lamusica.network20.v1.model.PodcastApiResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface LamusicaPodcastApi {
    @GET("/audio/content/podcasts")
    suspend fun getAllPodcast():Response<PodcastApiResponse>

    @GET("/audio/content/podcast/{id}")
    suspend fun getSinglePodcast(@Path("id") id: String):Response<PodcastApiResponse>
}
