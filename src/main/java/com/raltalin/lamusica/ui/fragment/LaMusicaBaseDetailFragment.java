/*
 * Builds the shared screen for detail pages: onCreateView inflates the layout a subclass names,
 * finds the header image, title, subtitle, toolbar and card box, and fills them from the
 * subclass's abstract getters. It then passes the finished view to setCustomDetailView. A new
 * AppBarLayout.Behavior is installed during view creation. onViewCreated later fetches that
 * Behavior and blocks dragging of the app bar when the subclass reports that its content is
 * shorter than the screen. By default the fragment's own toolbar replaces the host activity's
 * action bar.
 */
package com.raltalin.lamusica.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.ui.activity.LaMusicaBaseActivity;

public abstract class LaMusicaBaseDetailFragment extends Fragment {

    protected ImageView mDetailImage;
    protected TextView mDetailTitle;
    protected TextView mDetailSubtitle;

    private FloatingActionButton mFloatingActionButton;

    private AppBarLayout mAppBarLayout;
    private Toolbar mActionBar;

    protected TextView mActionBarTitle;

    protected LinearLayout mBoxContainer;

    protected int mBaseColor;

    protected View mainContentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseColor = getResources().getColor(android.R.color.black);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResource(), container, false);

        mainContentLayout = view.findViewById(R.id.main_content);
        mDetailImage = (ImageView) view.findViewById(R.id.detail_fragment_parallax_image);
        mDetailTitle = (TextView) view.findViewById(R.id.box_container_title);
        mDetailSubtitle = (TextView) view.findViewById(R.id.box_container_subtitle);
        // The layout must contain a toolbar, because its title view is looked up with no null
        // check. The title, subtitle and image views below are optional and are checked before
        // use.
        mActionBar = (Toolbar) view.findViewById(R.id.toolbar);
        mActionBarTitle = (TextView) mActionBar.findViewById(R.id.action_bar_title);
        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.detail_fragment_appbar_layout);
        mBoxContainer = (LinearLayout) view.findViewById(R.id.card_box);

        // A new Behavior is set here rather than read from the layout, so the cast in
        // onViewCreated always finds an AppBarLayout.Behavior. The params cast requires the app
        // bar's parent to be a CoordinatorLayout.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        params.setBehavior(behavior);

        // Subclasses return false from overrideActivityToolbar to keep the activity's own action
        // bar. Otherwise the host must be a LaMusicaBaseActivity, or the cast throws.
        if(overrideActivityToolbar()) {
            ((LaMusicaBaseActivity) getActivity()).setSupportActionBar(mActionBar);
            ((LaMusicaBaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (mActionBarTitle != null) {
            mActionBarTitle.setText(getString(R.string.now_playing));
            mActionBarTitle.setVisibility(View.VISIBLE);
        }

        if (mDetailTitle != null) {
            mDetailTitle.setText(getDetailTitle());
        }

        if(mDetailSubtitle != null) {
            // A null or empty subtitle leaves whatever text the layout already holds in the
            // subtitle view.
            if(getDetailSubTitle() != null && !getDetailSubTitle().isEmpty()) {
                mDetailSubtitle.setText(getDetailSubTitle());
            }
        }

        if (mDetailImage != null) {
            // A null image URL loads the placeholder drawable itself, so in that case no remote
            // load is started.
            Glide.with(getActivity())
                    .load(getDetailImageUrl() != null ? getDetailImageUrl() : R.drawable.header_placeholder)
                    .placeholder(R.drawable.header_placeholder)
                    .into(mDetailImage);
        }

        mFloatingActionButton = (FloatingActionButton) view.findViewById(R.id.detail_fragment_fab);
        // Runs last, after the shared views are filled, so subclasses can adjust those views or
        // add their own on top of the defaults.
        setCustomDetailView(view);

        return view;
    }

    /**
     * Default true: the fragment's toolbar becomes the activity's support action bar and shows an
     * up arrow.
     */
    protected boolean overrideActivityToolbar() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the content is too short to scroll, touch dragging of the app bar is refused, so a
        // short page cannot be dragged into a collapsed header.
        if (isScrollViewSmallerThanScreen()) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return false;
                }
            });
        }
    }

    /**
     * Requires onCreateView to have found the toolbar's title view; the only null check on it is
     * there.
     */
    public void clearToolbarTitle() {
        mActionBarTitle.setText("");
    }

    /**
     * Subclass hooks, all called from onCreateView while the view is being built, so their data
     * must be ready before the view is created.
     */
    abstract int getLayoutResource();
    abstract boolean isScrollViewSmallerThanScreen();
    abstract String getDetailTitle();
    abstract String getDetailSubTitle();
    abstract String getDetailImageUrl();
    abstract void setCustomDetailView(View view);
}
