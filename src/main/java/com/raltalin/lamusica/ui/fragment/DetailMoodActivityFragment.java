/*
 * Shows a detail screen for a mood or activity station with its title, an empty subtitle, its
 * image, its description and a follow button. onCreate reads the station from the arguments, and
 * the getters and setCustomDetailView read it from there.
 */
package com.raltalin.lamusica.ui.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.TextView;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.network.follow.FollowCallback;
import com.raltalin.lamusica.network.follow.FollowHelper;
import com.raltalin.lamusica.util.WindowUtil;

public class DetailMoodActivityFragment extends LaMusicaBaseDetailFragment implements View.OnClickListener {

    private static final String ARG_MOOD_ACTIVITY = "mood_activity";

    /**
     * Read from the arguments in onCreate; must be set before the view and getters use it.
     */
    private MoodActivityStation mMoodActivity;
    private FloatingActionButton mLikeButton;
    private NestedScrollView mScrollView;

    public static DetailMoodActivityFragment newInstance(MoodActivityStation moodActivityStation) {
        DetailMoodActivityFragment fragment = new DetailMoodActivityFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MOOD_ACTIVITY, moodActivityStation);
        fragment.setArguments(args);
        return fragment;
    }

    public DetailMoodActivityFragment() {
        // Required empty public constructor
    }

    @Override
    int getLayoutResource() {
        return R.layout.fragment_mood_activity_detail;
    }

    @Override
    void setCustomDetailView(View rootView) {
        TextView radioDescription = (TextView) rootView.findViewById(R.id.detail_mood_activity_fragment_description);
        radioDescription.setText(mMoodActivity.getStationDescription());

        mScrollView = (NestedScrollView) rootView.findViewById(R.id.detail_fragment_scrollview);

        mLikeButton = (FloatingActionButton) rootView.findViewById(R.id.detail_fragment_fab);
        // The icon starts from the station's current follow state.
        mLikeButton.setImageResource(FollowHelper.isFollowed(this, mMoodActivity) ? R.drawable.ic_followed : R.drawable.ic_mi_black);
        // findViewById on the button matches its own id and so returns the button itself.
        mLikeButton.findViewById(R.id.detail_fragment_fab).setOnClickListener(this);

    }

    @Override
    String getDetailTitle() {
        return mMoodActivity.getTitle();
    }

    @Override
    String getDetailSubTitle() {
        // This screen never shows a subtitle.
        return "";
    }

    @Override
    String getDetailImageUrl() {
        // Null when the station has no detail imagery.
        return mMoodActivity.getDetailViewImagery() != null ? mMoodActivity.getDetailViewImagery().getImageUrl() : null;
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
            mMoodActivity = getArguments().getParcelable(ARG_MOOD_ACTIVITY);
        }
    }

    @Override
    public void onClick(View view) {
        FollowHelper.init(this).follow(mMoodActivity, null, new FollowCallback() {
            @Override
            public void onActionDone(Object value, int response) {
                // Only response 1003 updates the icon; value is negated to get the new state, so
                // false shows ic_followed.
                if (response == 1003) {
                    boolean follow = !(Boolean) value;
                    mLikeButton.setImageResource(follow ? R.drawable.ic_followed : R.drawable.ic_mi_black);
                }
            }
        });
    }

}
