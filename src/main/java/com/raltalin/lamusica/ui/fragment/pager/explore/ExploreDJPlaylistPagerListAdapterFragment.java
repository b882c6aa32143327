/*
 * Shows the explore list of DJ pages, built lazily around the shared items list, and pages through
 * them with an async loader. Each loader run reads the current DJ-page offset from the shared
 * ExploreData and asks mExploreRequest for that slice. When a load finishes, the base class
 * handles the result first and then the offset is updated, so the next run reads the new value.
 * Tapping the like control follows or unfollows the DJ through FollowHelper and, when the result
 * reports the user is not following, shows an informational dialog.
 */
package com.raltalin.lamusica.ui.fragment.pager.explore;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.LMPagerListBaseAdapter;
import com.raltalin.lamusica.adapter.explore.ExploreListDjPageAdapter;
import com.raltalin.lamusica.model.DJPage;
import com.raltalin.lamusica.network.BaseAsyncTaskLoader;
import com.raltalin.lamusica.network.follow.FollowCallback;
import com.raltalin.lamusica.network.follow.FollowHelper;
import com.raltalin.lamusica.ui.fragment.pager.LaMusicaBaseExploreMiPagerListFragment;

import java.util.ArrayList;
import java.util.List;

public class ExploreDJPlaylistPagerListAdapterFragment extends LaMusicaBaseExploreMiPagerListFragment<DJPage> {

    public static final String TAG = ExploreDJPlaylistPagerListAdapterFragment.class.getSimpleName();
    public static final int LOADER_ID = 5005;

    public static ExploreDJPlaylistPagerListAdapterFragment newInstance(ArrayList<DJPage> stations) {
        return (ExploreDJPlaylistPagerListAdapterFragment) newInstance(new ExploreDJPlaylistPagerListAdapterFragment(), stations);
    }

    private ExploreListDjPageAdapter mDjPlaylistAdapter;

    @Override
    protected LMPagerListBaseAdapter getListAdapter() {
        // Created once and cached. While no activity is attached it stays null and null is
        // returned, and the first call after attach builds it.
        if (getActivity() != null && mDjPlaylistAdapter == null) {
            mDjPlaylistAdapter = new ExploreListDjPageAdapter(getActivity(), items, this);
        }
        return mDjPlaylistAdapter;
    }

    @Override
    protected int getItemType() {
        // Same value FeaturedPagerListFragment assigns when a DJPage item is clicked, so both
        // paths report DJ items alike.
        return 3;
    }

    @Override
    protected String getAnalyticsName() {
        return "Explore-Djs";
    }

    @Override
    public void onPagerListLikeClick(DJPage exploreItem, View view) {
        FollowHelper.init(this)
                .setActionTag(getClass().getSimpleName())
                .follow(exploreItem, (ImageView) view, new FollowCallback() {
                    @Override
                    public void onActionDone(Object value, int requestCode) {
                        // Only results with this request code are handled. For them, value holds
                        // the follow state after the action, and the dialog is shown only when
                        // that state is false.
                        if (requestCode == 1003) {
                            boolean isFollowing = (boolean) value;
                            boolean showStandardAlbumDialog = !isFollowing;
                            //Show AlertDialog
                            if (showStandardAlbumDialog && getActivity() != null) {
                                // getActivity() is null when the callback arrives after detach;
                                // the dialog is skipped then.
                                new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                                        .setTitle(R.string.dialog_title_dj_subscription)
                                        .setMessage(R.string.dialog_message_dj_subscription)
                                        .setPositiveButton(R.string.dialog_okay, null)
                                        .setCancelable(true)
                                        .show();
                            }
                        }
                    }
                });
    }

    @Override
    public Loader<List<DJPage>> onCreateLoader(int id, Bundle args) {
        return new BaseAsyncTaskLoader<List<DJPage>>(getActivity()) {
            @Override
            public List<DJPage> loadInBackground() {
                // Read on the loader's background thread at load time, so it reflects every
                // setDjPagesOffset call made by earlier finished loads.
                int offset = mExploreData.getDjPagesOffset();
                return mExploreRequest.getExploreDJPage(offset);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<DJPage>> loader, List<DJPage> data) {
        super.onLoadFinished(loader, data);
        // The DJ-page offset is updated only here, after super has handled a finished load, and
        // never when a load starts.
        mExploreData.setDjPagesOffset();
    }

    @Override
    public int getLoaderID() {
        return LOADER_ID;
    }
}
