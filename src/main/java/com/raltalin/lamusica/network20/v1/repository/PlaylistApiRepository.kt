/*
 * Fetches playlist data through two API interfaces taken from LamusicaNetworkBuilder: a catalog
 * API for genre, mood, featured and single playlists and categories, and a rec-engine API for
 * creating stations, listing their tracks and posting track feedback. Each suspend method calls
 * one endpoint, checks the response status and either unwraps the body or returns null or false.
 * The call…Function methods run those suspend methods in GlobalScope.future, so Java callers get a
 * CompletableFuture whose coroutine runs apart from the caller's own scope. The class holds no
 * mutable state.
 */
package com.raltalin.lamusica.network20.v1.repository

import com.raltalin.lamusica.network20.v1.api.LamusicaPlaylistApi
import com.raltalin.lamusica.network20.v1.api.LamusicaPlaylistRecEngineApi
import com.raltalin.lamusica.network20.v1.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.network20.v1.model.PlaylistApiResponse
import com.raltalin.lamusica.network20.v1.model.PlaylistCreator
import com.raltalin.lamusica.network20.v1.model.PlaylistTrackApiResponse
import com.raltalin.lamusica.network20.v1.model.PlaylistsCategoriesResponse
import com.raltalin.lamusica.network20.v1.model.RecEngineFeedbackCreator
import com.raltalin.lamusica.network20.v1.model.RecEngineStationResponse
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.future.future
import retrofit2.Response

class PlaylistApiRepository {

    /**
     * Both API instances are read from LamusicaNetworkBuilder once, when the repository is
     * constructed, and every call reuses them.
     */
    val playlistApi: LamusicaPlaylistApi = LamusicaNetworkBuilder.playlistApi
    val playlistRecEngineApi: LamusicaPlaylistRecEngineApi = LamusicaNetworkBuilder.recEnginePlaylistApi

    /**
     * Reads remoteConfigResponse during construction, so the builder must already be able to
     * supply it before any repository is created.
     */
    init {
        print("configTest : ${LamusicaNetworkBuilder.remoteConfigResponse.title} \n")
    }

    /** CompletableFuture wrappers so that Java callers can use the suspend functions below
    */
    fun callGetGenrePlaylistFunction(): CompletableFuture<PlaylistApiResponse?> {
        // The coroutine starts at once, and an exception thrown by the suspend method completes
        // the future exceptionally instead of reaching the caller directly.
        return GlobalScope.future {
            getGenrePlaylist()
        }
    }
    fun callGetMoodPlaylistFunction(): CompletableFuture<PlaylistApiResponse?> {
        return GlobalScope.future {
            getMoodPlaylist()
        }
    }
    fun callGetFeaturedPlaylistFunction(): CompletableFuture<PlaylistApiResponse?> {
        return GlobalScope.future {
            getFeaturedPlaylist()
        }
    }

    fun callGetSinglePlaylistInfoFunction(playlistID: String): CompletableFuture<PlaylistApiResponse?> {
        return GlobalScope.future {
            getSinglePlaylistInfo(playlistID)
        }
    }

    /**
     * The future's type is non-nullable because getPlaylistTracks never returns null.
     */
    fun callGetPlaylistTracksFunction(stationSessionId: String): CompletableFuture<PlaylistTrackApiResponse> {
        return GlobalScope.future {
            getPlaylistTracks(stationSessionId)
        }
    }

    fun callCreateUserSpecificStationFunction(userId: String, playlistID: String): CompletableFuture<RecEngineStationResponse?> {
        return GlobalScope.future {
            createUserSpecificStation(userId, playlistID)
        }
    }

    /**
     * The same pattern is used by mood, featured and categories: an unsuccessful status gives
     * null, and a successful one gives the body, asserted non-null.
     */
    suspend fun getGenrePlaylist(): PlaylistApiResponse? {
        val response = playlistApi.getGenrePlaylists()
        if (response.isSuccessful) {
            return response.body()!!
        }
        return null
    }

    suspend fun getMoodPlaylist(): PlaylistApiResponse? {
        val response = playlistApi.getMoodPlaylists()
        if (response.isSuccessful) {
            return response.body()!!
        }
        return null
    }

    suspend fun getFeaturedPlaylist(): PlaylistApiResponse? {
        val response = playlistApi.getFeaturedPlaylists()
        if (response.isSuccessful) {
            return response.body()!!
        }
        return null
    }

    suspend fun getSinglePlaylistInfo(playlistID: String): PlaylistApiResponse? {
        // The request runs in a separate GlobalScope coroutine that is awaited straight away, so
        // the caller still suspends until it finishes, and await rethrows any exception from the
        // call.
        val playlistInfo = GlobalScope.async {
            playlistApi.getPlaylist(playlistID)
        }
        // Wait for the response
        val response = playlistInfo.await()
        if (response.isSuccessful) {
            return response.body()!!
        }
        return null
    }

    // The user ID is sent with a fixed numeric prefix
    suspend fun createUserSpecificStation(userId: String, playlistID: String): RecEngineStationResponse? {
        // For example, userId "42" becomes "2445581042812:42", which is sent as rc_identifier.
        val userSpVersionAndId: String =  "2445581042812:".plus(userId)
        val requestPayload: PlaylistCreator = PlaylistCreator(playlistID)
        val response: Response<RecEngineStationResponse> = playlistRecEngineApi.createAStation(
            playlistId = requestPayload,
            rc_identifier = userSpVersionAndId
        )
        // Null is returned when the status is unsuccessful or the body is missing, so the !! below
        // always has a value.
        if (response.isSuccessful && response.body() != null) {
            return response.body()!!
        }
        return null
    }

    suspend fun getPlaylistTracks(stationSessionId: String): PlaylistTrackApiResponse {
        // The station session id is passed as editorialIds, and the body is returned without
        // checking the status first.
        val response: Response<PlaylistTrackApiResponse> = playlistRecEngineApi.getAllTracks(
            editorialIds = stationSessionId
        )
        return response.body()!!
    }

    suspend fun postTrackFeedback(stationId: String, sessionId: String, trackId: String, feedbackValue: String): Boolean {
        val requestPayload: RecEngineFeedbackCreator = RecEngineFeedbackCreator(trackId, feedbackValue)
        val response: Response<RecEngineStationResponse> = playlistRecEngineApi.postSongFeedback(
            stationId = stationId,
            sessionId = sessionId,
            trackFeedback = requestPayload
        )
        if (response.isSuccessful) {
            val songFeedbackStatus = response.body()!!
            // True only when the HTTP call succeeds and the body's status code is 0, so a code of
            // 1 gives false, as does any unsuccessful response.
            return (songFeedbackStatus.status.code == 0)
        }
        return false
    }

    /**
     * This method has no CompletableFuture wrapper, so it can only be called from a coroutine.
     */
    suspend fun getPlaylistsCategories(): PlaylistsCategoriesResponse? {
        val response = playlistApi.getPlaylistsCategories()
        if (response.isSuccessful) {
            return response.body()!!
        }
        return null
    }

  }
