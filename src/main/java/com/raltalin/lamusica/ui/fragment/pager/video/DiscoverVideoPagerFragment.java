/*
 * Supplies the base pager fragment with a two-tab adapter that is built on first use. The selected
 * tab is kept in one int preference, which both the generic and the video-specific tab accessors
 * read and write. The tab titles come from a string array resource, and the adapter creates each
 * tab's fragment by position.
 */
package com.raltalin.lamusica.ui.fragment.pager.video;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.ui.fragment.pager.LaMusicaBasePagerFragment;
import com.raltalin.lamusica.util.PreferencesUtil;

/**
 * The video discovery page: tabs of the newest and the trending videos.
 */
public class DiscoverVideoPagerFragment extends LaMusicaBasePagerFragment {

    public static final String TAG = DiscoverVideoPagerFragment.class.getSimpleName();

    private static final int RECENT_TAB = 0;
    private static final int TRENDING_TAB = 1;

    private FragmentStatePagerAdapter mAdapter;

    public static DiscoverVideoPagerFragment newInstance() {
        return new DiscoverVideoPagerFragment();
    }

    @Override
    public FragmentStatePagerAdapter getAdapter() {
        // The adapter is built only once the fragment is attached, because the child fragment
        // manager and the resources need a host. Before that this returns null; afterwards the
        // same adapter is reused.
        if (mAdapter == null && isAdded()) {
            mAdapter = new DiscoverPagerAdapter(getChildFragmentManager(),
                    getResources().getStringArray(R.array.discover_video_tabs));
        }
        return mAdapter;
    }

    @Override
    public int getTitle() {
        return R.string.nav_videos;
    }

    @Override
    public int getLastTab() {
        // Defaults to 0, the recent tab, when nothing has been stored yet.
        return PreferencesUtil.getIntPreference(PreferencesUtil.PREF_VIDEO_LAST_TAB, 0);
    }

    @Override
    public void setLastTab(int position) {
        PreferencesUtil.setIntPreference(PreferencesUtil.PREF_VIDEO_LAST_TAB, position);
    }

    @Override
    public int getLastVideoTab() {
        // Delegates to the same preference, so a position set through either pair of methods is
        // read back by both.
        return getLastTab();
    }

    @Override
    public void setLastVideoTab(int position) {
        setLastTab(position);
    }

    @Override
    public void startLoaders() {}

    /**
     * As a FragmentStatePagerAdapter it may destroy off-screen tab fragments, keep their saved
     * state and call getItem again to recreate them.
     */
    static class DiscoverPagerAdapter extends FragmentStatePagerAdapter {

        private final String[] mTitles;

        DiscoverPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            mTitles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case RECENT_TAB:
                    return new RecentListAdapterFragment();
                case TRENDING_TAB:
                    return new TrendingListAdapterFragment();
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
