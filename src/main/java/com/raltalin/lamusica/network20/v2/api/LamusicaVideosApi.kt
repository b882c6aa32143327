/*
 * Declares Retrofit calls for video content: single and paged videos, videos for a top moment,
 * sections, moments, shows and their episodes, and ad companions for a dma value. Paged calls
 * default to page 1 with 15 items.
 */
package com.raltalin.lamusica.network20.v2.api

import com.raltalin.lamusica.model20.ShowApiResponse
import com.raltalin.lamusica.model20.VideoAdCompanionResponse
import com.raltalin.lamusica.model20.VideoApiResponse
import com.raltalin.lamusica.model20.VideoSectionsApiResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface LamusicaVideosApi {

    @GET("videos/{id}")
    suspend fun getSingleVideo(@Path("id") videoId: String): Response<VideoApiResponse>

    @GET("videos")
    suspend fun getAllVideos(
        @Query("pagesize") pageSize: Int = 15,
        @Query("page") pageNumber: Int = 1
    ): Response<VideoApiResponse>

    /**
     * Retrofit leaves out a query parameter whose value is null, but the default empty string
     * still sends top_moment with no value.
     */
    @GET("videos")
    suspend fun getMomentVideos(
        @Query("top_moment") topMomentId: String? = "",
        @Query("pagesize") pageSize: Int = 15,
        @Query("page") pageNumber: Int = 1
    ): Response<VideoApiResponse>

    /**
     * Calls the same videos path as getAllVideos with no query, but parses the reply as
     * VideoSectionsApiResponse.
     */
    @GET("videos")
    suspend fun getSections(): Response<VideoSectionsApiResponse>

    @GET("moments")
    suspend fun getMoments(
        @Query("pagesize") pageSize: Int = 15,
        @Query("page") pageNumber: Int = 1
    ): Response<ShowApiResponse>

    @GET("shows/{id}")
    suspend fun getShow(
        @Path("id") showId: String
    ): Response<ShowApiResponse>

    /**
     * With encoded = true the timestamp is sent exactly as given, so the caller must
     * percent-encode any reserved characters itself.
     */
    @GET("shows/{id}/episodes")
    suspend fun getShowEpisodes(
        @Path("id") showId: String,
        @Query("timestamp", encoded = true) timestamp: String
    ): Response<ShowApiResponse>

    @GET("shows/{showId}/episodes/{episodeId}")
    suspend fun getShowEpisode(
        @Path("showId") showId: String,
        @Path("episodeId") episodeId: String
    ): Response<ShowApiResponse>

    @GET("videos/ads")
    suspend fun getVideoAdCompanion(
        @Query("dma") dma: String
    ): Response<VideoAdCompanionResponse>

}
