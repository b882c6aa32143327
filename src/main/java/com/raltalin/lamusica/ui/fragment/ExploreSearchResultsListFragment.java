/*
 * Shows a flat list of the searchable items passed to newInstance, titles the toolbar with the
 * first item's type label, and forwards taps to the hosting activity. The items go into the
 * fragment's arguments bundle, are read back in onCreate into an adapter, and that adapter is
 * bound to the ListView in onCreateView, so onCreate must run before the view is built. A tap on
 * an explore item is saved to recent-search storage and then sent to the listener with a numeric
 * type code. A tap on a video is sent to the listener without being saved.
 */
package com.raltalin.lamusica.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.ExploreSearchResultsAdapter;
import com.raltalin.lamusica.model.BaseItem;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.ExploreBase;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.model.PagerListListener;
import com.raltalin.lamusica.model.Playlist;
import com.raltalin.lamusica.model.Searchable;
import com.raltalin.lamusica.model.StationExplore;
import com.raltalin.lamusica.model.explore.RecentSearch;
import com.raltalin.lamusica.model.senzari.ArtistData;
import com.raltalin.lamusica.model.senzari.TrackData;
import com.raltalin.lamusica.model.video.VideoData;
import com.raltalin.lamusica.storage.RecentSearchStorage;
import com.raltalin.lamusica.util.Navigator;
import com.raltalin.lamusica.util.ToolbarUtil;
import com.raltalin.lamusica.util.WindowUtil;

import java.util.ArrayList;

/**
 * This fragment displays the search results for the selected explore category
 * items.
 */
public class ExploreSearchResultsListFragment extends Fragment implements Navigator.NavListener,
        AdapterView.OnItemClickListener {

    /**
     * Bundle key that links newInstance, which stores the item list, with onCreate, which reads it
     * back.
     */
    private static final String ARG_EXPLORE_ITEMS = "arg.explore_items";

    /**
     * Host activity, set in onAttach, that receives item taps.
     */
    private PagerListListener mListener;
    private ExploreSearchResultsAdapter mExploreSearchResultsAdapter;
    private ListView mList;
    /**
     * Item list read from the arguments; the adapter shows this same list.
     */
    private ArrayList<Searchable> mExploreItemArrayList;

    /**
     * The list goes into the arguments with putParcelableArrayList, so every item must be
     * Parcelable; keeping it in the arguments lets the framework rebuild the fragment with the
     * same list.
     */
    public static ExploreSearchResultsListFragment newInstance(ArrayList<? extends Searchable> exploreItem) {
        ExploreSearchResultsListFragment exploreSearchResultsListFragment = new ExploreSearchResultsListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ARG_EXPLORE_ITEMS, exploreItem);
        exploreSearchResultsListFragment.setArguments(bundle);
        return exploreSearchResultsListFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement PagerListListener, or this cast throws
        // ClassCastException.
        mListener = (PagerListListener) context;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Sets the back-arrow home icon each time the menu is prepared; this goes with
        // isNavUpEnable returning true.
        ToolbarUtil.setActionBarHomeIcon(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }

    @Override
    public boolean isNavUpEnable() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; a fragment built any other way has no arguments
        // bundle here.
        mExploreItemArrayList = getArguments().getParcelableArrayList(ARG_EXPLORE_ITEMS);
        mExploreSearchResultsAdapter = new ExploreSearchResultsAdapter(getActivity(), 0, mExploreItemArrayList);

        // The title comes from the first item's type label. An empty list leaves the title as it
        // is and avoids calling get(0) on an empty list.
        if (!mExploreItemArrayList.isEmpty()) {
            ToolbarUtil.setActionBarTitle(this, mExploreItemArrayList.get(0).getType(getResources()));
        }

        // Needed so the framework calls onPrepareOptionsMenu, which sets the back icon.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore_search_results_sectioned, container, false);
        mList = (ListView) view.findViewById(android.R.id.list);
        mList.setDivider(null);
        mList.setOnItemClickListener(this);
        mList.setAdapter(mExploreSearchResultsAdapter);

        // Pads the root view for the translucent status bar and the list for the navigation bar.
        WindowUtil.setInsetsForTranslucentStatusBar(getResources(), view);
        WindowUtil.addNavBarPadding(getActivity(), mList);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter has no section headers, so the clicked position indexes the item list
        // directly.
        Searchable searchedItem = mExploreSearchResultsAdapter.getItem(position);
        if (searchedItem instanceof ExploreBase) {
            // Explore type code passed on to the listener
            int exploreType = -1;
            if (searchedItem instanceof Genre) {
                exploreType = 0;
            } else if (searchedItem instanceof MoodActivityStation) {
                exploreType = 1;
            } else if (searchedItem instanceof StationExplore || searchedItem instanceof Brand) {
                exploreType = 4;
            } else if (searchedItem instanceof Playlist) {
                exploreType = 2;
            } else if (searchedItem instanceof TrackData) {
                exploreType = 5;
            } else if (searchedItem instanceof ArtistData) {
                exploreType = 6;
            }

            // A new storage object is made on each tap, and the item is saved before the listener
            // is notified.
            RecentSearchStorage recentSearchStorage = new RecentSearchStorage(getActivity());
            recentSearchStorage.addItem(new RecentSearch((ExploreBase) searchedItem));
            // The cast to BaseItem assumes every ExploreBase that reaches this point is also a
            // BaseItem.
            mListener.onPagerListStationClick((BaseItem) searchedItem, exploreType);
        } else if (searchedItem instanceof VideoData) {
            // Videos go to a separate listener method and are not saved as recent searches.
            mListener.onPagerListVideoClick((VideoData) searchedItem);
        }
    }
}
