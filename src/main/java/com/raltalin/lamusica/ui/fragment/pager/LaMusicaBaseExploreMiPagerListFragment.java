/*
 * Base for the explore "Mi" station list pages. It sets up an ExploreRequest and the shared
 * ExploreData instance in onCreate. Item clicks go to the hosting activity's listener as station
 * clicks, tagged with the subclass's item type. It also chooses an empty-state message by subclass
 * when the list adapter has no rows. It relies on the parent list fragment for the views, the
 * listener and EventBus registration.
 */
package com.raltalin.lamusica.ui.fragment.pager;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.View;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.LMPagerListBaseAdapter;
import com.raltalin.lamusica.adapter.LaMusicaPagerListAdapterListener;
import com.raltalin.lamusica.api.cme.ExploreRequest;
import com.raltalin.lamusica.model.BaseItem;
import com.raltalin.lamusica.model.MiStationRecentItem;
import com.raltalin.lamusica.model.explore.ExploreData;
import com.raltalin.lamusica.ui.fragment.pager.mi.MiCreatedStationsPageListFragment;
import com.raltalin.lamusica.ui.fragment.pager.mi.MiStationFavoritesPagerListFragment;
import com.raltalin.lamusica.ui.fragment.pager.mi.MiStationRecentPagerListFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class LaMusicaBaseExploreMiPagerListFragment<T> extends LaMusicaBasePagerListFragment<T>
        implements LaMusicaPagerListAdapterListener<T>, LoaderManager.LoaderCallbacks<List<T>> {

    protected ExploreRequest mExploreRequest;
    protected ExploreData mExploreData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ExploreRequest is built from getActivity(), so it needs the fragment to already be
        // attached when onCreate runs.
        mExploreRequest = new ExploreRequest(getActivity());
        mExploreData = ExploreData.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPagerListItemClick(T laMusicaItem) {
        // A recent entry wraps its station, so getItem unwraps it and the listener gets the inner
        // BaseItem. Any other T is cast straight to BaseItem, and a non-BaseItem throws
        // ClassCastException.
        if (laMusicaItem instanceof MiStationRecentItem) {
            MiStationRecentItem item = (MiStationRecentItem) laMusicaItem;
            mPagerListListener.onPagerListStationClick(item.getItem(), getItemType());
        } else {
            mPagerListListener.onPagerListStationClick((BaseItem) laMusicaItem, getItemType());
        }
    }

    /**
     * Method that selectively shows a message depending on the Fragment to be loaded and the content of the adapter
     * property
     */
    @Override
    public void showNoContentMessage() {
        String contentMessage = null;
        // The adapter must be an LMPagerListBaseAdapter, or this cast throws. A null adapter
        // passes the cast and counts as empty.
        final LMPagerListBaseAdapter adapter = (LMPagerListBaseAdapter) getListAdapter();
        // getString needs an attached fragment. When not added, contentMessage stays null and the
        // empty container is hidden.
        if (isAdded()) {
            if (adapter == null || adapter.getItemCount() == 0) {
                // Only these three subclasses have a message. Any other subclass with an empty
                // list falls through with null and hides the container.
                if (this instanceof MiCreatedStationsPageListFragment) {
                    contentMessage = getString(R.string.mi_stations_pager_created_no_content);
                } else if (this instanceof MiStationFavoritesPagerListFragment) {
                    contentMessage = getString(R.string.mi_stations_pager_favorites_no_content);
                } else if (this instanceof MiStationRecentPagerListFragment) {
                    contentMessage = getString(R.string.mi_stations_pager_recent_no_content);
                }
            }
        }

        // Null means the list has rows, the fragment is detached, or the subclass is unmatched.
        // All three cases hide the empty view.
        if (contentMessage == null) {
            mEmptyContainer.setVisibility(View.GONE);
        } else {
            mPagerListNoContentTitleMsg.setText(contentMessage);
            mEmptyContainer.setVisibility(View.VISIBLE);
        }
    }
}
