/*
 * Holds one shared set of Retrofit services, grouped into five Retrofit instances by backend:
 * cards, audio, search, ads and the recommendation engine. Each instance takes its base URL from
 * remoteConfigResponse when the object is first accessed, and every API val is created from those
 * instances during that same initialization. All instances parse bodies with Gson.
 */
package com.raltalin.lamusica.network20.v1.builder

import com.raltalin.lamusica.network20.v1.api.LamusicaAdsApi
import com.raltalin.lamusica.network20.v1.api.LamusicaCardsApi
import com.raltalin.lamusica.network20.v1.api.LamusicaPlaylistApi
import com.raltalin.lamusica.network20.v1.api.LamusicaPlaylistRecEngineApi
import com.raltalin.lamusica.network20.v1.api.LamusicaPodcastApi
import com.raltalin.lamusica.network20.v1.api.LamusicaPodcastRecEngineApi
import com.raltalin.lamusica.network20.v1.api.LamusicaRadioApi
import com.raltalin.lamusica.network20.v1.api.LamusicaSearchApi
import com.raltalin.lamusica.network20.v1.api.LamusicaUserApi
import com.raltalin.lamusica.network20.v1.api.LamusicaVideoApi
import com.raltalin.lamusica.network20.v1.model.LamusicaAppConfigResponse
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Deprecated("use classes from v2 package")
object LamusicaNetworkBuilder {
    /**
     * Starts as a default-constructed config; its baseUrls fields supply every base URL below,
     * read once in declaration order during initialization.
     */
    var remoteConfigResponse = LamusicaAppConfigResponse()

    private val cardsInstance: Retrofit = Retrofit.Builder()
        .baseUrl(remoteConfigResponse.baseUrls.cardsApi)
        .addConverterFactory(GsonConverterFactory.create())
        .build()


    /**
     * The base path is coreApi plus /audio/, but services whose paths begin with a slash resolve
     * from the host root and ignore this /audio/ segment.
     */
    private val audioInstance: Retrofit = Retrofit.Builder()
        .baseUrl(remoteConfigResponse.baseUrls.coreApi + "/audio/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    private val searchInstance: Retrofit = Retrofit.Builder()
        .baseUrl(remoteConfigResponse.baseUrls.coreApi)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    private val adsInstance: Retrofit = Retrofit.Builder()
        .baseUrl(remoteConfigResponse.baseUrls.gatewayApi)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    private val recEngineInstance: Retrofit = Retrofit.Builder()
        .baseUrl(remoteConfigResponse.baseUrls.recEngine)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * Replaces the stored config only; the Retrofit instances and API vals were already built from
     * the earlier value and keep their base URLs.
     */
    fun setRemoteConfig(appConfig: LamusicaAppConfigResponse) {
        remoteConfigResponse = appConfig
    }

    val cardsApi: LamusicaCardsApi = cardsInstance.create(LamusicaCardsApi::class.java)
    /**
     * Radio, playlist, video and podcast services share the audio instance, so they share its base
     * URL and converter.
     */
    val radioApi: LamusicaRadioApi = audioInstance.create(LamusicaRadioApi::class.java)
    val playlistApi: LamusicaPlaylistApi = audioInstance.create(LamusicaPlaylistApi::class.java)
    val videoApi: LamusicaVideoApi = audioInstance.create(LamusicaVideoApi::class.java)
    val podcastApi: LamusicaPodcastApi = audioInstance.create(LamusicaPodcastApi::class.java)
    val userApi: LamusicaUserApi = recEngineInstance.create(LamusicaUserApi::class.java)
    val recEnginePlaylistApi: LamusicaPlaylistRecEngineApi = recEngineInstance.create(LamusicaPlaylistRecEngineApi::class.java)
    val recEnginePodcastApi: LamusicaPodcastRecEngineApi = recEngineInstance.create(LamusicaPodcastRecEngineApi::class.java)
    val searchApi: LamusicaSearchApi = searchInstance.create(LamusicaSearchApi::class.java)
    val adsApi: LamusicaAdsApi = adsInstance.create(LamusicaAdsApi::class.java)
}
