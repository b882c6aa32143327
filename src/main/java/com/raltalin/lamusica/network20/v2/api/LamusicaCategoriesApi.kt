/*
 * Lists video categories, then the videos in a category; a category id taken from the first call's
 * result is passed to getVideosByCategory.
 */
package com.raltalin.lamusica.network20.v2.api

import com.raltalin.lamusica.model20.CategoryApiResponse
import com.raltalin.lamusica.model20.VideoApiResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface LamusicaCategoriesApi {

    /**
     * If no argument is passed, pagesize=100 is sent, which asks for up to 100 categories in one
     * call.
     */
    @GET("categories/videos")
    suspend fun getAllVideoCategories(
        @Query("pagesize") pageSize: Int = 100
    ): Response<CategoryApiResponse>

    @GET("videos")
    suspend fun getVideosByCategory(
        @Query("category_ids") categoryId: String
    ): Response<VideoApiResponse>
}
