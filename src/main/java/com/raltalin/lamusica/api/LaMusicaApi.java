/*
 * Declares the content endpoints for Retrofit 1, which turns each method into an HTTP request
 * against the endpoint set when the client is built. The methods that take a Callback return at
 * once and hand the parsed body to the callback. postLogListen instead returns the parsed response
 * itself and blocks the calling thread until it arrives.
 */
package com.raltalin.lamusica.api;

import com.raltalin.lamusica.model.BraraTraReport;
import com.raltalin.lamusica.model.BraraTraReportResponse;
import com.raltalin.lamusica.model.images.Image;
import com.raltalin.lamusica.model.mbtrackid.Match;
import com.raltalin.lamusica.model.mbtrackid.Matcher;
import com.raltalin.lamusica.model.mbtrackid.MbTrackId;
import com.raltalin.lamusica.model.player.TrackDetail;
import com.raltalin.lamusica.model.tracktoartist.TrackToArtist;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The older version's content API (Retrofit 1): artist images, MusicBrainz ids, track details and
 * listen reports.
 */
public interface LaMusicaApi {

    @GET("/api/tracks/{trackId}/artist")
    void getArtistIdFromTrackId(@Path("trackId") String trackMusicBrainzId, Callback<TrackToArtist> callback);

    @GET("/api/artists/match")
    void getArtistIds(@Query("artist") String artist, Callback<Match> callback);

    /**
     * Two overloads share this path: this one sends no size, and the next one adds width and
     * height as query parameters.
     */
    @GET("/api/artists/{musicBrainzId}/images")
    void getImages(@Path("musicBrainzId") String musicBrainzId, Callback<List<List<Image>>> callback);

    @GET("/api/artists/{musicBrainzId}/images")
    void getImages(@Path("musicBrainzId") String musicBrainzId, @Query("width") int width,
                   @Query("height") int height, Callback<List<List<Image>>> callback);

    @GET("/api/tracks/{trackId}")
    void getTrackDetails(@Path("trackId") String trackId, Callback<TrackDetail> callback);

    /**
     * Synchronous: failures are thrown as a RetrofitError instead of reaching a callback.
     */
    @POST("/api/log/listen")
    BraraTraReportResponse postLogListen(@Body List<BraraTraReport> reports);

    @GET("/api/tracks/match")
    void getMbTrackId(@Query("track") String track, @Query("album") String album,
                      @Query("artist") String artist, Callback<MbTrackId> callback);

    /**
     * Both values fill path segments, e.g. category "artists" with id "42" requests
     * /api/artists/42/musicbrainz.
     */
    @GET("/api/{category}/{id}/musicbrainz")
    void getMusicBrainzIdWithBraraTra(@Path("category") String category, @Path("id") String id,
                                      Callback<Matcher> callback);
}
