/*
 * Shows recently played items, newest first, and keeps them in sync with events. getListAdapter
 * copies the recent manager's items once and reverses them, so the manager's last item shows at
 * the top. A click sets the explore type from the wrapped item's class before the base handles it,
 * and the like button follows that item, tagged with this class name. A FollowEvent from elsewhere
 * refreshes matching rows, and a RecentEvent adds or removes a row so the list matches the
 * manager.
 */
package com.raltalin.lamusica.ui.fragment.pager.mi;

import android.view.View;
import android.widget.ImageView;

import com.raltalin.lamusica.adapter.LMPagerListBaseAdapter;
import com.raltalin.lamusica.adapter.mi.MiStationsRecentListAdapter;
import com.raltalin.lamusica.event.FollowEvent;
import com.raltalin.lamusica.event.RecentEvent;
import com.raltalin.lamusica.model.DJPage;
import com.raltalin.lamusica.model.Followable;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MiStationRecentItem;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.model.Playlist;
import com.raltalin.lamusica.model.StationExplore;
import com.raltalin.lamusica.model.musicgraph.MusicGraphStation;
import com.raltalin.lamusica.model.userdata.AlgorithmicStation;
import com.raltalin.lamusica.network.follow.FollowHelper;
import com.raltalin.lamusica.ui.fragment.pager.LaMusicaBaseExploreMiPagerListFragment;

import java.util.Collections;

public class MiStationRecentPagerListFragment
        extends LaMusicaBaseExploreMiPagerListFragment<MiStationRecentItem> {

    private MiStationsRecentListAdapter mAdapter;

    private int mPagerListExploreType;

    public static MiStationRecentPagerListFragment newInstance() {
        return new MiStationRecentPagerListFragment();
    }

    @Override
    protected LMPagerListBaseAdapter getListAdapter() {
        if (getActivity() != null && mAdapter == null) {

            // Runs once, when the adapter is first built while attached; reversing turns the
            // manager's order [A, B, C] into [C, B, A].
            items.addAll(app.getRecentManager().getItems());
            Collections.reverse(items);

            mAdapter = new MiStationsRecentListAdapter(getActivity(),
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
        return "Mi Stations-Recent";
    }

    @Override
    public void onPagerListItemClick(MiStationRecentItem recentItem) {

        // The row wraps the real item; that item's class picks the explore type below, and a type
        // not listed keeps the previous value.
        Followable laMusicaItem = (Followable) recentItem.getItem();

        // Set the explore type from the class of the item
        if (laMusicaItem instanceof DJPage) {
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

        super.onPagerListItemClick(recentItem);
    }

    @Override
    public void onPagerListLikeClick(MiStationRecentItem recentItem, View view) {
        // The clicked ImageView is passed to FollowHelper, and the class-name tag makes onEvent
        // skip the FollowEvent this click produces.
        FollowHelper.init(this).setActionTag(getClass().getSimpleName()).follow((Followable) recentItem.getItem(), (ImageView) view);
    }

    @Override
    public void onEvent(FollowEvent followEvent) {
        // Events from this page, events with no object and events arriving while the page is
        // detached are ignored.
        if (!items.isEmpty()
                && getListAdapter() != null
                && followEvent.getObject() != null
                && !followEvent.tagIsEqualsTo(getClass().getSimpleName())
                && isAdded()
                && getListAdapter() != null) {

            // Notify follow change
            for (MiStationRecentItem item : items) {
                // Compares the wrapped item, not the row, with the event object; each match is
                // refreshed in place.
                if (item.getItem().equals(followEvent.getObject())) {
                    getListAdapter().notifyItemChanged(items.indexOf(item));
                }
            }
        }
    }

    public void onEvent(final RecentEvent recentEvent) {
        if (recentEvent.getObject() != null) {

            // Decides by comparing with the recent manager. A row listed here but gone from the
            // manager is removed, and an item in the manager but absent here is inserted at the
            // top. Both cases update items even when detached.
            int position = items.indexOf(recentEvent.getObject());

            if (position == -1
                    && app.getRecentManager().getItems().contains(recentEvent.getObject())) {
                items.add(0, (MiStationRecentItem) recentEvent.getObject());

                if (isAdded()) {
                    // Notify the list to update with the new inserted item
                    mAdapter.notifyItemInserted(0);
                }
            } else if (position != -1 && !app.getRecentManager().getItems().contains(recentEvent.getObject())) {
                items.remove(position);

                if (isAdded()) {
                    // Notify the list to update with the removed item
                    mAdapter.notifyItemRemoved(position);
                }
            }
        }
    }

    @Override
    public int getLoaderID() {
        // Returns -1; the list is filled only from the recent manager and from events.
        return -1;
    }
}
