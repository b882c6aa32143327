/*
 * Wraps the video and category endpoints supplied by LamusicaNetworkBuilder in suspend functions
 * that must run in a coroutine. On success each method returns the parsed body, or just its items
 * for getFeed; on any non-success status it returns null. getSections is the only composite call:
 * after loading the sections it walks the first section's rows. For each automated row with a feed
 * URL, it fetches that feed through a separately built Retrofit client and appends the results to
 * the row's own list. Most methods log the final request URL under the "NetworkTrack" tag.
 */
package com.raltalin.lamusica.network20.v2.repository

import android.util.Log
import com.raltalin.lamusica.model20.CategoryApiResponse
import com.raltalin.lamusica.model20.Content
import com.raltalin.lamusica.model20.ShowApiResponse
import com.raltalin.lamusica.model20.VideoAdCompanionResponse
import com.raltalin.lamusica.model20.VideoApiResponse
import com.raltalin.lamusica.model20.VideoSectionsApiResponse
import com.raltalin.lamusica.network20.v2.api.LamusicaCategoriesApi
import com.raltalin.lamusica.network20.v2.api.LamusicaVideosApi
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url

class VideoApiRepository {

    /**
     * Both API instances come from LamusicaNetworkBuilder, so this class builds no Retrofit client
     * for them; only getFeed builds its own.
     */
    private val videoApi: LamusicaVideosApi = LamusicaNetworkBuilder.videoApi
    private val categoryApi: LamusicaCategoriesApi = LamusicaNetworkBuilder.categoryApi

    // Loads the feed of an automated section row
    interface ApiService {
        @GET
        suspend fun getFeed(@Url url: String): Response<ShowApiResponse>
    }

    /**
     * Builds a new Retrofit client on every call and returns only the items list of the
     * ShowApiResponse, or null on failure, so getSections can merge the list into a row.
     */
    suspend fun getFeed(url: String): ArrayList<Content>? {
        val apiService = createRetrofitClient()
        val response = apiService.getFeed(url)
        Log.d("NetworkTrack", "getFeed: ${response.raw().request.url}")
        return if (response.isSuccessful) {
            response.body()!!.items
        } else {
            null
        }
    }

    suspend fun getSections(): VideoSectionsApiResponse? {
        val response = videoApi.getSections()
        Log.d("NetworkTrack", "getSections: ${response.raw().request.url}")

        if (response.isSuccessful) {
            val sections = response.body()!!

            // Only the first section's rows get feed items merged in; empty sections.items merges
            // nothing.
            sections.items.firstOrNull()?.rows?.forEach { row ->
                if (row.automated) {
                    if (!row.feedUrl.isNullOrEmpty()) {
                        // rowItems is the same list object as row.items, so addAll changes the
                        // sections object returned below; feed items end up after the row's own
                        // items.
                        val rowItems = row.items
                        // Feeds are fetched one after another inside this coroutine, so a first
                        // section with 3 automated rows means 4 requests in total before sections
                        // is returned.
                        val automatedItems = getFeed(row.feedUrl)
                        // getFeed returns null on a failed response; that row then keeps only its
                        // own items.
                        if (automatedItems != null) rowItems.addAll(automatedItems)
                    }
                }
            }
            return sections
        }

        return null
    }


    suspend fun getShow(showId: String): ShowApiResponse? {
        val response = videoApi.getShow(showId)
        Log.d("NetworkTrack", "getShow: ${response.raw().request.url}")

        return if (response.isSuccessful) {
            response.body()!!
        } else {
            null
        }
    }

    /**
     * The log label here reads getShowVideos, not the method name.
     */
    suspend fun getShowEpisodes(showId: String, timestamp: String): ShowApiResponse? {
        val response = videoApi.getShowEpisodes(showId, timestamp)
        Log.d("NetworkTrack", "getShowVideos: ${response.raw().request.url}")

        return if (response.isSuccessful) {
            response.body()!!
        } else {
            null
        }
    }

    suspend fun getShowEpisode(showId: String, episodeId: String): ShowApiResponse? {
        val response = videoApi.getShowEpisode(showId, episodeId)
        Log.d("NetworkTrack", "getShowEpisode: ${response.raw().request.url}")

        return if (response.isSuccessful) {
            response.body()!!
        } else {
            null
        }
    }

    /**
     * With no arguments this requests page 1 with 10 entries.
     */
    suspend fun getMoments(pageSize: Int = 10, pageNumber: Int = 1): ShowApiResponse? {
        val response = videoApi.getMoments(pageSize, pageNumber)
        Log.d("NetworkTrack", "getMoments: ${response.raw().request.url}")

        return if (response.isSuccessful) {
            response.body()!!
        } else {
            null
        }
    }


    /**
     * A null topMomentId is passed straight through to the API call.
     */
    suspend fun getMomentVideos(topMomentId: String?, pageSize: Int, pageNumber: Int=1): VideoApiResponse? {
        val response = videoApi.getMomentVideos(topMomentId, pageSize, pageNumber)
        Log.d("NetworkTrack", "getMomentVideos: ${response.raw().request.url}")

        return if (response.isSuccessful) {
            response.body()!!
        } else {
            null
        }
    }

    /**
     * This overload takes (Int, Int) instead of (String, String) and calls getAllVideos rather
     * than a show endpoint; it logs nothing.
     */
    suspend fun getShowEpisodes(pageSize: Int, pageNumber: Int = 1): VideoApiResponse? {
        val response = videoApi.getAllVideos(pageSize, pageNumber)
        return if (response.isSuccessful) {
            response.body()!!
        } else {
            null
        }
    }




    /**
     * Unlike the video calls, the category calls write no log line.
     */
    suspend fun getCategories(): CategoryApiResponse? {
        val response = categoryApi.getAllVideoCategories()
        return if (response.isSuccessful) {
            response.body()!!
        } else {
            null
        }
    }


    suspend fun getVideosByCategory(categoryId: String): VideoApiResponse? {
        val response = categoryApi.getVideosByCategory(categoryId)
        return if (response.isSuccessful) {
            response.body()!!
        } else {
            null
        }
    }

    /**
     * getNewestVideos, getTrendingVideos and getFeaturedVideos send the same getAllVideos request
     * with only the page number, so for the same page they return the same data.
     */
    suspend fun getNewestVideos(pageNum: Int): VideoApiResponse? {
        val response = videoApi.getAllVideos(pageNumber = pageNum)
        return if (response.isSuccessful) {
            response.body()!!
        } else {
            null
        }
    }

    suspend fun getTrendingVideos(pageNum: Int): VideoApiResponse? {
        val response = videoApi.getAllVideos(pageNumber = pageNum)
        return if (response.isSuccessful) {
            response.body()!!
        } else {
            null
        }
    }

    suspend fun getFeaturedVideos(pageNum: Int): VideoApiResponse? {
        val response = videoApi.getAllVideos(pageNumber = pageNum)
        return if (response.isSuccessful) {
            response.body()!!
        } else {
            null
        }
    }

    suspend fun getSingleVideo(videoId: String): VideoApiResponse? {
        val response = videoApi.getSingleVideo(videoId)
        Log.d("NetworkTrack", "getSingleVideo: ${response.raw().request.url}")
        return if (response.isSuccessful) {
            response.body()!!
        } else {
            null
        }
    }

    suspend fun getVideoAdCompanion(dma: String): VideoAdCompanionResponse? {
        val response = videoApi.getVideoAdCompanion(dma)
        Log.d("NetworkTrack", "getVideoAdCompanion: ${response.raw().request.url}")
        return if (response.isSuccessful) {
            response.body()!!
        } else {
            null
        }
    }

    // Creates a client whose requests pass a full URL
    fun createRetrofitClient(): ApiService {
        // Retrofit requires a base URL even though requests pass their own; a relative feedUrl
        // would resolve against it, and Gson parses each body into ShowApiResponse.
        val retrofit = Retrofit.Builder()
            .baseUrl("https://api-dev.media-app.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        return retrofit.create(ApiService::class.java)
    }
}
