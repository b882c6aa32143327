/*
 * Caches contest entries by call sign in one lazily created shared instance. fetchContestData asks
 * the application's contest API for the list. On success it replaces the cache through
 * setContestData and then notifies the listener. On failure it only notifies the listener, so
 * earlier data stays in place. Lookups and replacement are synchronized on the instance.
 */
package com.raltalin.lamusica.model.contest;

import com.raltalin.lamusica.LaMusicaApplication;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContestData {
  private HashMap<String, Contest> mContestHashMap = new HashMap<>();

  private static ContestData sContestData;

  public static ContestData getContestData() {
    if (sContestData == null) {
      sContestData = new ContestData();
    }
    return sContestData;
  }

  public synchronized void setContestData(List<Contest> contest) {
    // Clearing first means a call sign missing from the new list no longer resolves, and a
    // repeated call sign keeps the last entry in the list.
    mContestHashMap.clear();
    for (Contest c : contest) {
      mContestHashMap.put(c.call_sign, c);
    }
  }

  public synchronized Contest getContestForCallsign(String callsign) {
    return mContestHashMap.get(callsign);
  }

  public static interface ContestFetcherListener {
    void onContestFetch();
    void onContestFetchFail();
  }

  public static void fetchContestData() {
    // Listener with empty callbacks, for callers that need no result.
    fetchContestData(new ContestFetcherListener() {
      @Override
      public void onContestFetch() { }
      @Override
      public void onContestFetchFail() { }
    });
  }
  public static void fetchContestData(final ContestFetcherListener listener) {
    LaMusicaApplication.get().getContestApi().getRadioContest(new Callback<List<Contest>>() {
      @Override
      public void success(List<Contest> contests, Response response) {
        getContestData().setContestData(contests);
        listener.onContestFetch();
      }

      @Override
      public void failure(RetrofitError error) {
        listener.onContestFetchFail();
      }
    });
  }
}
