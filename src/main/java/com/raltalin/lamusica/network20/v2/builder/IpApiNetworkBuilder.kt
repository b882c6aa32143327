/*
 * Builds a single Retrofit client for the IP lookup API with 30-second connect, write and read
 * timeouts and AppConfigErrorInterceptor. The object creates it when it is first accessed.
 */
package com.raltalin.lamusica.network20.v2.builder

import com.raltalin.lamusica.network20.v2.api.LamusicaIpApi
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object IpApiNetworkBuilder {

    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(AppConfigErrorInterceptor())
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS).build()

    /**
     * The lamusica.ip_api system property overrides the host. Because a fallback is given,
     * getProperty does not return null here, and Retrofit requires the base URL to end with a
     * slash.
     */
    private val appConfigInstance: Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("lamusica.ip_api", "https://pro.ip-api.com/")!!)
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .build()


    val lamusicaIpApi: LamusicaIpApi = appConfigInstance.create(LamusicaIpApi::class.java)


}
