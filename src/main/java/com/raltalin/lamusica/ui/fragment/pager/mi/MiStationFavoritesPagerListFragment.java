/*
 * Lists the stations, genres, playlists and other items the user follows, fetched page by page. A
 * background loader asks IsFollowedRequestManager for followed stations. After each result the
 * base merges it, nextPage advances the manager, and getLoaderID returns ID until the manager
 * reports full, then -1. A click records an explore type from the item's class for getItemType
 * before the base handles it. FollowEvents from elsewhere insert or remove rows, while follows
 * made here carry TAG so their own events are skipped.
 */
package com.raltalin.lamusica.ui.fragment.pager.mi;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.raltalin.lamusica.adapter.LMPagerListBaseAdapter;
import com.raltalin.lamusica.adapter.mi.MiStationsFavoritesListAdapter;
import com.raltalin.lamusica.api.cme.IsFollowedRequestManager;
import com.raltalin.lamusica.event.FollowEvent;
import com.raltalin.lamusica.model.DJPage;
import com.raltalin.lamusica.model.Followable;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.model.Playlist;
import com.raltalin.lamusica.model.StationExplore;
import com.raltalin.lamusica.model.musicgraph.MusicGraphStation;
import com.raltalin.lamusica.model.userdata.AlgorithmicStation;
import com.raltalin.lamusica.network.BaseAsyncTaskLoader;
import com.raltalin.lamusica.network.follow.FollowHelper;
import com.raltalin.lamusica.ui.fragment.pager.LaMusicaBaseExploreMiPagerListFragment;

import java.util.List;

public class MiStationFavoritesPagerListFragment
        extends LaMusicaBaseExploreMiPagerListFragment<Followable> {

    /**
     * Tag attached to follow actions from this page and checked in onEvent to skip the events they
     * cause.
     */
    private static final String TAG = MiStationFavoritesPagerListFragment.class.getSimpleName();
    /**
     * Loader id returned while more pages remain.
     */
    private static final int ID = 1208;

    private MiStationsFavoritesListAdapter mAdapter;
    private IsFollowedRequestManager mIsFollowedRequest;

    /**
     * Starts at 0, the Genre value, and keeps the last value set when a clicked item matches none
     * of the checked types.
     */
    private int mPagerListExploreType;

    public static MiStationFavoritesPagerListFragment newInstance() {
        return new MiStationFavoritesPagerListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before the loader or getLoaderID runs, since both call it.
        mIsFollowedRequest = new IsFollowedRequestManager(getActivity());
    }

    @Override
    protected LMPagerListBaseAdapter getListAdapter() {
        if (getActivity() != null && mAdapter == null) {
            mAdapter = new MiStationsFavoritesListAdapter(getActivity(),
                                                          items,
                                                          this);
        }

        return mAdapter;
    }

    @Override
    protected int getItemType() {
        return mPagerListExploreType;
    }

    @Override
    protected String getAnalyticsName() {
        return "Mi Stations-FavoriteMusic";
    }

    @Override
    public void onPagerListItemClick(Followable laMusicaItem) {

        // Set the explore type from the class of the item
        if (laMusicaItem instanceof DJPage) {
            // Example: a Playlist click sets 7, which getItemType returns while the base handles
            // the click.
            mPagerListExploreType = 3;
        } else if (laMusicaItem instanceof MoodActivityStation) {
            mPagerListExploreType = 1;
        } else if (laMusicaItem instanceof Genre) {
            mPagerListExploreType = 0;
        } else if (laMusicaItem instanceof StationExplore) {
            mPagerListExploreType = 4;
        } else if (laMusicaItem instanceof Playlist) {
            mPagerListExploreType = 7;
        } else if (laMusicaItem instanceof AlgorithmicStation
                || laMusicaItem instanceof MusicGraphStation) {
            mPagerListExploreType = 8;
        }

        super.onPagerListItemClick(laMusicaItem);
    }

    @Override
    public void onPagerListLikeClick(Followable laMusicaItem, View view) {
        // Removes the item through the adapter, which also updates the shown list.
        mAdapter.remove(laMusicaItem, true);
        showNoContentMessage();
    }

    @Override
    public void onUndoHide(Followable laMusicaItem) {
        // TAG marks the resulting FollowEvent so that onEvent skips it.
        FollowHelper.init(app).setActionTag(TAG).follow(laMusicaItem);
    }

    @Override
    public void onEvent(FollowEvent followEvent) {

        // If the changed object is Followable, update the list and notify
        if (followEvent.getObject() instanceof Followable && items != null) {

            // If the event was generated here, don't add again to the list
            if (followEvent.tagIsEqualsTo(TAG)) {
                // Do nothing
                return;
            } else {
                // Reads the current follow state. A followed item not yet listed is inserted at
                // the top, and an unfollowed item that is listed is removed. items changes even
                // while detached, but the adapter is notified only when attached.
                boolean follow = FollowHelper.isFollowed(app, (Followable) followEvent.getObject());
                if (follow && !items.contains(followEvent.getObject())) {

                    // Add item to the items list, it's supposed to be on top
                    items.add(0, (Followable) followEvent.getObject());

                    if (isAdded()) {
                        // Notify the adapter
                        mAdapter.notifyItemInserted(0);
                        // Scroll to top
                        getRecyclerView().smoothScrollToPosition(0);
                    }
                } else if (!follow) {

                    // Remove item from the items list
                    int position = items.indexOf(followEvent.getObject());
                    if (position != -1) {
                        items.remove(position);

                        if (this.isAdded()) {
                            // Notify the adapter
                            mAdapter.notifyItemRemoved(position);
                        }
                    }
                }
            }

            // Show no content message if needed
            showNoContentMessage();
        }
    }

    @Override
    public boolean shouldInitWithNoContentMessage() {
        // No empty message is shown before the first page arrives.
        return false;
    }

    @Override
    public Loader<List<Followable>> onCreateLoader(int id, Bundle args) {
        // Request station in Background Thread
        return new BaseAsyncTaskLoader<List<Followable>>(getActivity()) {

            @Override
            public List<Followable> loadInBackground() {
                return mIsFollowedRequest.getFollowedStations();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<Followable>> loader, List<Followable> data) {
        super.onLoadFinished(loader, data);

        //Prepare for next page
        mIsFollowedRequest.nextPage();

        // Set if the user do not have followed stations
        if (items.isEmpty()) {
            // Runs after the base has merged this page, so an empty list means no followed items
            // have been loaded so far.
            showNoContentMessage();
        }
    }

    @Override
    public int getLoaderID() {
        // Example: while the manager is not full this returns 1208; once it is full, it returns
        // -1.
        return mIsFollowedRequest.isFull() ? -1 : ID;
    }
}
