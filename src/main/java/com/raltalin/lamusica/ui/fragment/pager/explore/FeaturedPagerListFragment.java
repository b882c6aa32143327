/*
 * Shows featured items of mixed kinds and loads more pages of them until the shared FeaturedData
 * reports it is full. Each loader run asks the IsFeatureRequest created in onCreate for featured
 * stations. Each finished load moves FeaturedData to its next page after the base class has
 * handled the data. The item type reported by getItemType is not fixed; it is set from the runtime
 * class of the last clicked item.
 */
package com.raltalin.lamusica.ui.fragment.pager.explore;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.raltalin.lamusica.adapter.LMPagerListBaseAdapter;
import com.raltalin.lamusica.adapter.mi.MiStationsFeatureListAdapter;
import com.raltalin.lamusica.api.cme.IsFeatureRequest;
import com.raltalin.lamusica.model.DJPage;
import com.raltalin.lamusica.model.Featured;
import com.raltalin.lamusica.model.FeaturedData;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.model.Playlist;
import com.raltalin.lamusica.network.BaseAsyncTaskLoader;
import com.raltalin.lamusica.ui.fragment.pager.LaMusicaBaseExploreMiPagerListFragment;

import java.util.ArrayList;
import java.util.List;

public class FeaturedPagerListFragment extends LaMusicaBaseExploreMiPagerListFragment<Featured> {
    private static final int ID = 1207;
    private IsFeatureRequest mIsFeatureRequest;
    /**
     * Starts at 0 and changes only in onPagerListItemClick. It keeps its last value when a clicked
     * item matches none of the checked classes.
     */
    private int mPagerListExploreType;

    public static FeaturedPagerListFragment newInstance(ArrayList<Featured> stations) {
        return (FeaturedPagerListFragment) newInstance(new FeaturedPagerListFragment(), stations);
    }

    private MiStationsFeatureListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before the loader runs, since loadInBackground uses it directly.
        mIsFeatureRequest = new IsFeatureRequest(getActivity());
    }

    @Override
    protected LMPagerListBaseAdapter getListAdapter() {
        if (getActivity() != null && mAdapter == null) {
            mAdapter = new MiStationsFeatureListAdapter(getActivity(), items, this);
        }
        return mAdapter;
    }

    @Override
    protected int getItemType() {
        return mPagerListExploreType;
    }

    @Override
    protected String getAnalyticsName() {
        return "Mi Stations-Favorite Videos";
    }

    @Override
    public void onPagerListItemClick(Featured laMusicaItem) {
        // Values mirror the single-kind tabs: a DJPage gives 3 as in the DJ list, a
        // MoodActivityStation gives 1 and a Genre gives 0, while a Playlist gives 7. If an item is
        // an instance of several of these classes, the first match wins.
        if(laMusicaItem instanceof DJPage) {
            mPagerListExploreType = 3;
        } else if(laMusicaItem instanceof MoodActivityStation) {
            mPagerListExploreType = 1;
        } else if(laMusicaItem instanceof Genre) {
            mPagerListExploreType = 0;
        } else if(laMusicaItem instanceof Playlist) {
            mPagerListExploreType = 7;
        }

        // The type is set before delegating, so any getItemType call made during super's handling
        // sees the clicked item's value.
        super.onPagerListItemClick(laMusicaItem);
    }

    @Override
    public Loader<List<Featured>> onCreateLoader(int id, Bundle args) {
        return new BaseAsyncTaskLoader<List<Featured>>(getActivity()) {
            @Override
            public List<Featured> loadInBackground() {
                return mIsFeatureRequest.fetchFeaturedStations();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<Featured>> loader, List<Featured> data) {
        super.onLoadFinished(loader, data);
        // Updates the shared FeaturedData that getLoaderID consults through isFull.
        FeaturedData.get().nextPage();
    }

    @Override
    public int getLoaderID() {
        // Example: while FeaturedData is not full this returns 1207; once isFull is true it
        // returns -1, the same value the station tab always uses.
        return FeaturedData.get().isFull() ? -1 : ID;
    }
}
