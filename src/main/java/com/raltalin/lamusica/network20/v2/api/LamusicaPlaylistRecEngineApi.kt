/*
 * Works with a recommendation engine: it reads a session's playlist tracks, sends feedback for
 * each song and creates a station for a user. The two POSTs set a JSON Content-Type header.
 */
package com.raltalin.lamusica.network20.v2.api

import com.raltalin.lamusica.model20.PlaylistCreator
import com.raltalin.lamusica.model20.PlaylistTrackApiResponse
import com.raltalin.lamusica.model20.RecEngineFeedbackCreator
import com.raltalin.lamusica.model20.RecEngineStationResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface LamusicaPlaylistRecEngineApi {

    /**
     * The leading slash makes this path resolve from the host root and ignore any path in the base
     * URL; the editorialIds argument is sent as station_session_id.
     */
    @GET("/api/v2/playlist")
    suspend fun getAllTracks(
        @Query("station_session_id") editorialIds: String
    ): Response<PlaylistTrackApiResponse>

    /**
     * Unlike the other two paths, this one has no leading slash, so it resolves relative to the
     * path of the base URL.
     */
    @Headers(LamusicaHeaders.CONTENT_TYPE_JSON)
    @POST("api/v2/station/{stationId}/{sessionId}/feedback")
    suspend fun postSongFeedback(
        @Path("stationId") stationId: String,
        @Path("sessionId") sessionId: String,
        @Body trackFeedback: RecEngineFeedbackCreator
    ): Response<RecEngineStationResponse>

    @Headers(LamusicaHeaders.CONTENT_TYPE_JSON)
    @POST("/api/v2/user/{rc_identifier}/stations")
    suspend fun createAStation(
        @Body playlistId: PlaylistCreator,
        @Path("rc_identifier") rc_identifier: String
    ): Response<RecEngineStationResponse>
}
