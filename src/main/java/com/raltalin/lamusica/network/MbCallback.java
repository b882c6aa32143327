package com.raltalin.lamusica.network;

/**
 * Every lookup ends in exactly one of onSuccess or onFail.
 */
public interface MbCallback<T> {

    /**
     * Returns an object with a MusicBrainzId
     */
    void onSuccess(T object);

    /**
     * The process failed
     */
    void onFail();
}
