/*
 * Declares recommendation engine user calls: create or fetch a user from device info, and update
 * followed content for a user identified by rc_identifier.
 */
package com.raltalin.lamusica.network20.v1.api

import com.raltalin.lamusica.network20.v1.model.LMDeviceInfo
import com.raltalin.lamusica.network20.v1.model.RecEngineFollowCreator
import com.raltalin.lamusica.network20.v1.model.RecEngineStationResponse
import com.raltalin.lamusica.network20.v1.model.UserApiResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface LamusicaUserApi {
    @POST("/api/v2/user")
    suspend fun createOrGetUser(@Body deviceInfo : LMDeviceInfo):Response<UserApiResponse>

    /**
     * Only this call sets the JSON Content-Type header explicitly; createOrGetUser relies on the
     * media type the Gson converter gives its body.
     */
    @Headers(LamusicaHeaders.CONTENT_TYPE_JSON)
    @POST("/api/v2/user/{rc_identifier}/profile")
    suspend fun updateFollowContent(@Path("rc_identifier") recEngIdentifier:String, @Body followCreatorObject: RecEngineFollowCreator):Response<RecEngineStationResponse>
}
