/*
 * Pages through podcasts, fetches one podcast and its episodes, and reads a single episode.
 */
package com.raltalin.lamusica.network20.v2.api

import com.raltalin.lamusica.model20.PodcastApiResponse
import com.raltalin.lamusica.model20.PodcastSuccessResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface LamusicaPodcastApi {

        @GET("podcasts")
        suspend fun getAllPodcasts(
            @Query("page") page: Int = 1
        ): Response<PodcastApiResponse>

    @GET("podcasts/{id}")
    suspend fun getSinglePodcast(
        @Path("id") id: String
    ): Response<PodcastApiResponse>

    /**
     * This returns the raw ResponseBody instead of a model, so the caller parses it and must close
     * the body to release the connection. timestamp is sent without encoding, so it must already
     * be URL-encoded.
     */
    @GET("podcasts/{id}/episodes")
    suspend fun getPodcastEpisodes(
        @Path("id") id: String,
        @Query("page") page: Int = 1,
        @Query(value = "timestamp", encoded = true) timestamp: String
    ): Response<ResponseBody>

    @GET("podcasts/{id}/episodes/{episode}")
    suspend fun getPodcastEpisode(
        @Path("id") id: String,
        @Path("episode") episodeId: String
    ): Response<PodcastSuccessResponse>
}
