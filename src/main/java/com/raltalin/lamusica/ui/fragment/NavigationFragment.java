/*
 * Shows the app's navigation menu and sends each tapped entry to a destination through Navigator,
 * always inside the container id passed to newInstance. Profile, search and video entries need a
 * logged-in user; when there is none they open LoginActivity with the tag of the wanted
 * destination. onActivityResult reads that tag back and opens the matching screen, or refreshes
 * the header when the tag is this fragment's own. While the fragment is attached the mini player
 * is hidden, and it is shown again on detach only if it was visible before. The header shows
 * either the user entry or a sign-in prompt, and it is refreshed at view creation and after a
 * login result.
 */
package com.raltalin.lamusica.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.network.UserHelper;
import com.raltalin.lamusica.ui.activity.BasePlayerActivity;
import com.raltalin.lamusica.ui.activity.LoginActivity;
import com.raltalin.lamusica.ui.fragment.pager.explore.ExplorePagerFragment;
import com.raltalin.lamusica.ui.fragment.pager.mi.MiStationsPagerFragment;
import com.raltalin.lamusica.ui.fragment.pager.video.DiscoverVideoPagerFragment;
import com.raltalin.lamusica.util.Navigator;
import com.raltalin.lamusica.util.ToolbarUtil;

/**
 * Every clickable menu view uses this instance as its listener, so all routing goes through
 * onClick.
 */
public class NavigationFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = NavigationFragment.class.getSimpleName();
    /**
     * Header views that updateUiOnLoginChange switches between the logged-in and logged-out
     * states.
     */
    private TextView mUsername, mSignInSingUp;
    private ImageView mUserImage;
    /**
     * Row backgrounds that onClick tints red when their entry is tapped.
     */
    private RelativeLayout todayLayout;
    private RelativeLayout radioLayout;
    private RelativeLayout playlistLayout;
    private RelativeLayout videoLayout;
    private RelativeLayout contestsLayout;
    /**
     * Whether the mini player was visible at attach time, so onDetach restores it only when this
     * screen was the one that hid it.
     */
    private boolean mShouldShowMiniPlayer;
    private View mCloseButton;

    private static final String ARG_FRAGMENT_VIEW_CONTAINER = "arg.fragment_view_container";
    /**
     * View id of the container that every Navigator call here opens its destination in.
     */
    private int mFragmentViewContainer;

    /**
     * The container id travels in the arguments, so it survives re-creation of the fragment by the
     * system.
     */
    public static NavigationFragment newInstance(@IdRes int fragmentViewContainer) {

        NavigationFragment fragment = new NavigationFragment();

        Bundle arguments = new Bundle();
        arguments.putInt(ARG_FRAGMENT_VIEW_CONTAINER, fragmentViewContainer);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_navigation, container, false);

        // Read again each time the view is created, before any click can use it.
        mFragmentViewContainer = getArguments().getInt(ARG_FRAGMENT_VIEW_CONTAINER);
        mUsername = (TextView) root.findViewById(R.id.username_text);
        mSignInSingUp = (TextView) root.findViewById(R.id.username_sign_in_sing_up);
        mUserImage = (ImageView) root.findViewById(R.id.username_picture);

        mCloseButton = root.findViewById(R.id.close);
        mCloseButton.setOnClickListener(this);

        todayLayout = (RelativeLayout) root.findViewById(R.id.today_layout);
        radioLayout = (RelativeLayout) root.findViewById(R.id.radio_layout);
        playlistLayout = (RelativeLayout) root.findViewById(R.id.playlist_layout);
        videoLayout = (RelativeLayout) root.findViewById(R.id.video_layout);
        contestsLayout = (RelativeLayout) root.findViewById(R.id.contests_layout);
        // Each menu entry has an image and a text view, and both go to the same case in onClick.
        root.findViewById(R.id.navigation_image_experience).setOnClickListener(this);
        root.findViewById(R.id.navigation_text_experience).setOnClickListener(this);

        root.findViewById(R.id.navigation_image_discover).setOnClickListener(this);
        root.findViewById(R.id.navigation_image_explore).setOnClickListener(this);
        root.findViewById(R.id.navigation_text_discover).setOnClickListener(this);
        root.findViewById(R.id.navigation_text_explore).setOnClickListener(this);

        root.findViewById(R.id.navigation_image_radio).setOnClickListener(this);
        root.findViewById(R.id.navigation_text_radio).setOnClickListener(this);

        root.findViewById(R.id.profile_container).setOnClickListener(this);
        root.findViewById(R.id.search_view).setOnClickListener(this);
        root.findViewById(R.id.settings).setOnClickListener(this);


        root.findViewById(R.id.navigation_image_contest).setOnClickListener(this);
        root.findViewById(R.id.navigation_text_contest).setOnClickListener(this);

        // Must come after the header views are found, since it sets their visibility and alpha.
        updateUiOnLoginChange();
        addStatusNavBarPadding(root, R.id.header, R.id.body);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Paired with the call in onDestroyView; the flag is false while this view exists and true
        // once it is gone.
        ToolbarUtil.swapFadeToolbarViews(this, mCloseButton, false);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        ToolbarUtil.swapFadeToolbarViews(this, mCloseButton, true);
    }

    @Override
    public void onClick(View v) {

        // Each case routes one menu entry; login-gated entries pass their destination's tag to
        // LoginActivity, and onActivityResult maps it back.
        switch (v.getId()) {

            case R.id.close:
                // Leaves the menu by popping the back stack instead of opening a new screen.
                Navigator.with(this).popBack();
                break;
            case R.id.settings:
                Navigator.with(this).showAppSettings(mFragmentViewContainer);
                break;
            case R.id.profile_container:
                // A logged-out user is sent to login first; after success, onActivityResult opens
                // the stations pager through the tag given here.
                if (!UserHelper.isLoggedIn()) {
                    LoginActivity.launch(this, MiStationsPagerFragment.TAG);
                } else {
                    Navigator.with(this).showMiStationsPagerFragment(mFragmentViewContainer);
                }
                break;
            case R.id.username_sign_in_sing_up:
                // Uses this fragment's own tag, so a successful login only refreshes the header
                // and opens no screen.
                LoginActivity.launch(this, TAG);
                break;
            case R.id.search_view:
                if (!UserHelper.isLoggedIn()) {
                    LoginActivity.launch(this, ExploreSearchResultsSectionedFragment.TAG);
                } else {
                    Navigator.with(this).showSearchFragment(mFragmentViewContainer);
                }
                break;
            case R.id.navigation_image_experience:
            case R.id.navigation_text_experience:
                // Tints the tapped row before navigating; nothing in this class changes the tint
                // back.
                todayLayout.setBackgroundColor(getResources().getColor(R.color.lamusica_red));
                Navigator.with(this).showMainPagerFragment(mFragmentViewContainer);
                break;

            case R.id.navigation_image_discover:
            case R.id.navigation_text_discover:
                // The row is tinted even when login is required and no navigation happens yet.
                videoLayout.setBackgroundColor(getResources().getColor(R.color.lamusica_red));
                if (!UserHelper.isLoggedIn()) {
                    LoginActivity.launch(this, DiscoverVideoPagerFragment.TAG);
                } else {
                    Navigator.with(this).showDiscoverVideosPagerFragment(mFragmentViewContainer);
                }
                break;
            case R.id.navigation_image_radio:
            case R.id.navigation_text_radio:
                radioLayout.setBackgroundColor(getResources().getColor(R.color.lamusica_red));
                Navigator.with(this).showBrandPagerFragment(mFragmentViewContainer);
                break;

            case R.id.navigation_image_explore:
            case R.id.navigation_text_explore:
                playlistLayout.setBackgroundColor(getResources().getColor(R.color.lamusica_red));
                Navigator.with(this).showExplorePagerFragment(mFragmentViewContainer);
                break;

            case R.id.navigation_image_contest:
            case R.id.navigation_text_contest:
                contestsLayout.setBackgroundColor(getResources().getColor(R.color.lamusica_red));
                Navigator.with(this).showContestPagerFragment(mFragmentViewContainer);
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful results are handled; cancelled or failed ones are ignored.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case 803:

                    // Without a "result.fragment" extra nothing is opened and the player flag is
                    // not set.
                    if (data != null && data.hasExtra("result.fragment")) {

                        String activeFragmentTag = data.getStringExtra("result.fragment");

                        // Compares tags with equals; a tag matching none of these entries opens
                        // nothing but still reaches the player flag below.
                        if (activeFragmentTag.equals(ExplorePagerFragment.TAG)) {
                            Navigator.with(this).showExplorePagerFragment(mFragmentViewContainer);
                        } else if (activeFragmentTag.equals(MiStationsPagerFragment.TAG)) {
                            Navigator.with(this).showMiStationsPagerFragment(mFragmentViewContainer);
                        } else if (activeFragmentTag.equals(ExploreSearchResultsSectionedFragment.TAG)) {
                            Navigator.with(this).showSearchFragment(mFragmentViewContainer);
                        } else if (activeFragmentTag.equals(TAG)) {
                            updateUiOnLoginChange();
                        } else if (activeFragmentTag.equals(DiscoverVideoPagerFragment.TAG)) {
                            Navigator.with(this).showDiscoverVideosPagerFragment(mFragmentViewContainer);
                        }

                        // When user is logged avoid resuming the played video
                        if (getActivity() instanceof BasePlayerActivity) {
                            ((BasePlayerActivity) getActivity()).setAvoidResumePlayedVideo(true);
                        }
                    }

                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // Captures visibility before hiding, so the value reflects the state before this screen
        // appeared.
        mShouldShowMiniPlayer = PlayerFragment.isMiniPlayerVisible(this);
        PlayerFragment.showHideMiniPlayer(this, false);
    }

    @Override
    public void onDetach() {

        // Restores the mini player before the base detach runs, while the fragment can still reach
        // its host.
        if (mShouldShowMiniPlayer) {
            PlayerFragment.showHideMiniPlayer(this, true);
        }
        super.onDetach();
    }

    private void updateUiOnLoginChange() {

        // The login state is read fresh on each call, so calling it again after a login result
        // updates the header.
        if (UserHelper.isLoggedIn()) {

            mSignInSingUp.setVisibility(View.GONE);
            mUsername.setVisibility(View.VISIBLE);
            // Full opacity marks the avatar as active; the logged-out branch dims it to 0.2.
            mUserImage.setAlpha(1.0f);
            // The logged-in label is a fixed text and does not come from the user's data.
            mUsername.setText("Mi Musica");
        } else {

            mUserImage.setAlpha(0.2f);
            mSignInSingUp.setVisibility(View.VISIBLE);
            // The sign-in text only gets its click listener here, in the logged-out state; once
            // logged in it is hidden instead of having the listener removed.
            mSignInSingUp.setOnClickListener(this);
            mUsername.setVisibility(View.GONE);
        }
    }




    private void updateUiDependingOnScreenSizes(View root){
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        ViewGroup.LayoutParams paramsMiMusicaImage = mUserImage.getLayoutParams();
        ViewGroup.LayoutParams paramsToadyImage = root.findViewById(R.id.navigation_image_experience).getLayoutParams();
        ViewGroup.LayoutParams paramsRadioImage = root.findViewById(R.id.navigation_image_radio).getLayoutParams();
        ViewGroup.LayoutParams paramsPlaylistsImage = root.findViewById(R.id.navigation_image_explore).getLayoutParams();
        ViewGroup.LayoutParams paramsVideosImage = root.findViewById(R.id.navigation_image_discover).getLayoutParams();

        LinearLayout search = (LinearLayout) root.findViewById(R.id.search_view);
        TextView searchtext = (TextView)search.getChildAt(1);
        ImageView searchEyeglass =(ImageView)search.getChildAt(0);

        TextView videos = (TextView)root.findViewById(R.id.navigation_text_discover);
        TextView radio = (TextView)root.findViewById(R.id.navigation_text_radio);
        TextView playlists = (TextView)root.findViewById(R.id.navigation_text_explore);
        TextView today = (TextView)root.findViewById(R.id.navigation_text_experience);

        if(metrics.widthPixels == 1800) {
            paramsMiMusicaImage.width = ((int) (65 * metrics.density)) * 2;
            paramsMiMusicaImage.height = ((int) (63 * metrics.density)) * 2;

            paramsToadyImage.width = ((int) (65 * metrics.density)) * 2;
            paramsToadyImage.height = ((int) (65 * metrics.density)) * 2;

            paramsRadioImage.width = ((int) (65 * metrics.density)) * 2;
            paramsRadioImage.height = ((int) (65 * metrics.density)) * 2;

            paramsPlaylistsImage.width = ((int) (65 * metrics.density)) * 2;
            paramsPlaylistsImage.height = ((int) (65 * metrics.density)) * 2;

            paramsVideosImage.width = ((int) (68 * metrics.density)) * 2;
            paramsVideosImage.height = ((int) (68 * metrics.density)) * 2;

            mUsername.setTextSize(24);
            searchtext.setTextSize(24);
            videos.setTextSize(24);
            playlists.setTextSize(24);
            radio.setTextSize(24);
            today.setTextSize(24);
            searchEyeglass.setScaleX(1.2f);
            searchEyeglass.setScaleY(1.2f);

        }

        else if(metrics.widthPixels<=320){

            paramsMiMusicaImage.width = ((int) (32 * metrics.density));
            paramsMiMusicaImage.height = ((int) (30 * metrics.density));

            paramsToadyImage.width = ((int) (32 * metrics.density));
            paramsToadyImage.height = ((int) (32 * metrics.density));

            paramsRadioImage.width = ((int) (32 * metrics.density));
            paramsRadioImage.height = ((int) (32 * metrics.density));

            paramsPlaylistsImage.width = ((int) (32 * metrics.density));
            paramsPlaylistsImage.height = ((int) (32 * metrics.density));

            paramsVideosImage.width = ((int) (35 * metrics.density));
            paramsVideosImage.height = ((int) (35 * metrics.density));

            mUsername.setTextSize(9);
            searchtext.setTextSize(10);
            videos.setTextSize(9);
            playlists.setTextSize(9);
            radio.setTextSize(9);
            today.setTextSize(9);

        }

        mUserImage.setLayoutParams(paramsMiMusicaImage);
        mUserImage.setLayoutParams(paramsToadyImage);
        mUserImage.setLayoutParams(paramsRadioImage);
        mUserImage.setLayoutParams(paramsPlaylistsImage);
        mUserImage.setLayoutParams(paramsVideosImage);

    }
}
