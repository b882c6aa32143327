/*
 * Declares the MusicGraph endpoints for Retrofit 1; every method sends the caller's key as the
 * api_key query parameter. The paths nest: stations sit under a user id, and sessions and feedback
 * under a station id. Most methods take a Callback and return at once. createUserSync and
 * getUserSync are blocking twins that return the response on the calling thread and throw on
 * failure.
 */
package com.raltalin.lamusica.api;

import com.raltalin.lamusica.model.musicgraph.MusicGraphData;
import com.raltalin.lamusica.model.musicgraph.MusicGraphFeedback;
import com.raltalin.lamusica.model.musicgraph.MusicGraphResponse;
import com.raltalin.lamusica.model.musicgraph.MusicGraphSession;
import com.raltalin.lamusica.model.musicgraph.MusicGraphStation;
import com.raltalin.lamusica.model.musicgraph.MusicGraphUser;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedInput;

/**
 * The MusicGraph API (Retrofit 1): users, stations, their sessions and playlists, and feedback.
 */
public interface MusicGraphApi {

    /**
     * Unlike the two seeded playlist calls below, this one is a POST on an existing session; in
     * all three, limit and offset page the results.
     */
    @POST("/v2/playlist/sessions/{sessionId}/next")
    void createPlaylist(@Path("sessionId") String sessionId, @Query("limit") int limit, @Query("offset") int offset,
                        @Query("catalog") String catalog, @Query("api_key") String apiKey,
                        Callback<MusicGraphData> callback);

    @GET("/v2/playlist/artist/{artistId}")
    void createPlaylistWithArtistId(@Path("artistId") String artistId, @Query("limit") int limit,
                                    @Query("offset") int offset, @Query("catalog") String catalog,
                                    @Query("api_key") String apiKey, Callback<MusicGraphData> callback);

    @GET("/v2/playlist/track/{trackId}")
    void createPlaylistWithTrackId(@Path("trackId") String trackId, @Query("limit") int limit,
                                   @Query("offset") int offset, @Query("catalog") String catalog,
                                   @Query("api_key") String apiKey, Callback<MusicGraphData> callback);

    /**
     * The body is a TypedInput, so the caller supplies raw bytes and their MIME type rather than
     * an object for the converter; createStation and updateStation take the same kind of body.
     */
    @POST("/v2/stations/{stationId}/sessions")
    void createSession(@Path("stationId") String stationId, @Body TypedInput body, @Query("api_key") String apiKey,
                       Callback<MusicGraphResponse<MusicGraphSession>> callback);

    /**
     * Returns the same session response type as createSession.
     */
    @POST("/v2/users/{userId}/stations")
    void createStation(@Path("userId") String userId, @Body TypedInput body, @Query("api_key") String apiKey,
                       Callback<MusicGraphResponse<MusicGraphSession>> callback);

    /**
     * The raw MusicGraphResponse type, here and on deleteStation and postFeedback, leaves the
     * payload untyped.
     */
    @PUT("/v2/users/{userId}/stations/{stationId}")
    void updateStation(@Path("userId") String userId, @Path("stationId") String stationId, @Body TypedInput body,
                       @Query("api_key") String apiKey, Callback<MusicGraphResponse> callback);

    @DELETE("/v2/users/{userId}/stations/{stationId}")
    void deleteStation(@Path("userId") String userId, @Path("stationId") String stationId,
                       @Query("api_key") String apiKey, Callback<MusicGraphResponse> callback);

    @POST("/v2/users")
    void createUser(@Body MusicGraphUser user, @Query("api_key") String apiKey,
                    Callback<MusicGraphResponse<MusicGraphUser.Data>> callback);

    /**
     * The same request as createUser, but the response is returned directly and any failure is
     * thrown.
     */
    @POST("/v2/users")
    MusicGraphResponse<MusicGraphUser.Data> createUserSync(@Body MusicGraphUser user, @Query("api_key") String apiKey);

    @GET("/v2/users/{userId}")
    void getUser(@Path("userId") String userId, @Query("api_key") String apiKey,
                 Callback<MusicGraphResponse<MusicGraphUser.Data>> callback);

    /**
     * The same request as getUser, made synchronously.
     */
    @GET("/v2/users/{userId}")
    MusicGraphResponse<MusicGraphUser.Data> getUserSync(@Path("userId") String userId, @Query("api_key") String apiKey);

    @GET("/v2/users/{userId}/stations")
    void getStations(@Path("userId") String userId, @Query("api_key") String apiKey,
                     Callback<MusicGraphResponse<List<MusicGraphStation>>> callback);

    /**
     * Both the station id and the session id go into the path, with the feedback object as the
     * body.
     */
    @POST("/v2/stations/{stationId}/sessions/{sessionId}/feedback")
    void postFeedback(@Path("stationId") String stationId, @Path("sessionId") String sessionId,
                      @Body MusicGraphFeedback feedback, @Query("api_key") String apiKey,
                      Callback<MusicGraphResponse> callback);
}
