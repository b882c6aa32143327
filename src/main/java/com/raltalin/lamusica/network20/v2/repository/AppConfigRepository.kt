package com.raltalin.lamusica.network20.v2.repository

import com.raltalin.lamusica.model20.AppConfig
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.util20.VariantSelector

class AppConfigRepository {
    suspend fun fetchAppConfig() : AppConfig? {
        // On success the parsed body is also stored on LamusicaNetworkBuilder.remoteConfigResponse, so
        // later readers see the newest config; failures leave the previous value in place.
        val response = VariantSelector.appConfigEnvironment()
        return if (response.isSuccessful) {
            LamusicaNetworkBuilder.remoteConfigResponse = response.body()!!
            response.body()
        } else {
            null
        }
    }
}
