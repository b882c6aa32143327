package com.raltalin.lamusica.network20.v1.repository

import com.raltalin.lamusica.network20.v1.api.LamusicaVideoApi
import com.raltalin.lamusica.network20.v1.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.network20.v1.model.VideoApiResponse
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.future.future

/**
 * Repository class for video API calls
 * */

class VideoApiRepository {

    /**
     * Fixed at construction: every call on this instance goes through the builder's videoApi as it
     * was then.
     */
    val videoApi: LamusicaVideoApi = LamusicaNetworkBuilder.videoApi

    /**
     * Runs on every construction and reads LamusicaNetworkBuilder.remoteConfigResponse, so that
     * value must be available before a repository is created.
     */
    init {
        val tes = "configTest : " + LamusicaNetworkBuilder.remoteConfigResponse.title + " \n"
        print(tes)
    }

    /**
     * get Newest videos from server
     * @param pageNum the page number
     * @return future of VideoList
     * */
    fun callGetNewestVideosFunction(pageNum:String):CompletableFuture<VideoApiResponse?> = GlobalScope.future { getNewestVideos(pageNum) }

    /**
     * get Trending videos from server
     * @param pageNum the page number
     * @return future of VideoList
     * */
    fun callGetTrendingVideosFunction(pageNum: String): CompletableFuture<VideoApiResponse?> = GlobalScope.future { getTrendingVideos(pageNum) }

    /**
     * get Featured videos from server
     * @param pageNum the page number
     * @return future of VideoList
     * */
    fun callGetFeaturedVideosFunction(pageNum: String): CompletableFuture<VideoApiResponse?> = GlobalScope.future { getFeaturedVideos(pageNum) }

    /**
     * get single video from server
     * @param videoId the video id
     * @return future of VideoList
     * */
    fun callGetSingleVideoFunction(videoId: String): CompletableFuture<VideoApiResponse?> = GlobalScope.future { getSingleVideo(videoId) }


    /**
     * call get newest videos api
     * @param pageNum the page number
     * @return the response body, or null if the call was not successful
     * */
    suspend fun getNewestVideos(pageNum:String): VideoApiResponse? {
        val response = this.videoApi.getNewestVideoList(pageNum)

        // Only non-2xx statuses give null; network or parsing exceptions from the call are not
        // caught here and propagate to the caller or future.
        return if (response.isSuccessful) {
            // A successful status with an empty body makes !! throw NullPointerException, which
            // completes the future exceptionally instead of returning null.
            response.body()!!
        } else {
            //TODO: handle error here
            null
        }
    }


    /**
     * call get trending videos api
     * @param pageNum the page number
     * @return the response body, or null if the call was not successful
     * */
    suspend fun getTrendingVideos(pageNum:String): VideoApiResponse? {
        val response = this.videoApi.getTrendingVideoList(pageNum)

        return if (response.isSuccessful) {
            // Same contract as getNewestVideos: empty successful body throws rather than yielding
            // null.
            response.body()!!
        } else {
            //TODO: handle error here
            null
        }
    }


    /**
     * call get featured videos api
     * @param pageNum the page number
     * @return the response body, or null if the call was not successful
     * */

    suspend fun getFeaturedVideos(pageNum:String): VideoApiResponse? {
        val response = this.videoApi.getFeaturedVideoList(pageNum)

        return if (response.isSuccessful) {
            response.body()!!
        } else {
            //TODO: handle error here
            null
        }
    }


    /**
     * call get single video api
     * @param videoId the video id
     * @return the response body, or null if the call was not successful
     * */

    suspend fun getSingleVideo(videoId: String): VideoApiResponse? {
        // Suspends until the response arrives; the id is passed through unchanged, so an empty or
        // unknown id is left to the server to answer.
        val response = this.videoApi.getSingleVideo(videoId)

        return if (response.isSuccessful) {
            response.body()!!
        } else {
            //TODO: handle error here
            null
        }
    }
}
