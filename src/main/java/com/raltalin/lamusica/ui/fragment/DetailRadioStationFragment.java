/*
 * Shows a detail screen for a radio station with its description, title, city and image, and a
 * follow button. The follow state shown and toggled belongs to the Brand passed in alongside the
 * radio, not to the radio itself. When hideTitle is set, the title and subtitle are blank.
 * onCreate reads all three arguments before setCustomDetailView and the getters use them.
 */
package com.raltalin.lamusica.ui.fragment;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.TextView;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.player.Radio;
import com.raltalin.lamusica.network.follow.FollowCallback;
import com.raltalin.lamusica.network.follow.FollowHelper;
import com.raltalin.lamusica.util.WindowUtil;

public class DetailRadioStationFragment extends LaMusicaBaseDetailFragment implements View.OnClickListener {

    private static final String ARG_RADIO_STATION = "radio_station";
    private static final String ARG_BRAND_PAGE = "brand_page";
    private static final String ARG_RADIO_STATION_HIDE_TITLE = "radio_station.hide_title";

    private Radio mRadioStation;
    /**
     * When true, getDetailTitle and getDetailSubTitle return empty strings.
     */
    private boolean hideTitle;
    private FloatingActionButton mLikeButton;
    private NestedScrollView mScrollView;
    /**
     * The Brand whose follow state the FAB shows and toggles.
     */
    private Brand mBrand;

    public static DetailRadioStationFragment newInstance(Radio radioStation, Brand brand, boolean hideTitle) {
        DetailRadioStationFragment fragment = new DetailRadioStationFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RADIO_STATION, radioStation);
        args.putParcelable(ARG_BRAND_PAGE, brand);
        args.putBoolean(ARG_RADIO_STATION_HIDE_TITLE, hideTitle);
        fragment.setArguments(args);
        return fragment;
    }

    public DetailRadioStationFragment() {
        // Required empty public constructor
    }

    @Override
    int getLayoutResource() {
        return R.layout.fragment_radio_station_detail;
    }

    @Override
    void setCustomDetailView(View rootView) {
        TextView radioDescription = (TextView) rootView.findViewById(R.id.detail_radio_fragment_about);
        radioDescription.setText(mRadioStation.description);
        // The card box from the layout is not used on this screen.
        rootView.findViewById(R.id.card_box).setVisibility(View.GONE);
        mScrollView = (NestedScrollView) rootView.findViewById(R.id.detail_fragment_scrollview);
        mLikeButton = (FloatingActionButton) rootView.findViewById(R.id.detail_fragment_fab);
        // The icon reflects whether the brand is followed, not the radio station.
        mLikeButton.setImageResource(FollowHelper.isFollowed(this, mBrand) ? R.drawable.ic_followed : R.drawable.ic_mi_black);
        rootView.findViewById(R.id.detail_fragment_fab).setOnClickListener(this);
        // From Lollipop on, the toolbar container gets insets for the translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WindowUtil.setInsetsForTranslucentStatusBar(getResources(), rootView.findViewById(R.id.toolbar_container));
        }
    }

    @Override
    String getDetailTitle() {
        return hideTitle? "" : mRadioStation.title;
    }

    @Override
    String getDetailSubTitle() {
        return hideTitle? "" : mRadioStation.city;
    }

    @Override
    String getDetailImageUrl() {
        // Null when the station has no detail imagery.
        return mRadioStation.getDetailViewImagery() != null ? mRadioStation.getDetailViewImagery().getImageUrl() : null;
    }

    @Override
    boolean isScrollViewSmallerThanScreen() {
        boolean isSmaller = false;
        if (null != getActivity()) {
            Point screenSize = WindowUtil.getScreenSize(getActivity());
            // True when the scroll view is shorter than half the height WindowUtil reports for the
            // screen.
            if (WindowUtil.getScreenHeight(screenSize, getResources()) / 2 > mScrollView.getHeight()) {
                isSmaller = true;
            }
        }
        return isSmaller;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mRadioStation = getArguments().getParcelable(ARG_RADIO_STATION);
            hideTitle = getArguments().getBoolean(ARG_RADIO_STATION_HIDE_TITLE);
            mBrand = getArguments().getParcelable(ARG_BRAND_PAGE);
        }
    }

    @Override
    public void onClick(View view) {
        // Follows or unfollows the brand; on response 1003 the negated value gives the new state,
        // so false shows ic_followed.
        FollowHelper.init(this).follow(mBrand, null, new FollowCallback() {
            @Override
            public void onActionDone(Object value, int response) {
                if (response == 1003) {
                    boolean follow = !(Boolean) value;
                    mLikeButton.setImageResource(follow ? R.drawable.ic_followed : R.drawable.ic_mi_black);
                }
            }
        });
    }
}
