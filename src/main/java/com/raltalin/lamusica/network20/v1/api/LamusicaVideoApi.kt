/*
 * Declares video calls for one video by id and for paged trending, featured and newest lists.
 */
package com.raltalin.lamusica.network20.v1.api

import com.raltalin.lamusica.network20.v1.model.VideoApiResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface LamusicaVideoApi {
    @GET("")
    fun getVideoCategories()

    @GET("/api/videos/{id}")
    suspend fun getSingleVideo(@Path("id") videoId: String): Response<VideoApiResponse>

    /**
     * Orientation, resolution and an empty filter are fixed in the path, while the page number is
     * appended as the page query parameter, e.g. page=2.
     */
    @GET("/api/trending?orientation=portrait&resolution=xxhdpi&filter=")
    suspend fun  getTrendingVideoList(@Query("page") pageNum: String):Response<VideoApiResponse>

    @GET("/api/featured?orientation=portrait&resolution=xxhdpi&filter=")
    suspend fun  getFeaturedVideoList(@Query("page") pageNum: String):Response<VideoApiResponse>

    @GET("/api/recent?orientation=portrait&resolution=xxhdpi&filter=")
    suspend fun  getNewestVideoList(@Query("page") pageNum: String):Response<VideoApiResponse>
}
