package com.raltalin.lamusica.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.raltalin.lamusica.api.cme.CmeContainerRequest;
import com.raltalin.lamusica.api.cme.SearchStationRequest;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.network.BaseAsyncTaskLoader;

/**
 * Starts a fragment's loaders, and makes the loaders that the old screens ask for by id:
 * 1006 a brand's buckets, 1007 its bucket images, 1009 a DJ's playlists, 1014 a genre,
 * 1015 a mood or activity, 1016 a brand by call sign, 1017 a DJ playlist.
 */
public class LoaderUtil {

    /**
     * initLoader reuses a loader already running or finished under this id, and its data.
     */
    public static <D> void init(Fragment fragment, int id, Bundle args, LoaderManager.LoaderCallbacks<D> callbacks) {
        fragment.getLoaderManager().initLoader(id, args, callbacks);
    }

    /**
     * restartLoader always discards a loader of this id and starts a fresh load.
     */
    public static <D> void restart(Fragment fragment, int id, Bundle args, LoaderManager.LoaderCallbacks<D> callbacks) {
        fragment.getLoaderManager().restartLoader(id, args, callbacks);
    }

    /**
     * The loader of that id for the item whose id is arg; null for an id it doesn't know.
     */
    @SuppressWarnings("unchecked")
    public static <T> Loader<T> newInstanceWithArg(final Context context, final int id, final String arg) {
        // The casts are unchecked. T must match what the request for that id returns, or the
        // caller fails with a ClassCastException where it uses the result.
        return new BaseAsyncTaskLoader<T>(context) {
            @Override
            public T loadInBackground() {
                super.loadInBackground();
                // A new request is made for every load, built on the loader's context.
                SearchStationRequest request = new SearchStationRequest(getContext());
                switch (id) {
                    case 1009:
                        return (T) request.getDjPlaylists(arg);
                    case 1014:
                        return (T) request.searchGenre(arg);
                    case 1015:
                        return (T) request.searchMoodActivity(arg);
                    case 1016:
                        return (T) request.searchBrandFetchAll(getContext(), arg);
                    case 1017:
                        return (T) request.getDjPlaylistById(arg);
                    // Ids 1006 and 1007 are not handled here but in brandImagesLoader. Any id not
                    // listed finishes with null data.
                    default:
                        return null;
                }
            }
        };
    }

    /**
     * Loader 1006 gives the brand with its buckets; any other id, the brand with its current
     * bucket's images.
     */
    public static Loader<Brand> brandImagesLoader(Context context, final int id, final Brand brand) {
        return new BaseAsyncTaskLoader<Brand>(context) {
            @Override
            public Brand loadInBackground() {
                super.loadInBackground();
                CmeContainerRequest request = new CmeContainerRequest();
                // Only 1006 loads buckets. 1007 and any other id load the current bucket's images.
                return id == 1006 ? request.getBuckets(brand) : request.getBrandImages(brand);
            }
        };
    }
}
