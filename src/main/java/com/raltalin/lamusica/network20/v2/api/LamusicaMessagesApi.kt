/*
 * Fetches general and sponsored messages with two GETs that take no parameters; both parse into
 * the same MessagesApiResponse type, so callers handle them the same way.
 */
package com.raltalin.lamusica.network20.v2.api

import com.raltalin.lamusica.model20.MessagesApiResponse
import retrofit2.Response
import retrofit2.http.GET

interface LamusicaMessagesApi {

    @GET("messages")
    suspend fun getMessages(): Response<MessagesApiResponse>

    @GET("messages/sponsored")
    suspend fun getSponsored(): Response<MessagesApiResponse>
}
