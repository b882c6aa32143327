/*
 * Declares the Retrofit contract for the listener service: a listener profile is fetched by device
 * id or created from a DeviceId body, and the profile id then addresses track lists and action
 * posts for one resource. Each call is a suspend function returning a raw Response, so a non-2xx
 * status arrives as a Response to inspect rather than as an exception.
 */
package com.raltalin.lamusica.network20.v2.api

import com.raltalin.lamusica.model20.DeviceId
import com.raltalin.lamusica.model20.ListenerAction
import com.raltalin.lamusica.model20.RegisterActionResponse
import com.raltalin.lamusica.network20.v1.model.ListenerProfileResponse
import com.raltalin.lamusica.network20.v1.model.TrackListResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface LamusicaRecEngineApi {

    @GET("v1/listeners/{device_id}")
    suspend fun getListenerProfile(
        @Path("device_id") deviceId: String
    ): Response<ListenerProfileResponse>

    @POST("v1/listeners")
    suspend fun createListenerProfile(
        @Body deviceId: DeviceId
    ): Response<ListenerProfileResponse>

    /**
     * Both path values are URL-encoded by Retrofit, because encoded is not set on either Path
     * annotation.
     */
    @GET("v1/listeners/{listener_profile_id}/resource/{resource_id}")
    suspend fun getTracksList(
        @Path("listener_profile_id") listenerProfileId: String,
        @Path("resource_id") resourceId: String
    ): Response<TrackListResponse>

    @POST("v1/listeners/{listener_profile_id}/resource/{resource_id}/action")
    suspend fun registerAction(
        @Path("listener_profile_id") listenerProfileId: String,
        @Path("resource_id") resourceId: String,
        @Body listenerAction: ListenerAction
    ): Response<RegisterActionResponse>

}
