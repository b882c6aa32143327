/*
 * Hosts the explore tabs in a view pager and builds one list fragment per tab on demand. The tab
 * count and titles come from a string array read when the adapter is first created. getItem turns
 * a pager position into a tab constant by adding FEATURED_EXPLORE_TAB. The genre, mood/activity
 * and DJ tabs receive lists held in the shared ExploreData, which is fetched in onAttach, so pages
 * can be built only after attach. Live page fragments are tracked by position so
 * getCurrentFragment can return the one now shown, and the last selected explore and video tabs
 * are stored in preferences.
 */
package com.raltalin.lamusica.ui.fragment.pager.explore;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.FeaturedData;
import com.raltalin.lamusica.model.explore.ExploreData;
import com.raltalin.lamusica.ui.fragment.pager.LaMusicaExploreMiBasePagerFragment;
import com.raltalin.lamusica.util.PreferencesUtil;
import com.raltalin.lamusica.util.ToolbarUtil;

import java.util.ArrayList;

public class ExplorePagerFragment extends LaMusicaExploreMiBasePagerFragment {
    private FragmentStatePagerAdapter mAdapter;
    /**
     * The tab constants run consecutively from 20, so position 0 maps to 20 and position 4 to 24.
     * New tabs must stay consecutive and in the same order as the explore_tabs title array, or
     * titles and pages stop matching.
     */
    private static final int FEATURED_EXPLORE_TAB = 20;
    private static final int GENRE_EXPLORE_TAB = 21;
    private static final int MOOD_ACTIVITY_EXPLORE_TAB = 22;
    private static final int DJ_PLAYLIST_EXPLORE_TAB = 23;
    private static final int STATION_EXPLORE_TAB = 24;

    public static final String TAG = ExplorePagerFragment.class.getSimpleName();
    private ExploreData mExploreData;
    /**
     * Holds only the fragments the pager currently has instantiated, keyed by pager position.
     * Entries are added in instantiateItem and dropped in destroyItem.
     */
    private SparseArray<Fragment> mRegisteredFragments = new SparseArray<>();

    public static ExplorePagerFragment newInstance(ArrayList<Brand> radioStations) {
        return (ExplorePagerFragment) setArguments(new ExplorePagerFragment(), radioStations);
    }

    @Override
    public int getLastTab() {
        // Defaults to 0, the first position, when nothing has been stored.
        return PreferencesUtil.getIntPreference("explore_last_tab", 0);
    }

    @Override
    public void setLastTab(int tab) {
        PreferencesUtil.setIntPreference("explore_last_tab", tab);
    }

    @Override
    public int getLastVideoTab() {
        return PreferencesUtil.getIntPreference("video_last_tab", 0);
    }

    @Override
    public void setLastVideoTab(int videoTab) {
        PreferencesUtil.setIntPreference("video_last_tab", videoTab);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mExploreData = ExploreData.getInstance();
    }

    @Override
    public FragmentStatePagerAdapter getAdapter() {
        // Created once per fragment instance and reused, so the titles array is fixed by the
        // attach state at that first call.
        if(mAdapter == null) {
            mAdapter = new ExplorePagerAdapter(getChildFragmentManager(), getActivity());
        }
        return mAdapter;
    }

    /**
     * Does nothing at this level; the tab fragments define their own loaders.
     */
    @Override
    public void startLoaders() {}

    @Override
    public int getTitle() {
        return R.string.nav_explore;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs each time the menu is prepared, so the custom view is hidden and the explore icon
        // and title are set again on every pass.
        ToolbarUtil.showHideActionBarCustomView(this, false);
        ToolbarUtil.setActionBarHomeIcon(this, R.drawable.ic_hamburger);
        ToolbarUtil.setActionBarTitle(this, R.string.nav_explore);
    }

    public Fragment getCurrentFragment() {
        int currentPosition = getPagerPosition();
        // Returns null when the pager has no position. It also returns null when the page at that
        // position is not instantiated, because SparseArray.get gives null for a missing key.
        if(currentPosition == -1) {
            return null;
        }
        return mRegisteredFragments.get(currentPosition);
    }

    class ExplorePagerAdapter extends FragmentStatePagerAdapter {

        private String[] mTitles;

        public ExplorePagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            // When the fragment is not added, the titles fall back to an empty array, which gives
            // a count of zero and no pages.
            if(isAdded()) {
                mTitles = context.getResources().getStringArray(R.array.explore_tabs);
            } else {
                mTitles = new String[]{};
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Example: position 3 gives 3 + 20 = 23, the DJ playlist tab. Any position above 4
            // matches no case and yields null.
            switch (position + FEATURED_EXPLORE_TAB) {
                case FEATURED_EXPLORE_TAB:
                    fragment = FeaturedPagerListFragment.newInstance(FeaturedData.get().getFeaturedStations());
                    break;
                case GENRE_EXPLORE_TAB:
                    fragment = ExploreGenrePagerListAdapterFragment.newInstance(mExploreData.getGenres());
                    break;
                case MOOD_ACTIVITY_EXPLORE_TAB:
                    fragment = ExploreMoodActivityPagerListAdapterFragment.newInstance(mExploreData.getMoodActivityStations());
                    break;
                case DJ_PLAYLIST_EXPLORE_TAB:
                    fragment = ExploreDJPlaylistPagerListAdapterFragment.newInstance(mExploreData.getDJPages());
                    break;
                case STATION_EXPLORE_TAB:
                    // Takes no list, because that fragment fetches its own brands in onCreate.
                    fragment = ExploreStationPagerListAdapterFragment.newInstance();
                    break;
                default: break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super can return a fragment the state adapter already holds without calling getItem,
            // so the fragment is registered here rather than in getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mRegisteredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before super so the map never points at a fragment the adapter is releasing.
            mRegisteredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }
    }
}
