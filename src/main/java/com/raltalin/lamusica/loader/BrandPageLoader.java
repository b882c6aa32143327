package com.raltalin.lamusica.loader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.raltalin.lamusica.api.cme.CmeContainerRequest;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.BrandData;
import com.raltalin.lamusica.network.BaseAsyncTaskLoader;

import java.util.List;

/**
 * Loads the radio brands' pages from the content API into BrandData, then tells the fragment
 * (a BrandListener). When none came, the brands BrandData already holds (its defaults) stay.
 */
public class BrandPageLoader {

    private static final int LOADER_ID = 1001;

    public interface BrandListener {
        /**
         * @param defaultBrands the brands shown are the ones held before, not freshly loaded
         */
        void onBrandPagesLoaded(boolean defaultBrands);
    }

    /**
     * The loader id is 1001 plus the offset, so each offset has its own loader. restartLoader
     * drops any earlier load for the same offset.
     */
    public static <F extends Fragment & BrandListener> void fetch(final F fragment, int offset) {
        fragment.getLoaderManager().restartLoader(LOADER_ID + offset, null, new LoaderManager.LoaderCallbacks<List<Brand>>() {
            @Override
            public Loader<List<Brand>> onCreateLoader(int id, Bundle args) {
                return new BaseAsyncTaskLoader<List<Brand>>(fragment.getActivity()) {
                    @Override
                    public List<Brand> loadInBackground() {
                        super.loadInBackground();
                        return new CmeContainerRequest().getBrandPages(getContext());
                    }
                };
            }

            @Override
            public void onLoadFinished(Loader<List<Brand>> loader, List<Brand> brands) {
                // Both a failed load (null) and an empty list count as not loaded.
                boolean loaded = brands != null && !brands.isEmpty();
                // BrandData is overwritten only with a non-empty list, so a failed load keeps the
                // brands it held before.
                if (loaded)
                    BrandData.getInstance().setBrandHash(brands);
                // true tells the fragment it is showing the brands held before.
                fragment.onBrandPagesLoaded(!loaded);
            }

            @Override
            public void onLoaderReset(Loader<List<Brand>> loader) {
            }
        });
    }
}
