package com.raltalin.lamusica.network20.v1.builder

import com.raltalin.lamusica.network20.v1.api.LamusicaAppConfigApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Deprecated("use classes from v2 package")
object LamusicaAppConfigNetworkReq {
    /**
     * Builds the Retrofit object along with the GSON converter that
     * uses the base URL and define the cloud location of the serialized
     * data source
     */
    private val appConfigInstance: Retrofit = Retrofit.Builder()
        .baseUrl("https://config.radio-app.example/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * A public Api object that exposes the Retrofit service
     */
    val appConfigApi: LamusicaAppConfigApi = appConfigInstance.create(LamusicaAppConfigApi::class.java)
}
