/*
 * Shows a detail screen for a DJ page, either for the DJ itself or, when mIsDjDetail is false, for
 * its selected playlist, above a RecyclerView of the DJ's playlists. onViewCreated starts loader
 * 1009 for the first page. A scroll listener calls LoaderUtil.restart again at the bottom until
 * DjPlaylistData marks the DJ id as full. onLoadFinished appends each page to mPlaylists, the list
 * the adapter shows. Follow actions go through FollowHelper, and EventBus FollowEvent and
 * MiniPlayerEvent refresh single rows and the list's bottom padding.
 */
package com.raltalin.lamusica.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.LMPagerListBaseAdapter;
import com.raltalin.lamusica.adapter.LaMusicaPagerListAdapterListener;
import com.raltalin.lamusica.adapter.explore.ExploreListDjPlaylistAdapter;
import com.raltalin.lamusica.event.FollowEvent;
import com.raltalin.lamusica.event.MiniPlayerEvent;
import com.raltalin.lamusica.loader.LoaderUtil;
import com.raltalin.lamusica.model.DJPage;
import com.raltalin.lamusica.model.DjPlaylistData;
import com.raltalin.lamusica.model.MiniPlayerStateListener;
import com.raltalin.lamusica.model.Playlist;
import com.raltalin.lamusica.network.UserHelper;
import com.raltalin.lamusica.network.follow.FollowCallback;
import com.raltalin.lamusica.network.follow.FollowHelper;
import com.raltalin.lamusica.ui.activity.LoginActivity;
import com.raltalin.lamusica.ui.activity.MainActivity;
import com.raltalin.lamusica.ui.activity.PlaylistDetailActivity;
import com.raltalin.lamusica.util.Navigator;
import com.raltalin.lamusica.util.ToolbarUtil;
import com.raltalin.lamusica.util.WindowUtil;
import com.raltalin.lamusica.util.deeplinking.DeepLinkingUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DetailDjPageFragment extends LaMusicaBaseListDetailFragment implements View.OnClickListener, LaMusicaPagerListAdapterListener<Playlist>, LoaderManager.LoaderCallbacks<List<Playlist>>, Navigator.NavListener, MiniPlayerStateListener {

    public static final String TAG = DetailDjPageFragment.class.getSimpleName();

    private static final String ARG_DJ_PAGE = "dj_page";
    private static final String ARG_IS_DJ_DETAIL = "is_dj_detail";
    private static final String ARG_SCROLL_TO_PLAYLIST_POSITION = "scroll_to_playlist_position";

    /**
     * Read from the arguments in onCreate, which empties its playlist list; item taps set its
     * selected playlist.
     */
    private DJPage mDjPage;
    /**
     * True shows the DJ's title, city and image; false shows the selected playlist's title,
     * primary genre and image, and lets this fragment override the activity toolbar.
     */
    private boolean mIsDjDetail;
    private FloatingActionButton mLikeButton;
    private RecyclerView mScrollView;
    /**
     * The adapter is built on this same list, so appending to it and notifying the adapter is how
     * new rows appear; it is only ever appended to here.
     */
    private ArrayList<Playlist> mPlaylists = new ArrayList<>();
    private ExploreListDjPlaylistAdapter mAdapter;
    private ProgressBar mLoadingIndicator;
    /**
     * Row to scroll to once enough rows are loaded; onLoadFinished sets it back to INVALID after
     * scrolling to it.
     */
    private int mDeepLinkingPlaylistPosition;
    /**
     * The list's bottom padding from the layout, taken before any mini player space is added, so
     * repeated padding updates never stack.
     */
    private int mListBaseBottomPadding;

    /**
     * deepLinkingListPosition is the row to scroll to once the list has loaded it;
     * DeepLinkingUtil.INVALID means no scroll.
     */
    public static DetailDjPageFragment newInstance(DJPage djPage, boolean isDjDetail, int deepLinkingListPosition) {
        DetailDjPageFragment fragment = new DetailDjPageFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DJ_PAGE, djPage);
        args.putBoolean(ARG_IS_DJ_DETAIL, isDjDetail);
        args.putInt(ARG_SCROLL_TO_PLAYLIST_POSITION, deepLinkingListPosition);
        fragment.setArguments(args);
        return fragment;
    }

    public DetailDjPageFragment() {
    }

    @Override
    int getLayoutResource() {
        return R.layout.fragment_dj_page_detail;
    }

    @Override
    protected boolean overrideActivityToolbar() {
        return !mIsDjDetail;
    }

    @Override
    void setCustomDetailView(View rootView) {
        mScrollView = (RecyclerView) rootView.findViewById(R.id.detail_fragment_scrollview);
        // Captured here, before updateListBottomPadding first changes the padding.
        mListBaseBottomPadding = mScrollView.getPaddingBottom();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WindowUtil.setInsetsForTranslucentStatusBar(getResources(), rootView.findViewById(R.id.toolbar_container));
        }
    }

    @Override
    String getDetailTitle() {
        String detailTitle;
        if (mIsDjDetail) {
            detailTitle = mDjPage.getTitle();
        } else {
            // Playlist mode needs the DJPage to carry a selected playlist.
            detailTitle = mDjPage.getSelectedPlaylist().getTitle();
        }
        return detailTitle;
    }

    @Override
    String getDetailSubTitle() {
        String detailSubTitle;
        if (mIsDjDetail) {
            detailSubTitle = mDjPage.getCity();
        } else {
            detailSubTitle = mDjPage.getSelectedPlaylist().getPrimaryGenre();
        }
        return detailSubTitle;
    }

    @Override
    String getDetailImageUrl() {
        String imageUrl = null;
        if (mIsDjDetail) {
            if (mDjPage.getDetailViewImagery() != null) {
                imageUrl = mDjPage.getDetailViewImagery().getImageUrl();
            }
            // In DJ mode the toolbar title is cleared here whether or not an image URL is found.
            clearToolbarTitle();
        } else if (mDjPage.getSelectedPlaylist().getDetailViewImagery() != null) {
            imageUrl = mDjPage.getSelectedPlaylist().getDetailViewImagery().getImageUrl();
        }
        return imageUrl;
    }


    @Override
    boolean isScrollViewSmallerThanScreen() {
        boolean isSmaller = false;
        if (null != getActivity()) {
            Point screenSize = WindowUtil.getScreenSize(getActivity());
            // Smaller means the list is under half the height WindowUtil reports, e.g. a height of
            // 1920 gives a threshold of 960, so an 800 pixel list counts as smaller.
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
            mDjPage = getArguments().getParcelable(ARG_DJ_PAGE);
            // Starts the DJ page with an empty playlist list. The fragment must be built through
            // newInstance, because later code reads mDjPage without a null check.
            mDjPage.setPlaylists(new ArrayList<Playlist>());
            mIsDjDetail = getArguments().getBoolean(ARG_IS_DJ_DETAIL);
            // Falls back to INVALID, meaning no scroll, when the key is absent.
            mDeepLinkingPlaylistPosition = getArguments().getInt(ARG_SCROLL_TO_PLAYLIST_POSITION, DeepLinkingUtil.INVALID);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLikeButton = (FloatingActionButton) view.findViewById(R.id.detail_fragment_fab);
        // The FAB icon reflects whether the DJ page is already followed.
        mLikeButton.setImageResource(FollowHelper.isFollowed(this, mDjPage) ? R.drawable.ic_followed : R.drawable.ic_mi_black);
        view.findViewById(R.id.detail_fragment_fab).setOnClickListener(this);
        mBoxContainer.setVisibility(View.GONE);
        mLoadingIndicator = (ProgressBar) view.findViewById(R.id.loading);
        mLoadingIndicator.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.lamusica_red), PorterDuff.Mode.SRC_IN);
        // DjPlaylistData keeps the full flag per DJ id, so the spinner stays hidden when every
        // page was already fetched.
        if (DjPlaylistData.get().isFull(mDjPage.getId())) {
            mLoadingIndicator.setVisibility(View.GONE);
        }

        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The top check comes first, so a list too short to scroll in either direction
                // counts as at the top and never triggers the bottom load.
                if (!recyclerView.canScrollVertically(-1)) {
                    onScrolledToTop();
                } else if (!recyclerView.canScrollVertically(1)) {
                    onScrolledToBottom();
                } else if (dy < 0) {
                    onScrolledUp();
                } else if (dy > 0) {
                    onScrolledDown();
                }
            }

            public void onScrolledUp() {
            }

            public void onScrolledDown() {
            }

            public void onScrolledToTop() {
            }

            public void onScrolledToBottom() {
                // Load the next page of playlists unless all have been fetched
                boolean isFull = DjPlaylistData.get().isFull(mDjPage.getId());
                mLoadingIndicator.setVisibility(isFull ? View.GONE : View.VISIBLE);
                if (!isFull) {
                    LoaderUtil.restart(DetailDjPageFragment.this, 1009, null, DetailDjPageFragment.this);
                }
            }
        });
        // onViewCreated can run again for a new view, so registration is guarded; onDestroyView
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Loads the first page.
        LoaderUtil.restart(this, 1009, null, DetailDjPageFragment.this);
        // Applies the mini player padding for its current visibility.
        updateListBottomPadding(PlayerFragment.isMiniPlayerVisible(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries a pending deep link scroll on every resume until onLoadFinished clears it.
        if (mDeepLinkingPlaylistPosition != DeepLinkingUtil.INVALID && getRecyclerView() != null) {
            getRecyclerView().smoothScrollToPosition(mDeepLinkingPlaylistPosition);
        }
        // A visible spinner means a load had not finished; onPause destroyed the loader, so
        // initLoader creates it again.
        if (mLoadingIndicator != null && mLoadingIndicator.getVisibility() == View.VISIBLE) {
            getLoaderManager().initLoader(1009, null, this);
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected LMPagerListBaseAdapter getAdapter() {
        // Created once, on first use, over mPlaylists.
        if (mAdapter == null) {
            mAdapter = new ExploreListDjPlaylistAdapter(getActivity(), mPlaylists, this);
        }
        return mAdapter;

    }

    @Override
    public void onPagerListItemClick(Playlist laMusicaItem) {
        // The tapped playlist is stored first, so both branches pass it on inside mDjPage.
        mDjPage.setmSelectedPlaylist(laMusicaItem);
        if (mIsDjDetail) {
            // In DJ mode a tap does nothing unless the host is a MainActivity.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).onPagerListStationClick(mDjPage, 2);
            }
        } else {
            // In playlist mode the DJPage, with its new selection, is returned as an OK result and
            // the host activity closes.
            Intent resultIntent = new Intent();
            mDjPage.setmSelectedPlaylist(laMusicaItem);
            resultIntent.putExtra(PlaylistDetailActivity.EXTRA_DETAIL_OBJECT, mDjPage);
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
            getActivity().finish();
        }
    }

    @Override
    public void onPagerListLikeClick(Playlist laMusicaItem, View view) {
        // The view is cast to ImageView, so the adapter must pass one; signed-out users get a
        // snackbar whose action opens LoginActivity instead.
        if (UserHelper.isLoggedIn()) {
            FollowHelper.init(this).follow(laMusicaItem, (ImageView) view);
        } else {
            Snackbar.make(mainContentLayout, R.string.sign_up_follow_msg, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.login_action_sign_up, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LoginActivity.launch(getActivity(), null);
                        }
                    }).setActionTextColor(getResources().getColor(R.color.lamusica_red))
                    .show();
        }
    }


    @Override
    public void onUndoHide(Playlist laMusicaItem) {

    }

    @Override
    public void onUndoPressed(Playlist laMusicaItem) {

    }

    @Override
    public void onClick(View view) {
        // Toggles following of the DJ page itself, not a playlist.
        FollowHelper.init(this).follow(mDjPage, null, new FollowCallback() {
            @Override
            public void onActionDone(Object value, int response) {
                // Only response 1003 changes the icon; value is negated to get the new state, so
                // false becomes followed and shows ic_followed.
                if (response == 1003) {
                    boolean follow = !(Boolean) value;
                    mLikeButton.setImageResource(follow ? R.drawable.ic_followed : R.drawable.ic_mi_black);
                    // The subscription dialog appears only after a follow and only while an
                    // activity is attached.
                    if (follow && getActivity() != null) {
                        new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                                .setTitle(R.string.dialog_title_dj_subscription)
                                .setMessage(R.string.dialog_message_dj_subscription)
                                .setPositiveButton(R.string.dialog_okay, null)
                                .setCancelable(true)
                                .show();
                    }
                }
            }
        });


    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears the action bar title, shows its custom view and sets the back icon each time the
        // menu is prepared.
        ToolbarUtil.setActionBarTitle(this, "");
        ToolbarUtil.showHideActionBarCustomView(this, true);
        ToolbarUtil.setActionBarHomeIcon(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        // The loader is destroyed on pause, so a page still loading is dropped; onResume,
        // onViewCreated and scrolling to the bottom start it again.
        getLoaderManager().destroyLoader(1009);
        super.onPause();
    }

    @Override
    public Loader<List<Playlist>> onCreateLoader(int id, Bundle args) {
        // The loader is keyed on the DJ id, so mDjPage must already be set.
        return LoaderUtil.newInstanceWithArg(getContext(), 1009, mDjPage.getId());
    }

    @Override
    public void onLoadFinished(Loader<List<Playlist>> loader, List<Playlist> data) {
        // Any result ends the visible load, even an empty one.
        mLoadingIndicator.setVisibility(View.GONE);
        if (data != null && !data.isEmpty()) {
            // Pages are appended, so each load adds rows after the ones already shown.
            mPlaylists.addAll(data);
            getAdapter().notifyDataSetChanged();
            // Scrolls only once the target row exists, e.g. position 120 with 100 rows loaded
            // waits for the next page.
            if (mDeepLinkingPlaylistPosition != DeepLinkingUtil.INVALID && mDeepLinkingPlaylistPosition < mPlaylists.size() && getRecyclerView() != null) {
                getRecyclerView().smoothScrollToPosition(mDeepLinkingPlaylistPosition);
                mDeepLinkingPlaylistPosition = DeepLinkingUtil.INVALID;
            }
            // A short page ends paging, e.g. 37 rows marks the DJ full; exactly 100 leaves it
            // open, and an empty next page then marks it full.
            if (data.size() < 100) {
                DjPlaylistData.get().setFull(mDjPage.getId());
            }
        } else {
            DjPlaylistData.get().setFull(mDjPage.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Playlist>> loader) {

    }

    @Override
    public boolean isNavUpEnable() {
        return true;
    }


    /**
     * Refreshes the row of a playlist whose follow state changed, found by indexOf and so by
     * equals; playlists not in the list are ignored.
     */
    public void onEvent(FollowEvent followEvent) {
        if (followEvent.getObject() instanceof Playlist) {
            Playlist playlist = (Playlist) followEvent.getObject();
            int index = mPlaylists.indexOf(playlist);
            if (index != -1) {
                getAdapter().notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onEvent(MiniPlayerEvent event) {
        updateListBottomPadding(event.isVisible());
    }

    @Override
    public void updateListBottomPadding(boolean isMiniPlayerVisible) {
        // getDimension returns a float, which is cut to whole pixels.
        int miniPlayerPadding = isMiniPlayerVisible ? (int) getResources().getDimension(R.dimen.mini_player_height) : 0;
        // The mini player height is added to the list's original bottom padding.
        int padding = mListBaseBottomPadding;
        mScrollView.setPadding(mScrollView.getPaddingLeft(), mScrollView.getPaddingTop(), mScrollView.getPaddingRight(), padding + miniPlayerPadding);
    }
}
