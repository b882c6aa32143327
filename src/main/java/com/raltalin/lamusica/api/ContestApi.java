package com.raltalin.lamusica.api;

import com.raltalin.lamusica.model.contest.Contest;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;

/**
 * The older version's contest API (Retrofit 1): the radio contests.
 */
public interface ContestApi {

    /**
     * The void return with a Callback makes Retrofit 1 run the call asynchronously and answer
     * through callback.
     */
    @GET("/api/contests")
    void getRadioContest(Callback<List<Contest>> callback);
}
