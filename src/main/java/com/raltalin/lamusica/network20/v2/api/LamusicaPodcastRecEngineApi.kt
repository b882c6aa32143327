/*
 * Reads podcast episodes from the recommendation engine with offset paging and fetches one episode
 * by podcast and episode id. Both paths start with a slash, so they resolve from the host root.
 */
package com.raltalin.lamusica.network20.v2.api

import com.raltalin.lamusica.model20.PodcastEpisode
import com.raltalin.lamusica.model20.PodcastEpisodeApiResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface LamusicaPodcastRecEngineApi {

    /**
     * The defaults request the first 30 episodes; the next page is offset = 30, which covers items
     * 30 to 59.
     */
    @GET("/api/v2/playlist")
    suspend fun getPodcastEpisodes(
        @Query("editorial_ids") podcastId: String,
        @Query("limit") limit: Int = 30,
        @Query("offset") offset: Int = 0
    ): Response<PodcastEpisodeApiResponse>

    @GET("/api/v2/podcasts/{podcast_id}/episodes/{episode_id}")
    suspend fun getSingleEpisode(
        @Path("podcast_id") podcastId: String,
        @Path("episode_id") episodeId: String
    ): Response<PodcastEpisode>
}
