/*
 * Fetches the latest charts and returns the parsed body on a successful status, or null otherwise.
 */
package com.raltalin.lamusica.network20.v2.repository

import com.raltalin.lamusica.model20.ChartsApiResponse
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder

class ChartsApiRepository {
    private val chartsApi = LamusicaNetworkBuilder.chartsApi

    suspend fun getLatest() : ChartsApiResponse? {
        val response = chartsApi.getLatest()

        return when (response.isSuccessful) {
            // An empty successful body throws through !!.
            true -> response.body()!!
            false -> null
        }
    }
}
