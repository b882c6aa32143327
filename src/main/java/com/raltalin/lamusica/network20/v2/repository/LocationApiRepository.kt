/*
 * Wraps two remote APIs in suspend calls that return the parsed body when the HTTP status is a
 * success and null otherwise. Each method makes one request and logs its final URL under the
 * NetworkTrack tag, on success and failure alike. Then it checks isSuccessful. Nothing is caught
 * here, so any exception the call throws reaches the caller, and callers must run these methods
 * from a coroutine.
 */
package com.raltalin.lamusica.network20.v2.repository

import android.util.Log

import com.raltalin.lamusica.model20.LocationsApiResponse
import com.raltalin.lamusica.model20.RecommendApiResponse
import com.raltalin.lamusica.model20.SingleLocationApiResponse
import com.raltalin.lamusica.network20.v2.api.LamusicaLocationApi
import com.raltalin.lamusica.network20.v2.api.LamusicaRecommendApi
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder

class LocationApiRepository {

    private val locationApi: LamusicaLocationApi = LamusicaNetworkBuilder.locationApi
    private val recommendationApi: LamusicaRecommendApi = LamusicaNetworkBuilder.recommendApi

    suspend fun fetchAvailableLocations(): LocationsApiResponse? {
        val response = locationApi.getAllLocation()
        Log.d("NetworkTrack", "fetchAvailableLocations: ${response.raw().request.url}")
        return if (response.isSuccessful) {
            // A successful response with no body makes !! throw a NullPointerException instead of
            // returning null, and the other two methods behave the same way.
            response.body()!!
        } else null
    }

    suspend fun fetchHomepageData(locationId: String) : SingleLocationApiResponse? {
        val response = locationApi.getLocationData(locationId)
        Log.d("NetworkTrack", "fetchHomepageData: ${response.raw().request.url}")
        return if (response.isSuccessful) {
            response.body()!!
        } else null
    }

    suspend fun fetchRecommendData(userId: String, types: String): RecommendApiResponse? {
        val response = recommendationApi.getRecommendData(userId, types)
        Log.d("NetworkTrack", "fetchRecommendData: ${response.raw().request.url}")
        return if (response.isSuccessful) {
            response.body()!!
        } else null
    }

}
