/*
 * Fetches podcasts and episodes from two remote APIs and unwraps their Retrofit responses for
 * callers. Most methods return the parsed body for a 2xx status and null otherwise, and most log
 * the request URL first. getEpisodes instead reads the raw JSON, branches on its "success" flag,
 * and returns a PodcastsResponse rather than null, so HTTP failures and API-level failures both
 * arrive as Error values. No state is kept beyond the two API references, so the methods can be
 * called in any order.
 */
package com.raltalin.lamusica.network20.v2.repository

import android.util.Log
import com.google.gson.Gson
import com.raltalin.lamusica.model20.PodcastApiResponse
import com.raltalin.lamusica.model20.PodcastEpisode
import com.raltalin.lamusica.model20.PodcastEpisodeApiResponse
import com.raltalin.lamusica.model20.PodcastEpisodeV2
import com.raltalin.lamusica.model20.PodcastSuccessResponse
import com.raltalin.lamusica.model20.PodcastsErrorResponse
import com.raltalin.lamusica.model20.PodcastsResponse
import com.raltalin.lamusica.network20.v2.api.LamusicaPodcastApi
import com.raltalin.lamusica.network20.v2.api.LamusicaPodcastRecEngineApi
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import org.json.JSONObject

class PodcastApiRepository {
    /**
     * Both API instances are read from LamusicaNetworkBuilder once, when the repository is
     * constructed, and every call on this repository goes through them.
     */
    private val podcastApi: LamusicaPodcastApi = LamusicaNetworkBuilder.podcastApi
    private val podcastRecEngineApi: LamusicaPodcastRecEngineApi = LamusicaNetworkBuilder.recEnginePodcastApi

    suspend fun getAllPodcasts(page: Int): PodcastApiResponse? {
        val podcastResponse = podcastApi.getAllPodcasts(page)
        Log.d("NetworkTrack", "getAllPodcasts: ${podcastResponse.raw().request.url}")
        if (podcastResponse.isSuccessful) {
            return podcastResponse.body()!!
        }
        return null
    }

    suspend fun getSinglePodcast(podcastId: String): PodcastApiResponse? {
        val podcastResponse = podcastApi.getSinglePodcast(podcastId)
        Log.d("NetworkTrack", "getSinglePodcast: ${podcastResponse.raw().request.url}")
        if (podcastResponse.isSuccessful) {
            return podcastResponse.body()!!
        }
        return null
    }

    /**
     * Pages by page number, and passes the timestamp through unchanged. getPodcastEpisodes pages
     * by limit and offset on the other API instead.
     */
    suspend fun getEpisodes(
        podcastId: String,
        page: Int,
        timestamp: String
    ): PodcastsResponse {
        // בצע את הקריאה ל-API
        val response = podcastApi.getPodcastEpisodes(podcastId, page,timestamp)

        Log.d("NetworkTrack", "getEpisodes: ${response.raw().request.url}")

        return if (response.isSuccessful) {
            // המרת גוף התגובה ל-String
            val jsonString = response.body()?.string()

            if (jsonString != null) {
                // בדוק אם השדה "success" ב-JSON הוא true או false
                val isSuccess = JSONObject(jsonString).getBoolean("success")

                if (isSuccess) {
                    // המר ל-PodcastSuccessResponse אם הצלחה
                    val successResponse = Gson().fromJson(jsonString, PodcastSuccessResponse::class.java)
                    PodcastsResponse.Success(successResponse!!)
                } else {
                    // המר ל-PodcastsErrorResponse אם יש שגיאה
                    val errorResponse = Gson().fromJson(jsonString, PodcastsErrorResponse::class.java)
                    PodcastsResponse.Error(errorResponse!!)
                }
            } else {
                // אם ה-body של התגובה ריק, החזר שגיאה
                PodcastsResponse.Error(PodcastsErrorResponse(false, "Empty response body", 500))
            }
        } else {
            // אם הקריאה ל-API לא הצליחה, החזר שגיאה
            PodcastsResponse.Error(PodcastsErrorResponse(false, "Network error", response.code()))
        }
    }

    /**
     * Uses the recommendation-engine API. With the defaults, a call with only podcastId requests
     * the first 30 episodes (offset 0). On success the body is returned as-is, so it may be null.
     */
    suspend fun getPodcastEpisodes(
        podcastId: String,
        limit: Int = 30,
        offset: Int = 0
    ): PodcastEpisodeApiResponse? {
        val episodeResponse = podcastRecEngineApi.getPodcastEpisodes(podcastId, limit, offset)
        Log.d("NetworkTrack", "getPodcastEpisodes: ${episodeResponse.raw().request.url}")
        if (episodeResponse.isSuccessful) {
            return episodeResponse.body()
        }
        return null
    }

    /**
     * Reads from the recommendation-engine API and returns PodcastEpisode. getEpisode uses the
     * main podcast API and returns PodcastEpisodeV2.
     */
    suspend fun getSingleEpisode(podcastId: String, episodeId: String): PodcastEpisode? {
        val episodeResponse = podcastRecEngineApi.getSingleEpisode(podcastId, episodeId)
        Log.d("NetworkTrack", "getSingleEpisode: ${episodeResponse.raw().request.url}")
        if (episodeResponse.isSuccessful) {
            return episodeResponse.body()
        }
        return null
    }

    suspend fun getEpisode(
        podcastId: String,
        episodeId: String,
    ): PodcastEpisodeV2? {
        // Unlike the other methods here, this one does not log the request URL.
        val response = podcastApi.getPodcastEpisode(podcastId, episodeId)
        if (response.isSuccessful) {
            // Only the first item is returned; a successful body with an empty items list returns
            // null.
            return response.body()!!.items.firstOrNull()
        }
        return null
    }

}
