/*
 * Requests geolocation from the client built by IpApiNetworkBuilder and logs the request URL. It
 * returns the parsed body on success or null otherwise.
 */
package com.raltalin.lamusica.network20.v2.repository

import android.util.Log
import com.raltalin.lamusica.model20.GeolocationResponse
import com.raltalin.lamusica.network20.v2.builder.IpApiNetworkBuilder

class IpApiRepository {
    private val ipApi = IpApiNetworkBuilder.lamusicaIpApi

    suspend fun getGeolocation() : GeolocationResponse? {
        val response = ipApi.getGeolocation()

        Log.d("NetworkTrack", "getGeolocation: ${response.raw().request.url}")

        return if(response.isSuccessful) {
            // This throws if a successful response has no body.
            response.body()!!
        } else {
            null
        }
    }
}
