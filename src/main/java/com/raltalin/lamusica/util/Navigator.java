/*
 * Switches screens by running fragment transactions on one FragmentManager. That manager comes
 * from an activity, from a fragment's activity, or from a fragment's child manager, and may be
 * null. Each show method funnels into showFragment, which replaces the container's content and
 * pushes a back-stack entry named by the same tag as the fragment. Because of that naming,
 * hideWebViewIfIsVisible and fragmentHasNavUpEnable can find the top fragment from the top entry's
 * name. Main pagers clear the back stack before showing, and overlay screens are skipped when a
 * fragment with their tag already exists. A null manager turns every operation into a no-op or a
 * false/empty answer.
 */
package com.raltalin.lamusica.util;

import android.support.annotation.AnimRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.DJPage;
import com.raltalin.lamusica.model.Searchable;
import com.raltalin.lamusica.model.video.VideoData;
import com.raltalin.lamusica.ui.fragment.AppSettingsFragment;
import com.raltalin.lamusica.ui.fragment.BrandPagerFragment;
import com.raltalin.lamusica.ui.fragment.ContestPagerFragment;
import com.raltalin.lamusica.ui.fragment.DetailDjPageFragment;
import com.raltalin.lamusica.ui.fragment.ExploreSearchResultsListFragment;
import com.raltalin.lamusica.ui.fragment.ExploreSearchResultsSectionedFragment;
import com.raltalin.lamusica.ui.fragment.NavigationFragment;
import com.raltalin.lamusica.ui.fragment.NoConnectionFragment;
import com.raltalin.lamusica.ui.fragment.NoVideoPageFragment;
import com.raltalin.lamusica.ui.fragment.RadioStationListFragment;
import com.raltalin.lamusica.ui.fragment.UserSettingsFragment;
import com.raltalin.lamusica.ui.fragment.pager.explore.ExplorePagerFragment;
import com.raltalin.lamusica.ui.fragment.pager.mi.MiStationsPagerFragment;
import com.raltalin.lamusica.ui.fragment.pager.video.DiscoverVideoPagerFragment;
import com.raltalin.lamusica.ui.fragment.video.VideoPagerFragment;

import java.util.ArrayList;

/**
 * To move from one fragment to another fragments
 */

public class Navigator {

    /**
     * When passed as the enter animation, showFragment skips setCustomAnimations, so the
     * transaction runs with no custom animation.
     */
    private static final int NO_ANIMATION = -1;
    /**
     * Null when the Navigator was built from a detached or null fragment; every method checks it
     * before use.
     */
    private FragmentManager mFragmentManager;

    /**
     * Package-private, so other classes get instances through the with and withFragmentAsParent
     * factories.
     */
    Navigator(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /** Create al object for navigation using a the Activity */
    public static Navigator with(AppCompatActivity activity) {
        return new Navigator(activity.getSupportFragmentManager());
    }

    /** Create al object for navigation using a the Fragment */
    public static Navigator with(Fragment fragment) {
        // Expects a non-null fragment. A fragment with no activity yields a Navigator that ignores
        // every call.
        return fragment.getActivity() != null
                ? new Navigator(fragment.getActivity().getSupportFragmentManager())
                : new Navigator(null);
    }

    /**
     * Create a navigator object using the childFragmentManager of the fragment as parent
     * when have to push fragments over a Fragment that is over an Activity
     */
    public static Navigator withFragmentAsParent(Fragment fragment) {
        // Fragments shown through this Navigator live inside the given fragment's own views, and
        // their back stack is kept apart from the activity's.
        return fragment != null
                ? new Navigator(fragment.getChildFragmentManager())
                : new Navigator(null);
    }

    // ----------------------
    // ---MAIN FRAGMENTS-----
    // ----------------------

    /** Show only once time the VideoPagerFragment as first page */
    public void showMainPagerFragment(@IdRes int viewContainer) {
        // Only a fragment that is both present and visible counts; one that is present but hidden
        // takes this branch and is rebuilt.
        if (!isFragmentVisible(VideoPagerFragment.TAG)) {
            // The pops are queued before the new transaction is committed, so the pager ends up as
            // the only back-stack entry. For example, a stack [A, B] becomes [pager].
            popBackAll();
            showFragment(viewContainer,
                    VideoPagerFragment.newInstance("pager.one_page_featured"),
                    VideoPagerFragment.TAG, android.R.anim.fade_in, android.R.anim.fade_out);

        } else {
            // When the pager is already visible, one back-stack entry is popped instead of pushing
            // a second copy.
            popBack();
        }

    }

    /**
     * Same pattern as showMainPagerFragment but with the default slide animations and an empty
     * starting list.
     */
    public void showExplorePagerFragment(@IdRes int viewContainer) {
        if (!isFragmentVisible(ExplorePagerFragment.TAG)) {
            popBackAll();
            showFragment(viewContainer,
                    ExplorePagerFragment.newInstance(new ArrayList<>()),
                    ExplorePagerFragment.TAG);

        } else {
            popBack();
        }
    }

    public void showMiStationsPagerFragment(@IdRes int viewContainer) {

        if (!isFragmentVisible(MiStationsPagerFragment.TAG)) {
            popBackAll();
            showFragment(viewContainer,
                    MiStationsPagerFragment.newInstance(new ArrayList<>()),
                    MiStationsPagerFragment.TAG);
        } else {
            popBack();
        }
    }

    public void showDiscoverVideosPagerFragment(@IdRes int viewContainer) {
        if (!isFragmentVisible(DiscoverVideoPagerFragment.TAG)) {
            popBackAll();
            showFragment(viewContainer,
                    DiscoverVideoPagerFragment.newInstance(),
                    DiscoverVideoPagerFragment.TAG);
        } else {
            popBack();
        }
    }

    public void showBrandPagerFragment(@IdRes int viewContainer) {
        if (!isFragmentVisible(BrandPagerFragment.TAG)) {
            popBackAll();
            showFragment(viewContainer,
                    BrandPagerFragment.newInstance(),
                    BrandPagerFragment.TAG);
        } else {
            popBack();
        }
    }

    // --------------------------------
    // ---FRAGMENTS ONE PAGE MODE------
    // --------------------------------
    public void showTrendingPager(@IdRes int viewContainer, int pagerStartPosition) {
        // One-page pagers are not checked for duplicates and do not clear the stack, so each call
        // pushes another entry on top of the current screen.
        showFragment(viewContainer,
                VideoPagerFragment.newInstance("pager.trending",
                        pagerStartPosition),
                VideoPagerFragment.class.getSimpleName(),
                android.R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public void showFeaturedPager(@IdRes int viewContainer, int pagerStartPosition) {
        showFragment(viewContainer,
                VideoPagerFragment.newInstance("pager.featured", pagerStartPosition),
                VideoPagerFragment.class.getSimpleName(),
                android.R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public void showNewestPager(@IdRes int viewContainer, int pagerStartPosition) {
        showFragment(viewContainer,
                VideoPagerFragment.newInstance("pager.newest", pagerStartPosition),
                VideoPagerFragment.class.getSimpleName(),
                android.R.anim.slide_in_left, R.anim.slide_out_left);
    }

    // -------------------------------------
    // ---- FRAGMENTS OVERLAY MODE----------
    // -------------------------------------

    public void showBrandPagesListFragment(@IdRes int viewContainer) {
        String tag = RadioStationListFragment.class.getSimpleName();
        // isShowingFragment counts any fragment with this tag, even a hidden one, so a second call
        // while it exists does nothing.
        if (!isShowingFragment(tag)) {
            showFragment(viewContainer, RadioStationListFragment.newInstance(), tag);
        }
    }

    public void showDetailDjPageFragment(@IdRes int viewContainer, DJPage djPage, boolean isDetail) {
        String tag = DetailDjPageFragment.class.getSimpleName();
        if (!isShowingFragment(tag)) {
            // NO_ANIMATION in both slots makes this screen appear without custom animation.
            showFragment(viewContainer,
                    DetailDjPageFragment.newInstance(djPage, isDetail, 0), tag,
                    NO_ANIMATION, NO_ANIMATION);
        }
    }


    public void showNavigationFragment(@IdRes int viewContainer, @IdRes int childViewContainer) {
        String tag = NavigationFragment.class.getSimpleName();
        if (!isShowingFragment(tag)) {
            showFragment(viewContainer,
                    NavigationFragment.newInstance(childViewContainer), tag,
                    android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public void showVideoPlayerFragment(@IdRes int viewContainer, VideoData videoData) {
        // Defaults requireDownload to false.
        showVideoPlayerFragment(viewContainer, videoData, false);
    }

    public void showVideoPlayerFragment(@IdRes int viewContainer, VideoData videoData, boolean requireDownload) {
        // An existing video page is reused: it receives the new data instead of another page being
        // pushed.
        if (isShowingFragment(NoVideoPageFragment.TAG)) {
            if (mFragmentManager != null) {
                // The cast is safe only because this tag is only ever given to NoVideoPageFragment
                // instances by this class.
                NoVideoPageFragment fragment = ((NoVideoPageFragment) mFragmentManager
                        .findFragmentByTag(NoVideoPageFragment.TAG));
                fragment.handleVideoData(videoData, requireDownload);
            }
        } else {
            showFragment(viewContainer,
                    NoVideoPageFragment.newInstance("video_type.detail", videoData, requireDownload),
                    NoVideoPageFragment.TAG,
                    android.R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    public void showNoConnectionFragment(@IdRes int viewContainer) {
        // No duplicate check here, so repeated calls stack several no-connection entries.
        showFragment(viewContainer, NoConnectionFragment.newInstance(),
                NoConnectionFragment.TAG);
    }

    public void showSearchFragment(@IdRes int viewContainer) {
        // Popping first replaces the top entry rather than growing the stack: [A, B] becomes [A,
        // search]. On an empty stack the pop does nothing.
        popBack();

        showFragment(viewContainer,
                ExploreSearchResultsSectionedFragment.newInstance(),
                ExploreSearchResultsSectionedFragment.class.getSimpleName());
    }

    public void showSearchDetailListFragment(@IdRes int viewContainer, ArrayList<? extends Searchable> items) {
        String tag = ExploreSearchResultsListFragment.class.getSimpleName();
        if (!isShowingFragment(tag)) {
            showFragment(viewContainer, ExploreSearchResultsListFragment.newInstance(items), tag);
        }
    }

    private void printBackStack(String name) {
        for (int i = 0; i < mFragmentManager.getBackStackEntryCount(); i++) {

        }

    }

    public void showAppSettings(@IdRes int viewContainer) {
        String tag = AppSettingsFragment.class.getSimpleName();
        if (!isShowingFragment(tag)) {
            // Like showSearchFragment, the current top entry is swapped out for the settings
            // screen.
            popBack();
            showFragment(viewContainer, AppSettingsFragment.newInstance(), tag,
                    android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public void showUserSettings(@IdRes int viewContainer) {
        String tag = UserSettingsFragment.class.getSimpleName();
        if (!isShowingFragment(tag)) {
            // Unlike showAppSettings there is no pop, so user settings stack on top of whatever is
            // showing.
            showFragment(viewContainer, UserSettingsFragment.newInstance(), tag,
                    android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public void showContestPagerFragment(@IdRes int viewContainer) {
        String tag = ContestPagerFragment.class.getSimpleName();
        if(!isShowingFragment(tag)){
            popBack();
            showFragment(viewContainer, ContestPagerFragment.newInstance(), tag,
                    android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Uses the default slide-up-from-bottom enter and bottom-up exit animations.
     */
    private void showFragment(@IdRes int viewContainer, Fragment fragment, String tag) {
        showFragment(viewContainer, fragment, tag,
                R.anim.slide_in_up_bottom, R.anim.slide_out_bottom_up);
    }

    private void showFragment(@IdRes int viewContainer, Fragment fragment, String tag, @AnimRes int inAnim,
                              @AnimRes int outAnim) {
        if (mFragmentManager != null) {
            try {
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                if (inAnim != NO_ANIMATION) {
                    // The same pair is used for push and pop, so going back plays the same
                    // animation resources.
                    fragmentTransaction.setCustomAnimations(inAnim, outAnim, inAnim, outAnim);
                }
                // replace removes whatever fragments are in the container before adding the new
                // one.
                fragmentTransaction.replace(viewContainer, fragment, tag);
                // The entry name must equal the fragment tag, because the top-entry lookups call
                // findFragmentByTag with it.
                fragmentTransaction.addToBackStack(tag);
                // commit throws IllegalStateException once the activity state is saved. It is
                // swallowed, so the navigation is silently dropped.
                fragmentTransaction.commit();
            } catch (IllegalStateException e) {
                // Do nothing
            }
        }
    }

    // ---------------
    // DIFFERENT OPS
    // ---------------

    public boolean isBackStackEmpty() {
        // A missing manager counts as an empty stack.
        return mFragmentManager == null || mFragmentManager.getBackStackEntryCount() == 0;
    }

    /**
     * A missing manager gives false.
     */
    public boolean haveOneEntryInBackStack() {
        return mFragmentManager != null && mFragmentManager.getBackStackEntryCount() == 1;
    }

    /**
     * checks if the the NavWebViewListener is visible and
     * sends a event to hide it
     */
    public boolean hideWebViewIfIsVisible() {
        boolean isVisible = false;
        // Only the fragment of the top entry is checked. The method returns true only when it
        // actually hid a visible web view.
        if (mFragmentManager != null && !isBackStackEmpty()) {
            FragmentManager.BackStackEntry backEntry = mFragmentManager.getBackStackEntryAt(
                    mFragmentManager.getBackStackEntryCount() - 1);
            String pageTitle = backEntry.getName();
            Fragment f = mFragmentManager.findFragmentByTag(pageTitle);
            if (f instanceof NavWebViewListener && ((NavWebViewListener) f).isWebViewVisible()) {
                ((NavWebViewListener) f).showHideWebView(false);
                isVisible = true;
            }
        }
        return isVisible;
    }

    public void popBack() {
        if (mFragmentManager != null) {
            mFragmentManager.popBackStack();
        }
    }

    public void popBackAll() {
        if (mFragmentManager != null) {
            // The count is read once and one pop is queued per entry, so all entries present at
            // the start are removed. Each failed pop is ignored and the rest are still attempted.
            int backStackCount = mFragmentManager.getBackStackEntryCount();
            if (backStackCount > 0) {
                for (int i = 0; i < backStackCount; i++) {
                    try {
                        mFragmentManager.popBackStack();
                    } catch (IllegalStateException e) {
                        // Do nothing
                    }
                }
            }
        }
    }

    /**
     * Static so it can inspect any manager. It returns false for a null or empty manager, or when
     * the top fragment does not implement NavListener.
     */
    public static boolean fragmentHasNavUpEnable(FragmentManager fm) {
        boolean isEnable = false;
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
            String pageTitle = backEntry.getName();
            Fragment f = fm.findFragmentByTag(pageTitle);
            if (f instanceof NavListener) {
                isEnable = ((NavListener) f).isNavUpEnable();
            }
        }
        return isEnable;
    }

    public boolean isShowingFragment(String tag) {
        // Presence is enough: a fragment in the manager but hidden still returns true.
        return mFragmentManager != null && mFragmentManager.findFragmentByTag(tag) != null;
    }

    public boolean isShowingAListFragment() {
        return isFragmentVisible(ExplorePagerFragment.TAG)
                || isFragmentVisible(MiStationsPagerFragment.TAG)
                || isFragmentVisible(RadioStationListFragment.TAG);
    }

    /**
     * Stricter than isShowingFragment, since the fragment must also report itself visible.
     */
    public boolean isFragmentVisible(@NonNull String tag) {
        boolean result = false;
        if (mFragmentManager != null) {
            Fragment fragment = mFragmentManager
                    .findFragmentByTag(tag);
            result = !(fragment == null) && fragment.isVisible();
        }
        return result;
    }


    // --------------------
    // ---INTERFACES----
    // --------------------


    /** implements methods to know if the UP_BUTTON of the ToolBar should be enable or not */
    public interface NavListener {
        /**
         * Consulted only for the fragment of the top back-stack entry.
         */
        boolean isNavUpEnable();
    }

    /** implements methods to manage the a WebView inside the Fragment */
    public interface NavWebViewListener {
        /**
         * hideWebViewIfIsVisible asks this first and only hides when it returns true.
         */
        boolean isWebViewVisible();

        /**
         * Called with false by hideWebViewIfIsVisible to hide the web view.
         */
        void showHideWebView(boolean show);
    }
}
