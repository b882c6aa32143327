/*
 * Fetches the podcast list, single podcasts and a podcast's episodes over Retrofit, and offers
 * each fetch both as a suspend function and as a CompletableFuture. Each call* method starts the
 * matching suspend function in GlobalScope, so the request runs on the default dispatcher and is
 * not tied to any caller's lifecycle. Podcasts come from podcastApi and episodes from
 * recEnginePodcastApi, both taken from the shared network builder.
 */
package com.raltalin.lamusica.network20.v1.repository

import com.raltalin.lamusica.network20.v1.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.network20.v1.model.EpisodeApiResponse
import com.raltalin.lamusica.network20.v1.model.PodcastApiResponse
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.future.future
import retrofit2.Response

class PodcastApiRepository {

    private val podcastApi = LamusicaNetworkBuilder.podcastApi
    private val podcastRecEngineApi = LamusicaNetworkBuilder.recEnginePodcastApi

    /**
     * Construction reads remoteConfigResponse from the builder, so that value must be available
     * before a repository is created.
     */
    init {
        val configTest =
            "configTest : ${LamusicaNetworkBuilder.remoteConfigResponse.title} \n"
        print(configTest)
    }

    fun callGetAllPodcastFunction(): CompletableFuture<PodcastApiResponse?> {
        return GlobalScope.future {
            getAllPodcasts()
        }
    }

    fun callGetSinglePodcastFunction(podcastId: String): CompletableFuture<PodcastApiResponse?> {
        return GlobalScope.future {
            getSinglePodcast(podcastId)
        }
    }

    fun callGetSinglePodcastAllEpisodesFunction(podcastId: String): CompletableFuture<EpisodeApiResponse?> {
        return GlobalScope.future {
            getSinglePodcastAllEpisodes(podcastId)
        }
    }


    suspend fun getAllPodcasts(): PodcastApiResponse? {
        val response: Response<PodcastApiResponse> = podcastApi.getAllPodcast()
        // isSuccessful is true only for HTTP 200–299, and any other status gives null; a 2xx reply
        // with no body throws through the non-null assertion, and that exception, like a network
        // error, completes the future exceptionally.
        return if (response.isSuccessful) {
            response.body()!!
        } else {
            null
        }
    }

    suspend fun getSinglePodcast(podcastId: String): PodcastApiResponse? {
        val response: Response<PodcastApiResponse> = podcastApi.getSinglePodcast(podcastId)
        return if (response.isSuccessful) {
            response.body()!!
        } else {
            null
        }
    }

    suspend fun getSinglePodcastAllEpisodes(podcastId: String): EpisodeApiResponse? {
        val response: Response<EpisodeApiResponse> = podcastRecEngineApi.getSinglePodcastAllEpisodes(podcastId)
        return if (response.isSuccessful) {
            response.body()!!
        } else {
            null
        }
    }

}
