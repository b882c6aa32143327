/*
 * A singleton factory for the app's Retrofit service interfaces. Each property getter builds a
 * fresh Retrofit instance on every access, using the base URL that remoteConfigResponse holds at
 * that moment. Replacing the config therefore redirects later lookups, while services already
 * obtained keep their old URL. All services share one OkHttpClient with ErrorInterceptor and
 * 30-second timeouts; the livestream client is separate and is created on first use.
 */
package com.raltalin.lamusica.network20.v2.builder

import com.raltalin.lamusica.model20.AppConfig
import com.raltalin.lamusica.network20.v2.api.LamusicaAuthApi
import com.raltalin.lamusica.network20.v2.api.LamusicaCatalogApi
import com.raltalin.lamusica.network20.v2.api.LamusicaCategoriesApi
import com.raltalin.lamusica.network20.v2.api.LamusicaChartsApi
import com.raltalin.lamusica.network20.v2.api.LamusicaChatApi
import com.raltalin.lamusica.network20.v2.api.LamusicaLivestreamApi
import com.raltalin.lamusica.network20.v2.api.LamusicaLocationApi
import com.raltalin.lamusica.network20.v2.api.LamusicaMessagesApi
import com.raltalin.lamusica.network20.v2.api.LamusicaPlaylistApi
import com.raltalin.lamusica.network20.v2.api.LamusicaPlaylistRecEngineApi
import com.raltalin.lamusica.network20.v2.api.LamusicaPodcastApi
import com.raltalin.lamusica.network20.v2.api.LamusicaPodcastRecEngineApi
import com.raltalin.lamusica.network20.v2.api.LamusicaRecommendApi
import com.raltalin.lamusica.network20.v2.api.LamusicaSearchApi
import com.raltalin.lamusica.network20.v2.api.LamusicaStationApi
import com.raltalin.lamusica.network20.v2.api.LamusicaUserApi
import com.raltalin.lamusica.network20.v2.api.LamusicaVideosApi
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object LamusicaNetworkBuilder {

    /**
     * The loaded remote config (AppConfigRepository stores it); the APIs below are built on the base
     * URLs it names at the time they are asked for.
     */
    var remoteConfigResponse = AppConfig()

    /**
     * Built once with the object and reused by every service, so the interceptor and the timeouts
     * apply to all base URLs.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(ErrorInterceptor())
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS).build()

    /**
     * The livestream screens' client, which checks certificates and host names as OkHttp does by
     * default.
     */
    val livestreamOkHttpClient: OkHttpClient by lazy { OkHttpClient() }

    /**
     * Gson converts request and response bodies. Retrofit requires the base URL to end with a
     * slash, so a config URL without one throws here when the service is requested.
     */
    private fun <T> api(baseUrl: String, service: Class<T>): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .build()
        .create(service)

    /**
     * A getter rather than a stored value, so each API below reads the current
     * remoteConfigResponse; before any config is stored, it holds AppConfig()'s defaults.
     */
    private val baseUrls get() = remoteConfigResponse.baseUrls

    /**
     * Auth and chat each take their own host from the config.
     */
    val authApi: LamusicaAuthApi get() = api(baseUrls.authApi, LamusicaAuthApi::class.java)
    val chatApi: LamusicaChatApi get() = api(baseUrls.chatApi, LamusicaChatApi::class.java)
    /**
     * These content services all share coreApi, but each access still gets its own Retrofit
     * instance.
     */
    val catalogApi: LamusicaCatalogApi get() = api(baseUrls.coreApi, LamusicaCatalogApi::class.java)
    val categoryApi: LamusicaCategoriesApi get() = api(baseUrls.coreApi, LamusicaCategoriesApi::class.java)
    val chartsApi: LamusicaChartsApi get() = api(baseUrls.coreApi, LamusicaChartsApi::class.java)
    val livestreamApi: LamusicaLivestreamApi get() = api(baseUrls.coreApi, LamusicaLivestreamApi::class.java)
    val locationApi: LamusicaLocationApi get() = api(baseUrls.coreApi, LamusicaLocationApi::class.java)
    val messagesApi: LamusicaMessagesApi get() = api(baseUrls.coreApi, LamusicaMessagesApi::class.java)
    val playlistApi: LamusicaPlaylistApi get() = api(baseUrls.coreApi, LamusicaPlaylistApi::class.java)
    val podcastApi: LamusicaPodcastApi get() = api(baseUrls.coreApi, LamusicaPodcastApi::class.java)
    val recommendApi: LamusicaRecommendApi get() = api(baseUrls.coreApi, LamusicaRecommendApi::class.java)
    val searchApi: LamusicaSearchApi get() = api(baseUrls.coreApi, LamusicaSearchApi::class.java)
    val stationApi: LamusicaStationApi get() = api(baseUrls.coreApi, LamusicaStationApi::class.java)
    val videoApi: LamusicaVideosApi get() = api(baseUrls.coreApi, LamusicaVideosApi::class.java)
    /**
     * The two recommendation-engine services and userApi below all go to the recEngine host, not
     * to coreApi.
     */
    val recEnginePodcastApi: LamusicaPodcastRecEngineApi get() = api(baseUrls.recEngine, LamusicaPodcastRecEngineApi::class.java)
    val recEnginePlaylistApi: LamusicaPlaylistRecEngineApi get() = api(baseUrls.recEngine, LamusicaPlaylistRecEngineApi::class.java)
    val userApi: LamusicaUserApi get() = api(baseUrls.recEngine, LamusicaUserApi::class.java)
}
