/*
 * Fetches all livestreams and all playlists through API clients taken from LamusicaNetworkBuilder
 * when the repository is created. Each HTTP response is unwrapped into its body, or null when the
 * status is not successful.
 */
package com.raltalin.lamusica.network20.v2.repository

import com.raltalin.lamusica.model20.LivestreamApiResponse
import com.raltalin.lamusica.model20.PlaylistApiResponse
import com.raltalin.lamusica.network20.v2.api.LamusicaLivestreamApi
import com.raltalin.lamusica.network20.v2.api.LamusicaPlaylistApi
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder

class TestRepository() {

    val livestreamApiRepository: LamusicaLivestreamApi = LamusicaNetworkBuilder.livestreamApi
    val playlistApiRepo: LamusicaPlaylistApi = LamusicaNetworkBuilder.playlistApi

    suspend fun getAllLivestream(): LivestreamApiResponse? {

        val response = livestreamApiRepository.getAllLivestream()
        System.out.print("check")

        // Callers get null both for an error status and for a successful response without a body.
        return if (response.isSuccessful) {
            response.body()
        } else {
            null
        }

    }

    suspend fun getAllPlaylist(): PlaylistApiResponse? {

        val response = playlistApiRepo.getAllPlaylist()
        return if (response.isSuccessful) {
            response.body()
        } else {
            null
        }

    }

}
