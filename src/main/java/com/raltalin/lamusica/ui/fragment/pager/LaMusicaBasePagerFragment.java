/*
 * Base for tabbed ViewPager screens with a SlidingTabLayout. onCreate enables the options menu and
 * sets the toolbar title. onCreateView inflates the layout, tints the spinner, pads for
 * translucent status bars and calls setUpPager. onActivityCreated starts the subclass loaders only
 * when the application has user data. Subclasses supply the adapter, title and loaders, and store
 * the selected tab: onPageSelected saves it through setLastTab, and setUpPager reads it back
 * through getLastTab.
 */
package com.raltalin.lamusica.ui.fragment.pager;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.ui.view.SlidingTabLayout;
import com.raltalin.lamusica.util.ToolbarUtil;
import com.raltalin.lamusica.util.WindowUtil;

public abstract class LaMusicaBasePagerFragment extends Fragment
        implements ViewPager.OnPageChangeListener{

    public static final String TAG = LaMusicaBasePagerFragment.class.getSimpleName();

    protected LaMusicaApplication app;

    private ProgressBar mLoading;

    protected ViewPager mPager;
    protected SlidingTabLayout mSlidingTabLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getTitle is called here, before any view exists, so subclasses must not depend on their
        // views to return it.
        ToolbarUtil.setActionBarTitle(this, getTitle());
        app = LaMusicaApplication.get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_lamusica_pager, container, false);
        mLoading = (ProgressBar) view.findViewById(R.id.loading);
        // SRC_IN keeps the spinner's shape and replaces its colour with the red resource.
        mLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.lamusica_red), PorterDuff.Mode.SRC_IN);

        mPager = (ViewPager) view.findViewById(R.id.pager);
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);

        mSlidingTabLayout.setDistributeEvenly(true);

        WindowUtil.setInsetsForTranslucentStatusBar(getResources(), view);
        WindowUtil.addStatusBarPadding(getResources(), view.findViewById(R.id.pager_main_content));

        setUpPager();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without user data, loaders are not started at this point.
        if (LaMusicaApplication.get().getUserData() != null){
            startLoaders();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * With a null adapter this only shows the spinner, and a later call can finish the setup.
     * Comparing with the pager's current adapter stops the same adapter being set twice and this
     * listener being added twice.
     */
    protected void setUpPager() {
        if (getAdapter() != null) {
            enableProgressBar(false);
            if (getAdapter() != mPager.getAdapter() && isAdded()) {
                // The support ViewPager raises any limit below 1 to its default of 1, so
                // neighbouring pages are still kept.
                mPager.setOffscreenPageLimit(0);
                mPager.setAdapter(getAdapter());
                mPager.addOnPageChangeListener(this);
                mSlidingTabLayout.setCustomTabView(R.layout.sliding_tab_custom_text_view, R.id.sliding_tab_custom_text_view);
                mSlidingTabLayout.setDividerColors(getResources().getColor(android.R.color.transparent));
                mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.lamusica_red));
                // Called after setAdapter so the tabs are built from the adapter's pages.
                mSlidingTabLayout.setViewPager(mPager);
                // lastTab is read first because setCurrentItem can fire onPageSelected, which
                // calls setLastTab. For example, with a stored tab of 2 and a video tab of 1,
                // moving to 1 would overwrite the stored value with 1 before it was read.
                final int lastTab = getLastTab();
                mPager.setCurrentItem(getLastVideoTab());
                // This second call wins, so the pager ends on the saved tab.
                mPager.setCurrentItem(lastTab);
            }
        } else {
            enableProgressBar(true);

        }
    }

    public int getPagerPosition() {
        // Returns -1 before onCreateView has assigned the pager.
        return mPager == null ? -1 : mPager.getCurrentItem();
    }

    protected void enableProgressBar(boolean enable) {
        // mLoading is null until onCreateView runs, so earlier calls are ignored.
        if(mLoading != null){
            mLoading.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setLastTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public abstract FragmentStatePagerAdapter getAdapter();
    public abstract int getTitle();
    public abstract int getLastVideoTab();
    public abstract int getLastTab();
    public abstract void setLastVideoTab(int position);
    public abstract void setLastTab(int position);
    public abstract void startLoaders();
}
