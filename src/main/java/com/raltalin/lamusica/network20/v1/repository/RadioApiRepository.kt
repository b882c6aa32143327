/*
 * Fetches all radio stations, or one by id, through the shared radio client, offering each fetch
 * as a suspend function and as a CompletableFuture started in GlobalScope.
 */
package com.raltalin.lamusica.network20.v1.repository

import com.raltalin.lamusica.network20.v1.api.LamusicaRadioApi
import com.raltalin.lamusica.network20.v1.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.network20.v1.model.RadioApiResponse
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.future.future

class RadioApiRepository {

    /**
     * The cast throws ClassCastException during construction if the builder's radioApi is not a
     * LamusicaRadioApi.
     */
    val audioApi = LamusicaNetworkBuilder.radioApi as LamusicaRadioApi

    init {
        print(
            "configTest : ${LamusicaNetworkBuilder.remoteConfigResponse.title} \n"
        )
    }

    fun callGetAllRadioStationFunction(): CompletableFuture<RadioApiResponse?> {
        return GlobalScope.future { getAllRadioStation() }
    }

    fun callGetSingleStationFunction(stationId: String): CompletableFuture<RadioApiResponse?> {
        return GlobalScope.future { getSingleStation(stationId) }
    }


    suspend fun getAllRadioStation(): RadioApiResponse? {
        val response = audioApi.getAllRadioStation()
        print("check")
        // A 2xx reply returns its body and throws if the body is missing; any other status returns
        // null, so callers cannot tell an HTTP failure from a missing station.
        return if (response.isSuccessful) {
            response.body()!!
        } else {
            null
        }
    }

    suspend fun getSingleStation(stationId: String): RadioApiResponse? {
        val response = audioApi.getSingleRadioStation(stationId)
        print("check")
        return if (response.isSuccessful) {
            response.body()!!
        } else {
            null
        }
    }

}
