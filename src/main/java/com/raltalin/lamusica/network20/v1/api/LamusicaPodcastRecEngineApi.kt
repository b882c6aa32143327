/*
 * Fetches a podcast's episodes from the recommendation engine playlist endpoint, passing the
 * podcast id as the editorial_ids query value.
 */
package com.raltalin.lamusica.network20.v1.api

import com.raltalin.lamusica.network20.v1.model.EpisodeApiResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface LamusicaPodcastRecEngineApi {
    @GET("/api/v2/playlist")
    suspend fun getSinglePodcastAllEpisodes(@Query("editorial_ids")podcastId: String):Response<EpisodeApiResponse>
}
