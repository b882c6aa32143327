/*
 * Shows mood and activity stations and loads more of them in pages, sending the device's last
 * known location with each request. Each loader run reads the mood/activity offset from the shared
 * ExploreData together with that location. The offset is updated once the base class has processed
 * the result. The adapter is created lazily over the shared items list, and only while an activity
 * is attached.
 */
package com.raltalin.lamusica.ui.fragment.pager.explore;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.raltalin.lamusica.adapter.LMPagerListBaseAdapter;
import com.raltalin.lamusica.adapter.explore.ExploreListMoodActivityAdapter;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.network.BaseAsyncTaskLoader;
import com.raltalin.lamusica.ui.fragment.pager.LaMusicaBaseExploreMiPagerListFragment;
import com.raltalin.lamusica.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;

public class ExploreMoodActivityPagerListAdapterFragment extends LaMusicaBaseExploreMiPagerListFragment<MoodActivityStation> {

    public static final int LOADER_ID = 5006;
    public static ExploreMoodActivityPagerListAdapterFragment newInstance(ArrayList<MoodActivityStation> stations) {
        return (ExploreMoodActivityPagerListAdapterFragment) newInstance(new ExploreMoodActivityPagerListAdapterFragment(), stations);
    }

    private ExploreListMoodActivityAdapter mMoodActivityAdapter;

    @Override
    protected LMPagerListBaseAdapter getListAdapter() {
        if (getActivity() != null && mMoodActivityAdapter == null) {
            mMoodActivityAdapter = new ExploreListMoodActivityAdapter(getActivity(), items, this);
        }
        return mMoodActivityAdapter;
    }

    @Override
    protected int getItemType() {
        // Same value FeaturedPagerListFragment assigns to a clicked MoodActivityStation.
        return 1;
    }

    @Override
    protected String getAnalyticsName() {
        return "Explore-MoodActivity";
    }

    @Override
    public Loader<List<MoodActivityStation>> onCreateLoader(int id, Bundle args) {
        return new BaseAsyncTaskLoader<List<MoodActivityStation>>(getActivity()) {
            @Override
            public List<MoodActivityStation> loadInBackground() {
                // Looked up on the background thread at every run, so each page request carries
                // the location known at that moment rather than one captured when the fragment was
                // created.
                Location position = LocationUtil.getLastKnownLocation(app);
                int offset = mExploreData.getMoodActivityStationsOffset();
                return mExploreRequest.getExploreMoodActivity(offset, position);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<MoodActivityStation>> loader, List<MoodActivityStation> data) {
        super.onLoadFinished(loader, data);
        // Updates the offset only after a finished load; the next background run then reads the
        // new value.
        mExploreData.setMoodActivityStationsOffset();
    }

    @Override
    public int getLoaderID() {
        return LOADER_ID;
    }
}
