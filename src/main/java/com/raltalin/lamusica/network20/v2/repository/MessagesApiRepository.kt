/*
 * Fetches plain and sponsored messages through one API, and both are parsed into the same response
 * type. Each suspend call logs its request URL and returns the body on a success status or null
 * otherwise.
 */
package com.raltalin.lamusica.network20.v2.repository

import android.util.Log

import com.raltalin.lamusica.model20.MessagesApiResponse
import com.raltalin.lamusica.network20.v2.api.LamusicaMessagesApi
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder

class MessagesApiRepository {

    private val messagesApi: LamusicaMessagesApi = LamusicaNetworkBuilder.messagesApi


    suspend fun getMessages(): MessagesApiResponse? {

        val messagesResponse = messagesApi.getMessages()
        Log.d("NetworkTrack", "getMessages: ${messagesResponse.raw().request.url}")

        return if (messagesResponse.isSuccessful) messagesResponse.body()!!
        else null
    }


    suspend fun getSponsored(): MessagesApiResponse? {

        val sponsoredResponse = messagesApi.getSponsored()
        Log.d("NetworkTrack", "getSponsored: ${sponsoredResponse.raw().request.url}")

        // A successful response with no body throws through !!, so a null result here means only a
        // non-success status.
        return if (sponsoredResponse.isSuccessful) sponsoredResponse.body()!!
        else null

    }

}
