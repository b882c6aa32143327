package com.raltalin.lamusica.network.stations;

/**
 * The result of a created station's request: its value, or why it failed.
 */
public interface StationCallback<T> {
    /**
     * Each request calls exactly one of these, once.
     */
    void onSuccess(T value);

    /**
     * message may be null when the network error carries none.
     */
    void onFail(String message);
}
