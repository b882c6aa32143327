/*
 * Builds a one-off station request with a fluent chain: with(activity), then stationId and
 * stationType, then fetch(callback). fetch checks the id and type, then restarts the activity's
 * support loader under one fixed id. The inner callbacks read the same fields to pick a loader
 * through LoaderUtil, and they hand the loaded item to the stored callback. The id and type must
 * be set before fetch, because the inner class reads them only when the loader is created.
 */
package com.raltalin.lamusica.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.raltalin.lamusica.model.ExploreBase;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public class SearchStationLoader {

    /**
     * One fixed id for every fetch; each fetch restarts the loader with this id so a different
     * station is loaded instead of an earlier result being delivered.
     */
    private static final int LOADER_ID = 1033;

    /**
     * Valid types run from 0 to 4. fetch rejects anything outside that range and also rejects
     * ALGORITHMIC, which has no case in onCreateLoader.
     */
    public static final int BRAND = 0;
    public static final int MOOD_ACTIVITY = 1;
    public static final int GENRE = 2;
    public static final int ALGORITHMIC = 3;
    public static final int DJ_PLAYLIST = 4;

    /**
     * Source-only retention: the annotation marks int parameters for readers and lint tools and
     * leaves nothing in the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StationType {
    }

    private int mStationType;
    private String mStationId;

    /**
     * Held weakly so a pending request does not keep the activity alive. If the activity has been
     * collected, fetch returns without calling either callback method.
     */
    private WeakReference<AppCompatActivity> mWeakContext;


    private SearchStationCallback mCallback;

    SearchStationLoader(AppCompatActivity context) {
        mWeakContext = new WeakReference<>(context);
    }


    public static SearchStationLoader with(AppCompatActivity context) {
        return new SearchStationLoader(context);
    }

    public SearchStationLoader stationId(@SuppressWarnings("NullableProblems") @NonNull String stationId) {
        mStationId = stationId;
        return this;
    }

    public SearchStationLoader stationType(@StationType int stationType) {
        mStationType = stationType;
        return this;
    }

    /**
     * Stores the callback first so the inner class can reach it later. Example: an empty id or
     * type 3 calls onFail at once, before any loader starts.
     */
    public void fetch(SearchStationCallback callback) {
        mCallback = callback;
        SearchLoader searchLoader = new SearchLoader<>();
        AppCompatActivity activity = mWeakContext.get();
        if (activity != null) {
            if (TextUtils.isEmpty(mStationId) || mStationType == ALGORITHMIC
                    || mStationType < BRAND || mStationType > DJ_PLAYLIST) {
                callback.onFail();
                return;
            }
            // Args are null because onCreateLoader reads mStationId and mStationType from this
            // object instead of from a bundle.
            activity.getSupportLoaderManager().restartLoader(LOADER_ID, null, searchLoader);
        }
    }


    private class SearchLoader<T extends ExploreBase> implements LoaderManager.LoaderCallbacks<T> {

        @Override
        public Loader<T> onCreateLoader(@SuppressWarnings("unused") int id, @SuppressWarnings("unused") Bundle args) {
            Context context = mWeakContext.get();
            if (context != null && !TextUtils.isEmpty(mStationId)) {
                switch (mStationType) {
                    case BRAND:
                        return LoaderUtil.newInstanceWithArg(context, 1016, mStationId);
                    case MOOD_ACTIVITY:
                        return LoaderUtil.newInstanceWithArg(context, 1015, mStationId);
                    case GENRE:
                        return LoaderUtil.newInstanceWithArg(context, 1014, mStationId);
                    // ALGORITHMIC stations have no loader
                    case DJ_PLAYLIST:
                        return LoaderUtil.newInstanceWithArg(context, 1017, mStationId);
                    default:
                        break;
                }
            }
            // Reached for ALGORITHMIC or unknown types, or when the context is gone.
            return null;
        }

        @Override
        public void onLoadFinished(@SuppressWarnings("unused") Loader<T> loader, T data) {
            // A null result is reported as a failure rather than passed on.
            if (data == null)
                mCallback.onFail();
            else
                //noinspection unchecked
                mCallback.onSuccess(data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
            /* nothing to do here */
        }
    }

    public interface SearchStationCallback<T extends ExploreBase> {
        void onSuccess(T tBaseItem);
        void onFail();
    }

}
