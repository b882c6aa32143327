package com.raltalin.lamusica.api;

import com.raltalin.lamusica.model.ads.AlgorithmicCompanionAds;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The companion ads gateway (Retrofit 1): the companion ads of an algorithmic station.
 */
public interface AbacastGatewayApi {

    /**
     * Retrofit 1 fills {stationId} from stationId and leaves out a query parameter whose value is
     * null.
     */
    @GET("/stations/{stationId}/companions")
    void getAlgorithmicCompanionAds(@Path("stationId") String stationId, @Query("format") String format,
                                    @Query("base") String baseUrl, Callback<AlgorithmicCompanionAds> callback);
}
