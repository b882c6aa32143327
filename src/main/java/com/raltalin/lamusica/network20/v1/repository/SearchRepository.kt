/*
 * Fetches search results for a keyword through the shared search API client. Any unsuccessful
 * response comes back as null rather than an error.
 */
package com.raltalin.lamusica.network20.v1.repository

import com.raltalin.lamusica.network20.v1.api.LamusicaSearchApi
import com.raltalin.lamusica.network20.v1.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.network20.v1.model.SearchApiResponse

class SearchRepository {
    val searchApi: LamusicaSearchApi = LamusicaNetworkBuilder.searchApi
    init {
        // Runs each time a repository is built and prints the remote config title to standard
        // output.
        print( "configTest : "+LamusicaNetworkBuilder.remoteConfigResponse.title+ " \n")
    }
    suspend fun search(keyword: String): SearchApiResponse? {
        val response = searchApi.search(keyword = keyword)
        // Callers must treat null as a failed search.
        return if (response.isSuccessful)
            response.body()!!
        else
            null
    }
}
