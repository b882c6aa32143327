/*
 * Browses playlists from categories down to tracks: a page of categories, then a category's
 * playlists by id, then a single playlist and its track list. The track list reuses the
 * TrackListResponse model from the v1 package.
 */
package com.raltalin.lamusica.network20.v2.api

import com.raltalin.lamusica.model20.CategoryPlaylistsApiResponse
import com.raltalin.lamusica.model20.PlaylistApiResponse
import com.raltalin.lamusica.model20.PlaylistCategoryApiResponse
import com.raltalin.lamusica.network20.v1.model.TrackListResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface LamusicaPlaylistApi {

    /**
     * With no arguments this requests page=1&pagesize=10; getAllCategories(page = 3) returns the
     * third page of 10.
     */
    @GET("categories/playlists")
    suspend fun getAllCategories(
        @Query("page")  page: Int  = 1 ,
        @Query("pagesize") pageSize: Int = 10
    ): Response<PlaylistCategoryApiResponse>

    @GET("playlists")
    suspend fun getAllPlaylist(): Response<PlaylistApiResponse>

    @GET("categories/playlists/{id}")
    suspend fun getAllPlaylistOfCategory(
        @Path("id") id: String
    ): Response<CategoryPlaylistsApiResponse>

    @GET("playlists/{id}")
    suspend fun getSinglePlaylist(
        @Path("id") id: String
    ): Response<PlaylistApiResponse>

    @GET("playlists/{id}/tracks")
    suspend fun getTracksList(
        @Path("id") id: String
    ): Response<TrackListResponse>
}
