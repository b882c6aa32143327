/*
 * Builds a single Retrofit client for the app config API with AppConfigErrorInterceptor and
 * 120-second connect, write and read timeouts, and exposes it as appConfigApi.
 */
package com.raltalin.lamusica.network20.v2.builder

import com.raltalin.lamusica.network20.v2.api.LamusicaAppConfigApi
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object LamusicaAppConfigNetworkReq {

    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(AppConfigErrorInterceptor())
        .connectTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS).build()

    /**
     * The lamusica.config_host system property replaces the default host. The base URL must end
     * with a slash, or Retrofit rejects it.
     */
    private val appConfigInstance: Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("lamusica.config_host", "https://config.radio-app.example/")!!)
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .build()


    /**
     * Properties initialise in declaration order, so the client and the Retrofit instance already
     * exist when this service is created.
     */
    val appConfigApi: LamusicaAppConfigApi = appConfigInstance.create(LamusicaAppConfigApi::class.java)


}
