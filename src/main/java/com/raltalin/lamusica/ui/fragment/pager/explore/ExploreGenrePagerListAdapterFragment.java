/*
 * Shows the explore list of genres and loads more genres page by page. The adapter is built once
 * an activity is present and wraps the shared items list. Each loader run fetches genres at the
 * genre offset held in the shared ExploreData, and the offset is updated after the base class has
 * handled the finished load.
 */
package com.raltalin.lamusica.ui.fragment.pager.explore;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.raltalin.lamusica.adapter.LMPagerListBaseAdapter;
import com.raltalin.lamusica.adapter.explore.ExploreListGenreAdapter;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.network.BaseAsyncTaskLoader;
import com.raltalin.lamusica.ui.fragment.pager.LaMusicaBaseExploreMiPagerListFragment;

import java.util.ArrayList;
import java.util.List;

public class ExploreGenrePagerListAdapterFragment extends LaMusicaBaseExploreMiPagerListFragment<Genre> {
    public static final int LOADER_ID = 5007;

    public static ExploreGenrePagerListAdapterFragment newInstance(ArrayList<Genre> genres) {
        return (ExploreGenrePagerListAdapterFragment)  newInstance(new ExploreGenrePagerListAdapterFragment(), genres);
    }

    private ExploreListGenreAdapter mGenreAdapter;

    @Override
    protected LMPagerListBaseAdapter getListAdapter() {
        // Returns null until an activity is attached; the first call after that creates and caches
        // the adapter.
        if (getActivity() != null && mGenreAdapter == null) {
            mGenreAdapter = new ExploreListGenreAdapter(getActivity(), items, this);
        }
        return mGenreAdapter;
    }

    @Override
    protected int getItemType() {
        // Matches the value FeaturedPagerListFragment assigns to a clicked Genre.
        return 0;
    }

    @Override
    protected String getAnalyticsName() {
        return "Explore-Genres";
    }

    @Override
    public Loader<List<Genre>> onCreateLoader(int id, Bundle args) {
        return new BaseAsyncTaskLoader<List<Genre>>(getActivity()) {
            @Override
            public List<Genre> loadInBackground() {
                int offset = mExploreData.getGenresOffset();
                return mExploreRequest.getExploreGenre(offset);
            }
        };
    }

    @Override
    public int getLoaderID() {
        return LOADER_ID;
    }

    @Override
    public void onLoadFinished(Loader<List<Genre>> loader, List<Genre> data) {
        super.onLoadFinished(loader, data);
        // Updated only after super has taken the data, so the next loadInBackground reads the new
        // genre offset.
        mExploreData.setGenresOffset();
    }
}
