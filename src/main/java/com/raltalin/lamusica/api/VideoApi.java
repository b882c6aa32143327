/*
 * Declares the video endpoints as a Retrofit interface. Each method that returns a
 * VideoListResponse blocks the calling thread and throws on failure. Each void method that takes a
 * Callback runs the request in the background and reports the result or error through that
 * callback.
 */
package com.raltalin.lamusica.api;

import com.raltalin.lamusica.model.video.CategoryListResponse;
import com.raltalin.lamusica.model.video.VideoListResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * The older version's video API (Retrofit 1): videos by id, the newest and trending videos and their
 * categories.
 */
public interface VideoApi {

    /**
     * The ids argument goes to the server as one query value, exactly as the caller built the
     * string.
     */
    @GET("/api/videos")
    VideoListResponse getVideo(@Query("ids") String ids, @Query("orientation") String orientation,
                               @Query("dpi") String dpi);

    @GET("/api/videos")
    void getVideo(@Query("ids") String ids, @Query("orientation") String orientation,
                  @Query("dpi") String dpi, Callback<VideoListResponse> callback);

    /**
     * This callback form of the recent list takes no categories filter, unlike the blocking form
     * below.
     */
    @GET("/api/videos/recent")
    void getRecentVideo(@Query("page") int page, @Query("dpi") String dpi, Callback<VideoListResponse> callback);

    /**
     * categories is one string, and Category.toString gives each category's id for building it.
     */
    @GET("/api/videos/recent")
    VideoListResponse getRecentVideo(@Query("page") int page, @Query("dpi") String dpi,
                                     @Query("categories") String categories);

    @GET("/api/videos/trending")
    VideoListResponse getTrendingVideo(@Query("page") int page, @Query("dpi") String dpi,
                                       @Query("categories") String categories);

    @GET("/api/videos/categories")
    void getCategories(Callback<CategoryListResponse> callback);
}
