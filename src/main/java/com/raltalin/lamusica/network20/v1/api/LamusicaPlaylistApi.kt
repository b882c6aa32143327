/*
 * Declares Retrofit calls for mood, genre and featured playlist lists, a single playlist by id and
 * playlist categories, all under /audio/content on the host root.
 */
package com.raltalin.lamusica.network20.v1.api

import com.raltalin.lamusica.network20.v1.model.PlaylistApiResponse
import com.raltalin.lamusica.network20.v1.model.PlaylistsCategoriesResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface LamusicaPlaylistApi {
    /**
     * The page_size=100 query is fixed in the path, so each list request asks for up to 100 items
     * in a single page.
     */
    @GET("/audio/content/moods?page_size=100")
    suspend fun getMoodPlaylists():Response<PlaylistApiResponse>

    @GET("/audio/content/genres?page_size=100")
    suspend fun getGenrePlaylists():Response<PlaylistApiResponse>

    @GET("/audio/content/featured?page_size=100")
    suspend fun getFeaturedPlaylists():Response<PlaylistApiResponse>

    @GET("/audio/content/{id}")
    suspend fun getPlaylist(@Path("id") playlistId: String): Response<PlaylistApiResponse>

    @GET("/audio/content/categories")
    suspend fun getPlaylistsCategories(): Response<PlaylistsCategoriesResponse>
}
