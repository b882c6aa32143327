/*
 * Declares recommendation engine calls to create a station for a user, fetch the tracks of a
 * station session and post track feedback for a station session, sending JSON bodies.
 */
package com.raltalin.lamusica.network20.v1.api

import com.raltalin.lamusica.network20.v1.model.PlaylistCreator
import com.raltalin.lamusica.network20.v1.model.PlaylistTrackApiResponse
import com.raltalin.lamusica.network20.v1.model.RecEngineFeedbackCreator
import com.raltalin.lamusica.network20.v1.model.RecEngineStationResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface LamusicaPlaylistRecEngineApi {
    /**
     * The argument is sent as the station_session_id query value.
     */
    @GET("/api/v2/playlist")
    suspend fun getAllTracks(@Query("station_session_id") editorialIds: String):Response<PlaylistTrackApiResponse>

    @Headers(LamusicaHeaders.CONTENT_TYPE_JSON)
    @POST("/api/v2/user/{rc_identifier}/stations")
    suspend fun createAStation(@Body playlistId: PlaylistCreator,@Path("rc_identifier") rc_identifier:String):Response<RecEngineStationResponse>

    /**
     * Unlike the other paths this one has no leading slash, so Retrofit resolves it relative to
     * the base URL's path rather than the host root.
     */
    @Headers(LamusicaHeaders.CONTENT_TYPE_JSON)
    @POST("api/v2/station/{stationId}/{sessionId}/feedback")
    suspend fun postSongFeedback(
        @Path("stationId") stationId: String,
        @Path("sessionId") sessionId: String,
        @Body trackFeedback: RecEngineFeedbackCreator
    ): Response<RecEngineStationResponse>
}
