/*
 * Reads a station's contest plays for a given time and submits a participant's form entry.
 */
package com.raltalin.lamusica.network20.v2.api

import com.raltalin.lamusica.model20.ChatContestApiResponse
import com.raltalin.lamusica.model20.Participant
import com.raltalin.lamusica.model20.SubmitFormResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface LamusicaChatApi {

    /**
     * With encoded = true, date goes into the t query parameter unchanged, so the caller must pass
     * a value that is already URL-encoded.
     */
    @GET("stations/{id}/plays")
    suspend fun getContest(
        @Path("id") stationId: String,
        @Query(value = "t", encoded = true) date: String
    ): Response<ChatContestApiResponse>

    @POST("participants")
    suspend fun submitForm(
        @Body participant: Participant
    ): Response<SubmitFormResponse>
}
