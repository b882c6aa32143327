/*
 * Declares Retrofit calls for the user service: creating or getting a user from device info,
 * reading a profile, posting track feedback for a station session, and updating followed content.
 * Paths that begin with a slash resolve from the host root and drop any path in the base URL,
 * while paths without one resolve relative to that base path.
 */
package com.raltalin.lamusica.network20.v2.api

import com.raltalin.lamusica.model20.LMDeviceInfo
import com.raltalin.lamusica.model20.RecEngineFeedbackCreator
import com.raltalin.lamusica.model20.RecEngineFollowCreator
import com.raltalin.lamusica.model20.RecEngineStationResponse
import com.raltalin.lamusica.network20.v1.model.RecEngineUserProfileApiResponse
import com.raltalin.lamusica.network20.v1.model.UserApiResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface LamusicaUserApi {

    //user identifier = rc identifier + ":" + user id
    @GET("api/v2/user/{rc_identifier}:{userId}/profile")
    suspend fun getUserProfile(
        @Path("rc_identifier") recEngIdentifier: String,
        @Path("userId") userId: String
    ): Response<RecEngineUserProfileApiResponse>

    @POST("/api/v2/user")
    suspend fun createOrGetUser(
        @Body deviceInfo: LMDeviceInfo
    ): Response<UserApiResponse>

    @Headers("Content-Type:application/json")
    @POST("api/v2/station/{stationId}/{sessionId}/feedback")
    suspend fun postSongFeedback(@Path("stationId") stationId: String,
                                 @Path("sessionId") sessionId: String,
                                 @Body trackFeedback: RecEngineFeedbackCreator
    ): Response<RecEngineStationResponse>

    /**
     * Unlike getUserProfile, the path carries only the identifier and not the identifier:userId
     * pair, and the followed content travels in the body.
     */
    @Headers("Content-Type:application/json")
    @POST("/api/v2/user/{rc_identifier}/profile")
    suspend fun updateFollowContent(
        @Path("rc_identifier") recEngIdentifier: String,
        @Body followCreatorObject: RecEngineFollowCreator
    ): Response<RecEngineStationResponse>

}
