/*
 * Shows one page per station call sign from the BrandData singleton in a ViewPager, with arrow,
 * follow, share and play controls in a bottom bar. On creation it either builds the adapter from
 * brand pages that are already loaded, or asks BrandPageLoader to fetch them; onBrandPagesLoaded
 * then builds the adapter and restores the last selected page from SharedPreferences. The selected
 * index is kept in currentRadioStation and written back to the preferences on page selection, on
 * control clicks and in setPage. Playback goes through the host: its PagerListListener starts
 * stations and reports which brand is playing, and BasePlayerActivity pauses. EventBus delivers
 * mini-player visibility changes, which shift the controls up, and radio clicks, which start
 * playback.
 */
package com.raltalin.lamusica.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.event.BrandPageEvent;
import com.raltalin.lamusica.event.MiniPlayerEvent;
import com.raltalin.lamusica.event.RadioClickEvent;
import com.raltalin.lamusica.loader.BrandPageLoader;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.BrandData;
import com.raltalin.lamusica.model.MiniPlayerStateListener;
import com.raltalin.lamusica.model.PagerListListener;
import com.raltalin.lamusica.network.follow.FollowHelper;
import com.raltalin.lamusica.service.PlayerService;
import com.raltalin.lamusica.ui.activity.BasePlayerActivity;
import com.raltalin.lamusica.util.ParallaxPagerTransformer;
import com.raltalin.lamusica.util.ShareUtil;
import com.raltalin.lamusica.util.ToolbarUtil;
import com.raltalin.lamusica.util.WindowUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BrandPagerFragment extends Fragment
        implements BrandPageLoader.BrandListener, ViewPager.OnPageChangeListener, View.OnClickListener, MiniPlayerStateListener {

    public static final String TAG = BrandPagerFragment.class.getSimpleName();

    private static final String IS_DATA_FETCHED = "is_data_fetched";

    /**
     * Set only in onAttach, and only when the host implements PagerListListener, so it can be null
     * and several methods check it first.
     */
    private PagerListListener mBrandPageListener;
    private ViewPager mViewPager;
    private BrandPagerAdapter mAdapter;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;
    private ImageView mFollowIcon;
    private ImageView mPlay;
    private View mBottomControls;
    private View mBottomContainer;
    /**
     * Index into BrandData's call sign list for the selected page; it starts at 0 and is changed
     * only in onPageSelected.
     */
    private int currentRadioStation;
    /**
     * Last value passed to updatePlayIcon; the pause icon needs both this flag and the listener
     * reporting this page's brand as playing.
     */
    public boolean isPlayingContent;
    private SharedPreferences prefs;
    /**
     * One editor is reused for every write of the page index; commit() writes synchronously before
     * returning.
     */
    private SharedPreferences.Editor editor;


    public static BrandPagerFragment newInstance() {
        return new BrandPagerFragment();
    }

    public BrandPagerFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_brand_view_pager, container, false);

        mViewPager = (ViewPager) root.findViewById(R.id.brand_view_pager);
        mLeftArrow = (ImageView) root.findViewById(R.id.home_left_arrow);
        mRightArrow = (ImageView) root.findViewById(R.id.home_right_arrow);
        mFollowIcon = (ImageView) root.findViewById(R.id.ic_follow);
        mPlay = (ImageView) root.findViewById(R.id.ic_play);
        mBottomControls = root.findViewById(R.id.bottom_bar);
        mBottomContainer = root.findViewById(R.id.bottom_content);
        // The key last_activity_fragment_data in this preferences file holds the last selected
        // page index, or nothing, which reads back as -1.
        prefs = getActivity().getSharedPreferences(
                getString(R.string.last_activity_preferences), Context.MODE_PRIVATE);
        editor = prefs.edit();


        mLeftArrow.setOnClickListener(this);
        mRightArrow.setOnClickListener(this);
        mFollowIcon.setOnClickListener(this);
        mBottomControls.findViewById(R.id.ic_share).setOnClickListener(this);
        mBottomControls.findViewById(R.id.ic_play).setOnClickListener(this);

        mViewPager.setPageTransformer(false, new ParallaxPagerTransformer(R.id.parallax_pager_container));
        mViewPager.addOnPageChangeListener(this);

        // If this page's brand is the one the listener has selected, a click toggles between
        // pausing through the activity and restarting PlayerService with code 1; any other brand
        // is handed to the listener with page code 4 to start it.
        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Brand brand = getCurrentBrandPage();

                if (brand != null) {
                    boolean isBrandSelected = mBrandPageListener.isPlaying(brand);

                    if (getActivity() instanceof BasePlayerActivity) {
                        boolean isPlaying = ((BasePlayerActivity) getActivity()).isPlayingContent();

                        // The icon is flipped from the activity's state before the click, so it
                        // shows the state the click leads to: playing content gives ic_play, since
                        // the click pauses.
                        togglePlayPauseIcons();

                        if (isBrandSelected) {
                            if (isPlaying) {
                                // The static paused flag is set before the pause or the service
                                // start, so the player sees the new state.
                                PlayerService.paused = true;
                                ((BasePlayerActivity) getActivity()).onMediaPlayerPause(true);
                            } else {
                                PlayerService.paused = false;
                                getActivity().startService(PlayerService.getServiceIntent(getActivity(), 1));
                            }
                        } else {
                            mBrandPageListener.onPagerListStationClick(brand, 4);
                        }
                    }
                }
            }
        });

        // onCreateView runs again each time the view is rebuilt, but registration lasts until
        // onDestroy, and registering the same subscriber twice is an error in EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Without loaded pages the fetch runs and the adapter is built later in
        // onBrandPagesLoaded; otherwise the pager is filled at once and the follow icon matches
        // page 0.
        if (!BrandData.getInstance().haveCmeBrandPages()) {
            BrandPageLoader.fetch(this, 0);
        } else {
            mAdapter = new BrandPagerAdapter(getChildFragmentManager(), BrandData.getInstance().getCallSings());
            mViewPager.setAdapter(mAdapter);
            updateFollowIcon(0);
        }

        WindowUtil.addNavBarPadding(getActivity(), root.findViewById(R.id.bottom_content));

        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Places the controls for the mini player's current visibility; later changes arrive as
        // MiniPlayerEvent.
        updateListBottomPadding(PlayerFragment.isMiniPlayerVisible(this));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PagerListListener) {
            mBrandPageListener = (PagerListListener) context;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView, so events are received for the whole life
        // of the fragment instance.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Refreshes the play icon each time the fragment returns to the foreground.
        updatePlayPauseIcons();
        super.onResume();
    }

    @Override
    public void onBrandPagesLoaded(boolean defaultBrands) {
        // The loader can call back after the fragment is detached, when getChildFragmentManager
        // and getString cannot be used.
        if (isAdded()) {
            mAdapter = new BrandPagerAdapter(getChildFragmentManager(), BrandData.getInstance().getCallSings());
            mViewPager.setAdapter(mAdapter);
            updateFollowIcon(0);

            // BrandPageEvent(0) is posted only when the loaded brands are not the defaults.
            if (!defaultBrands) {
                EventBus.getDefault().post(new BrandPageEvent(0));
            }
            // -1 is the default for "nothing stored"; a stored 3, for example, moves the pager to
            // page 3, which runs onPageSelected and saves 3 again.
            int lastRadioStation = prefs.getInt(getString(R.string.last_activity_fragment_data), -1);
            Log.d("LastAppState", "stored radio station: " + lastRadioStation);
            if(lastRadioStation>(-1))
                mViewPager.setCurrentItem(lastRadioStation);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // The left arrow is hidden on the first page and the right one on the last; with a single
        // page both are hidden.
        mLeftArrow.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        mRightArrow.setVisibility(position == mAdapter.getCount() - 1 ? View.GONE : View.VISIBLE);

        getCurrentBrandPage();

        updateFollowIcon(position);

        if (mBrandPageListener != null) {
            // The position indexes the same call sign list the adapter was built from, so it names
            // the brand on this page.
            String callSign = BrandData.getInstance().getCallSings().get(position);

            if (!TextUtils.isEmpty(callSign)) {
                boolean isPlaying = mBrandPageListener.isPlaying(BrandData.getInstance().getBrand(callSign));
                mPlay.setImageResource((isPlaying && isPlayingContent) ? R.drawable.ic_pause : R.drawable.ic_play);
            }
        }

        // Saved on every selection, so a later onBrandPagesLoaded can restore this page.
        currentRadioStation = position;
        editor.putInt(getString(R.string.last_activity_fragment_data), position);
        Log.d("LastAppState", "radio station: " + position);
        editor.commit();
    }

    /**
     * Returns true only when a listener exists and the brand at currentRadioStation is the one it
     * reports as playing; an index past the end of the list, as with an empty list, is caught and
     * gives false.
     */
    public boolean onCurrentPage() {
        if (mBrandPageListener != null) {

            try {
                String callSign = BrandData.getInstance().getCallSings().get(currentRadioStation);

                if (!TextUtils.isEmpty(callSign)) {
                    boolean isPlaying = mBrandPageListener.isPlaying(BrandData.getInstance().getBrand(callSign));

                    if (isPlaying) {
                        return true;
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Stores the flag and redraws the icon for the brand at currentRadioStation; pause shows only
     * when that brand is playing and the flag is true.
     */
    public void updatePlayIcon(boolean isPlayingContent) {
        this.isPlayingContent = isPlayingContent;

        if (mBrandPageListener != null) {
            String callSign = BrandData.getInstance().getCallSings().get(currentRadioStation);
            if (!TextUtils.isEmpty(callSign)) {
                boolean isPlaying = mBrandPageListener.isPlaying(BrandData.getInstance().getBrand(callSign));
                mPlay.setImageResource((isPlaying && isPlayingContent) ? R.drawable.ic_pause : R.drawable.ic_play);
            }
        }
    }

    /**
     * Compares the ViewPager's current brand with the brand at currentRadioStation and, when they
     * are equal, resets the button to the play icon.
     */
    public void updatePlayPauseIcons() {

        Brand brand = getCurrentBrandPage();
        // Null when BrandData is empty, so no index is read from an empty list.
        String callSign = (BrandData.getInstance().isEmpty()) ? null : BrandData.getInstance().getCallSings().get(currentRadioStation);

        if (brand != null && callSign != null) {

            if (brand.equals(BrandData.getInstance().getBrand(callSign))) {
                mPlay.setImageResource(R.drawable.ic_play);
            }
        }
    }

    /**
     * Requires a BasePlayerActivity host; shows pause when nothing is playing and play when
     * content is playing.
     */
    public void togglePlayPauseIcons() {
        boolean isPlaying = ((BasePlayerActivity) getActivity()).isPlayingContent();

        mPlay.setImageResource(!isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.brand_pager, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Each time the menu is prepared, the toolbar gets an empty title, its custom view and the
        // hamburger home icon.
        ToolbarUtil.setActionBarTitle(this, "");
        ToolbarUtil.showHideActionBarCustomView(this, true);
        ToolbarUtil.setActionBarHomeIcon(this, R.drawable.ic_hamburger);
    }

    private void updateFollowIcon(int adapterPosition) {
        // Shows the followed or unfollowed icon for the brand at this position, with alpha reset
        // to fully opaque.
        Brand brand = BrandData.getInstance().getBrandByCallSignPosition(adapterPosition);

        boolean isFollowed = FollowHelper.init(this).isFollowed(brand);

        mFollowIcon.setAlpha(1f);
        mFollowIcon.setImageResource(isFollowed ? R.drawable.ic_followed : R.drawable.ic_mi);
    }

    /**
     * Null when BrandData holds no pages; otherwise the brand of the page the ViewPager shows.
     */
    public Brand getCurrentBrandPage() {

        return BrandData.getInstance().isEmpty() ? null :
                BrandData.getInstance().getBrandByCallSignPosition(mViewPager.getCurrentItem());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_left_arrow:
                // Stops at the first page instead of passing -1 to the pager.
                if (mViewPager.getCurrentItem() - 1 >= 0) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
                }
                break;

            case R.id.home_right_arrow:
                // The adapter is null until pages are loaded, and the bound check stops at the
                // last page.
                if (mViewPager.getAdapter() != null && (mViewPager.getCurrentItem() + 1) < mViewPager.getAdapter().getCount()) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                }
                break;

            case R.id.ic_follow:
                // The follow runs only when shouldShowLoginSnackBar returns false; when it returns
                // true, nothing is followed.
                if (!WindowUtil.shouldShowLoginSnackBar(this, mBottomContainer, R.string.login_snack_bar)) {
                    FollowHelper.init(this).follow(
                            BrandData.getInstance().getBrandByCallSignPosition(mViewPager.getCurrentItem()), (ImageView) view);
                }
                break;

            case R.id.ic_play:
                playRadioStation(BrandData.getInstance().getBrandByCallSignPosition(mViewPager.getCurrentItem()), 4);
                break;

            case R.id.ic_share:
                ShareUtil.with(this).bottomSheetShare(
                        BrandData.getInstance().getBrandByCallSignPosition(mViewPager.getCurrentItem()));
                break;
        }
        // Every click, including one that matches no case, saves currentRadioStation again.
        editor.putInt(getString(R.string.last_activity_fragment_data), currentRadioStation);
        Log.d("LastAppState", "radio station: " + currentRadioStation);
        editor.commit();
    }


    /**
     * Clears the paused flag, then, only when a listener exists, shows the play icon and passes
     * the brand and page code to the listener to start playback.
     */
    private void playRadioStation(Brand brand, int brandPageStation) {
        PlayerService.paused = false;
        if (mBrandPageListener != null) {
            mPlay.setImageResource(R.drawable.ic_play);
            mBrandPageListener.onPagerListStationClick(brand, brandPageStation);
        }
    }


    /**
     * Called by EventBus for each posted MiniPlayerEvent.
     */
    @Override
    public void onEvent(MiniPlayerEvent event) {
        updateListBottomPadding(event.isVisible());
    }

    /**
     * Called by EventBus for each RadioClickEvent and starts the brand and page code it carries.
     */
    public void onEvent(RadioClickEvent event) {
        playRadioStation(event.getBrand(), event.getBrandStationPage());
    }

    @Override
    public void updateListBottomPadding(boolean isMiniPlayerVisible) {
        // getDimension gives pixels as a float and the cast truncates, so 56.7 becomes 56; a
        // negative translation moves the bar and arrows up by that much, and 0 puts them back.
        int bottomOffset = isMiniPlayerVisible ? (int) getResources().getDimension(R.dimen.mini_player_height) : 0;

        mBottomControls.setTranslationY(-bottomOffset);
        mLeftArrow.setTranslationY(-bottomOffset);
        mRightArrow.setTranslationY(-bottomOffset);
    }

    /**
     * Moves the pager and saves the position directly; currentRadioStation changes only when the
     * pager reports a selection through onPageSelected.
     */
    public void setPage(int position) {

        mViewPager.setCurrentItem(position);
        editor.putInt(getString(R.string.last_activity_fragment_data), position);
        Log.d("LastAppState", "radio station: " + position);
        editor.commit();
    }

    /**
     * FragmentStatePagerAdapter builds a RadioBrandPageFragment per call sign on demand and may
     * destroy pages out of view, keeping only their saved state.
     */
    class BrandPagerAdapter extends FragmentStatePagerAdapter {

        private List<String> callSigns = new ArrayList<>();

        public BrandPagerAdapter(FragmentManager fm, List<String> callSigns) {
            super(fm);
            // Holds the given list itself rather than a copy, so the page count follows that
            // list's size.
            this.callSigns = callSigns;
        }

        @Override
        public Fragment getItem(int position) {
            return RadioBrandPageFragment.newInstance(callSigns.get(position));
        }

        @Override
        public int getCount() {
            return callSigns.size();
        }
    }

}
