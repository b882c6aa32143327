/*
 * Supplies the base pager with the Mi tabs: an adapter of four list fragments chosen by position,
 * the page title, and the last-opened tab and video tab. The last-opened tabs are kept in
 * preferences, so the pager reopens where the user left it. The tab titles come from the mi_tabs
 * array, whose length also sets the tab count.
 */
package com.raltalin.lamusica.ui.fragment.pager.mi;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.ui.fragment.pager.LaMusicaExploreMiBasePagerFragment;
import com.raltalin.lamusica.util.PreferencesUtil;

import java.util.ArrayList;

/**
 * The "Mi" page: tabs of the user's favorite stations, recent stations, created stations and
 * favorite videos.
 */
public class MiStationsPagerFragment extends LaMusicaExploreMiBasePagerFragment {

    public static final String TAG = MiStationsPagerFragment.class.getSimpleName();

    /**
     * Pager positions of the tabs. getPageTitle labels position i with mi_tabs entry i, so these
     * positions must follow the order of that array.
     */
    private static final int FAVORITES_TAB = 0;
    private static final int RECENT_TAB = 1;
    private static final int CREATED_TAB = 2;
    private static final int VIDEOS_TAB = 3;

    private FragmentStatePagerAdapter mAdapter;

    public static MiStationsPagerFragment newInstance(ArrayList<Brand> radioStations) {
        return (MiStationsPagerFragment) setArguments(new MiStationsPagerFragment(), radioStations);
    }

    @Override
    public FragmentStatePagerAdapter getAdapter() {
        // The adapter is built on the first call after the fragment is attached, since it needs
        // the child fragment manager and the resources. Before that, the call returns null.
        if (mAdapter == null && isAdded()) {
            mAdapter = new MiPagerAdapter(getChildFragmentManager(), getResources().getStringArray(R.array.mi_tabs));
        }
        return mAdapter;
    }

    @Override
    public int getTitle() {
        return R.string.nav_mi;
    }

    @Override
    public int getLastTab() {
        // Both last-tab values default to 0, the favorites tab, when nothing has been stored.
        return PreferencesUtil.getIntPreference(PreferencesUtil.PREF_MI_LAST_TAB, 0);
    }

    @Override
    public void setLastTab(int position) {
        PreferencesUtil.setIntPreference(PreferencesUtil.PREF_MI_LAST_TAB, position);
    }

    @Override
    public int getLastVideoTab() {
        return PreferencesUtil.getIntPreference(PreferencesUtil.PREF_VIDEO_LAST_TAB, 0);
    }

    @Override
    public void setLastVideoTab(int position) {
        PreferencesUtil.setIntPreference(PreferencesUtil.PREF_VIDEO_LAST_TAB, position);
    }

    @Override
    public void startLoaders() {}

    static class MiPagerAdapter extends FragmentStatePagerAdapter {

        private final String[] mTitles;

        MiPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            mTitles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case FAVORITES_TAB:
                    return MiStationFavoritesPagerListFragment.newInstance();
                case RECENT_TAB:
                    return MiStationRecentPagerListFragment.newInstance();
                case CREATED_TAB:
                    // Only the created-stations list receives its position.
                    return MiCreatedStationsPageListFragment.newInstance(position);
                case VIDEOS_TAB:
                    return MiFavoriteVideosPageListFragment.newInstance();
                // A position past VIDEOS_TAB yields null, so the adapter relies on mi_tabs having
                // at most four titles.
                default:
                    return null;
            }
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
