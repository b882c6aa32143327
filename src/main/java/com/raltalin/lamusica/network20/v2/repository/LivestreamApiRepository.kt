/*
 * Queries the livestream endpoints in three ways: a general check of current streams, the current
 * streams for one dmaId, and a single stream by id or slug within a dmaId. Each call returns the
 * parsed body on a successful status and null otherwise. Unlike several sibling repositories, an
 * empty successful body also comes back as null here rather than throwing.
 */
package com.raltalin.lamusica.network20.v2.repository

import android.util.Log
import com.raltalin.lamusica.model20.LivestreamApiResponse
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder

class LivestreamApiRepository {
    private val livestreamApi = LamusicaNetworkBuilder.livestreamApi

    /**
     * Unlike the two lookups below, this call does not log its request URL.
     */
    suspend fun checkCurrentLiveStreams() : LivestreamApiResponse? {
        val response = livestreamApi.checkCurrentLivestreams()

        return if(response.isSuccessful) {
            response.body()
        } else {
            null
        }
    }

    suspend fun getCurrentLiveStreams(dmaId: String) : LivestreamApiResponse? {
        val response = livestreamApi.getCurrentLivestreams(dmaId)

        Log.d("NetworkTrack", "getCurrentLiveStreams: ${response.raw().request.url}")

        return if(response.isSuccessful) {
            response.body()
        } else {
            null
        }
    }

    suspend fun getSingleLivestreamByIdOrSlug(livestreamIdOrSlug: String, dmaId: String) : LivestreamApiResponse? {
        val response = livestreamApi.getSingleLivestream(livestreamIdOrSlug, dmaId)

        Log.d("NetworkTrack", "getSingleLivestreamByIdOrSlug: ${response.raw().request.url}")

        return if(response.isSuccessful) {
            response.body()
        } else {
            null
        }
    }
}
