/*
 * Sends a search keyword to the search API. Each method returns the parsed SearchApiResponse for a
 * 2xx status and null otherwise.
 */
package com.raltalin.lamusica.network20.v2.repository

import android.util.Log
import com.raltalin.lamusica.model20.SearchApiResponse
import com.raltalin.lamusica.network20.v2.api.LamusicaSearchApi
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder

class SearchRepository {

    private val searchApi: LamusicaSearchApi = LamusicaNetworkBuilder.searchApi

    suspend fun search(keyword: String): SearchApiResponse? {
        val searchResponse = searchApi.search(keyword)
        Log.d("NetworkTrack", "searchResponse: ${searchResponse.raw().request.url}")
        if (searchResponse.isSuccessful) {
            return searchResponse.body()!!
        }
        return null
    }

    /**
     * Same flow as search, but calls the audio-only search endpoint and skips logging the request
     * URL.
     */
    suspend fun searchOnlyAudio(keyword: String): SearchApiResponse? {
        val searchResponse = searchApi.searchOnlyAudio(keyword)
        if (searchResponse.isSuccessful) {
            return searchResponse.body()!!
        }
        return null
    }

}
