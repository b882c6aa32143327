/*
 * Wraps the chat API for contest lookup and form submission. Each call logs the request URL under
 * the NetworkTrack tag, then returns the parsed body on a successful status or null on an error
 * status.
 */
package com.raltalin.lamusica.network20.v2.repository

import android.util.Log
import com.google.gson.Gson
import com.raltalin.lamusica.model20.ChatContestApiResponse
import com.raltalin.lamusica.model20.Participant
import com.raltalin.lamusica.model20.SubmitFormResponse
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder

class ChatApiRepository {
    private val chatApi = LamusicaNetworkBuilder.chatApi
    private val authApi = LamusicaNetworkBuilder.authApi

    suspend fun getContest(stationId: String, date: String) : ChatContestApiResponse? {
        val response = chatApi.getContest(stationId, date)

        Log.d("NetworkTrack", "getContest: ${response.raw().request.url}")

        return when (response.isSuccessful) {
            // The !! throws if a successful response has no body.
            true -> response.body()!!
            false -> null
        }
    }

    suspend fun submitForm(participant: Participant) : SubmitFormResponse? {
        // Serializes the whole participant to JSON for the debug log before the request is sent.
        Log.d("NetworkTrack", "participant: ${Gson().toJson(participant)}")

        val response = chatApi.submitForm(participant)

        Log.d("NetworkTrack", "submitForm: ${response.raw().request.url}")

        return when (response.isSuccessful) {
            true -> response.body()!!
            false -> null
        }
    }
}
