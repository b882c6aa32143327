/*
 * Loads radio station data from the station API, logging each request URL and returning the parsed
 * StationApiResponse for a 2xx status or null otherwise. Both methods take a day number that
 * defaults to 0.
 */
package com.raltalin.lamusica.network20.v2.repository

import android.util.Log
import com.raltalin.lamusica.model20.StationApiResponse
import com.raltalin.lamusica.network20.v2.api.LamusicaStationApi
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder

class StationApiRepository {

    private val radioApi: LamusicaStationApi = LamusicaNetworkBuilder.stationApi

    /**
     * Calling with no argument sends day = 0 to the API.
     */
    suspend fun getAllRadioStations(day: Int = 0): StationApiResponse? {
        val radioApiResponse = radioApi.getAllStations(day = day)
        Log.d("NetworkTrack", "radioApiResponse: ${radioApiResponse.raw().request.url}")
        print("check")
        if (radioApiResponse.isSuccessful) {
            return radioApiResponse.body()!!
        }
        return null
    }

    /**
     * Selects one station by stationId, yet returns the same StationApiResponse type as the full
     * station list.
     */
    suspend fun getSingleStation(stationId: String, day: Int = 0): StationApiResponse? {
        val radioApiResponse = radioApi.getSingleStation(stationId = stationId, day = day)
        Log.d("NetworkTrack", "radioApiResponse: ${radioApiResponse.raw().request.url}")
        print("check")
        if (radioApiResponse.isSuccessful) {
            return radioApiResponse.body()!!
        }
        return null
    }

}
