/*
 * Fetches all playlists, a single playlist, playlist categories, the playlists of a category and a
 * track list through one playlist API. Each is a suspend call that returns the parsed body on an
 * HTTP success status and null otherwise. No call is wrapped in a try, so any exception a request
 * throws reaches the caller.
 */
package com.raltalin.lamusica.network20.v2.repository

import android.util.Log

import com.raltalin.lamusica.model20.CategoryPlaylistsApiResponse
import com.raltalin.lamusica.model20.PlaylistApiResponse
import com.raltalin.lamusica.model20.PlaylistCategoryApiResponse
import com.raltalin.lamusica.network20.v1.model.TrackListResponse
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder

class PlaylistApiRepository {

    private val playlistApiV2 = LamusicaNetworkBuilder.playlistApi

    suspend fun getAllPlaylists(): PlaylistApiResponse? {

        val allPlaylistsResponse = playlistApiV2.getAllPlaylist()

        // Unlike the !! methods below, a successful response with no body also returns null here,
        // and this method logs no URL.
        return if (allPlaylistsResponse.isSuccessful) {
            allPlaylistsResponse.body()
        } else {
            null
        }

    }

    suspend fun getSinglePlaylistInfo(playlistID: String): PlaylistApiResponse? {

        val singlePlaylistResponse = playlistApiV2.getSinglePlaylist(playlistID)
        Log.d("NetworkTrack", "getSinglePlaylistInfo: ${singlePlaylistResponse.raw().request.url}")

        return if (singlePlaylistResponse.isSuccessful) {
            singlePlaylistResponse.body()!!
        } else null

    }


    /**
     * Callers that omit page get the first page, and the value is passed through unchanged as a
     * named argument.
     */
    suspend fun getPlaylistsCategories(page: Int = 1): PlaylistCategoryApiResponse? {

        val playlistsCategoriesResponse = playlistApiV2.getAllCategories(page = page)
        Log.d("NetworkTrack", "playlistsCategoriesResponse: ${playlistsCategoriesResponse.raw().request.url}")
        return if (playlistsCategoriesResponse.isSuccessful) {
            playlistsCategoriesResponse.body()!!
        } else null
    }

    suspend fun getAllPlaylistOfCategory(id: String): CategoryPlaylistsApiResponse? {

        val allPlaylistsOfCategoryResponse = playlistApiV2.getAllPlaylistOfCategory(id)
        Log.d("NetworkTrack", "getAllPlaylistOfCategory: ${allPlaylistsOfCategoryResponse.raw().request.url}")
        return if (allPlaylistsOfCategoryResponse.isSuccessful) {
            allPlaylistsOfCategoryResponse.body()!!
        } else null

    }


    // Single Playlist Detail
    suspend fun getTracksList(resourceId: String): TrackListResponse? {

        val trackLisTResponse = playlistApiV2.getTracksList(resourceId)
        Log.d("NetworkTrack", "request url: ${trackLisTResponse.raw().request.url}")

        return if (trackLisTResponse.isSuccessful) {
            // There is no !! here, so an empty successful body returns null, the same as a failed
            // status.
            trackLisTResponse.body()
        } else null

    }


}
