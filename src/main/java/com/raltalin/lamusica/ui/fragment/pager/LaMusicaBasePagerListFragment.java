package com.raltalin.lamusica.ui.fragment.pager;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.LaMusicaPagerListAdapterListener;
import com.raltalin.lamusica.anim.SlideInLeftAnimation;
import com.raltalin.lamusica.event.FollowEvent;
import com.raltalin.lamusica.event.MiniPlayerEvent;
import com.raltalin.lamusica.loader.LoaderUtil;
import com.raltalin.lamusica.model.Followable;
import com.raltalin.lamusica.model.MiniPlayerStateListener;
import com.raltalin.lamusica.model.PagerListListener;
import com.raltalin.lamusica.model.Shareable;
import com.raltalin.lamusica.model.userdata.UserData;
import com.raltalin.lamusica.network.BaseAsyncTaskLoader;
import com.raltalin.lamusica.network.follow.FollowHelper;
import com.raltalin.lamusica.ui.fragment.PlayerFragment;
import com.raltalin.lamusica.ui.view.BottomSheetLayout;
import com.raltalin.lamusica.util.ShareUtil;
import com.raltalin.lamusica.util.WindowUtil;
import com.raltalin.lamusica.util.deeplinking.DeepLinkingUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for one list page inside a pager. Items come either from arguments or from a loader. A
 * loader ID of -1 means the page has no loader.
 */
public abstract class LaMusicaBasePagerListFragment<T> extends Fragment
        implements LaMusicaPagerListAdapterListener<T>, LoaderManager.LoaderCallbacks<List<T>>,
        MiniPlayerStateListener {

    private static final String ARG_ITEMS = "arg.items";
    private static final String ARG_LIST_POSITION = "arg.list_position";

    protected LaMusicaApplication app;
    /**
     * Loaded data is merged into this list, and adapters are expected to show its contents.
     */
    protected List<T> items = new ArrayList<>();
    protected RecyclerView mPagerListRecyclerView;
    protected ProgressBar mLoadingIndicator;
    protected PagerListListener mPagerListListener;
    protected BottomSheetLayout mBottomSheet;
    protected TextView mPagerListNoContentTitleMsg;
    protected View mEmptyContainer;
    protected UserData userData;
    protected View pageLayout;
    /**
     * Sets the list items as arguments on the given fragment.
     *
     * @param source The fragment that receives the arguments.
     * @param items  The items to display in the list.
     * @param <T>    The type of item to be contained in the list.
     * @return The given fragment with its arguments set.
     */
    public static <T> Fragment newInstance(Fragment source, ArrayList<T> items) {
        Bundle args = new Bundle();
        // The raw cast lets any list be stored, but the items must be Parcelable or building the
        // Bundle fails.
        args.putParcelableArrayList(ARG_ITEMS, (ArrayList) items);
        source.setArguments(args);

        return source;
    }

    public static <T> Fragment newInstance(Fragment source, ArrayList<T> items, int position) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_ITEMS, (ArrayList) items);
        args.putInt(ARG_LIST_POSITION, position);
        source.setArguments(args);

        return source;
    }

    public static <T> Fragment newInstance(Fragment source, int position) {
        Bundle args = new Bundle();
        args.putInt(ARG_LIST_POSITION, position);

        source.setArguments(args);
        return source;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        this.app = (LaMusicaApplication) getActivity().getApplication();
        this.userData = this.app.getUserData();

        if (this.getArguments() != null && this.getArguments().containsKey(ARG_ITEMS)) {
            // Without ARG_ITEMS the list starts empty and the loader is initialised in
            // onCreateView.
            this.items = (List<T>) this.getArguments().getParcelableArrayList(ARG_ITEMS);
        } else {
            this.items = new ArrayList<>();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance ) {
        // Inflate main content view
        View rootView = inflater.inflate(R.layout.fragment_lamusica_pager_list, container, false);
        pageLayout = rootView.findViewById(R.id.page);
        mPagerListRecyclerView = (RecyclerView) rootView.findViewById(R.id.explore_list);
        mLoadingIndicator = (ProgressBar) rootView.findViewById(R.id.loading);
        // Items already present, or no loader, means nothing is coming, so the spinner is hidden
        // at once.
        if ( items.size() > 0 || getLoaderID() == -1 ) {
            mLoadingIndicator.setVisibility(View.GONE);
        }
        // Set up RecyclerView and its LayoutManager
        mPagerListRecyclerView.setHasFixedSize(true);
        // Applied before the first layout so the last rows are not hidden under an already visible
        // mini player.
        updateListBottomPadding(PlayerFragment.isMiniPlayerVisible(this));

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);

        mBottomSheet = (BottomSheetLayout) rootView.findViewById(R.id.bottomsheet);
        mEmptyContainer = rootView.findViewById(R.id.empty_container);
        mPagerListNoContentTitleMsg = (TextView)rootView.findViewById(R.id.no_content_pager_title);



        mPagerListRecyclerView.setLayoutManager(layoutManager);
        // DeepLinkingUtil.INVALID marks "no position", so the list stays at the top instead of
        // scrolling to it.
        if (this.getArguments() != null
                && this.getArguments().containsKey(ARG_LIST_POSITION)
                && this.getArguments().getInt(ARG_LIST_POSITION) != DeepLinkingUtil.INVALID) {
            layoutManager.scrollToPosition(this.getArguments().getInt(ARG_LIST_POSITION));

        }

        mLoadingIndicator.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.lamusica_red),
                PorterDuff.Mode.SRC_IN);

        mPagerListRecyclerView.setItemAnimator(new SlideInLeftAnimation());
        mPagerListRecyclerView.getItemAnimator().setAddDuration(300);
        mPagerListRecyclerView.getItemAnimator().setRemoveDuration(300);

        rootView.findViewById(android.R.id.icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is told which subclass was empty through its simple class name.
                mPagerListListener.onPagerListNoContentClick(LaMusicaBasePagerListFragment.this.getClass().getSimpleName());
            }
        });

        mPagerListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The top check comes first, so a list too short to scroll always counts as at the
                // top and never triggers loading more.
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
                // Each arrival at the bottom restarts the loader to fetch more. Results are merged
                // without duplicates in onLoadFinished.
                mLoadingIndicator.setVisibility(getLoaderID() == -1 ? View.GONE : View.VISIBLE);
                if (getLoaderID() != -1) {
                    LoaderUtil.restart(LaMusicaBasePagerListFragment.this, getLoaderID(), null, LaMusicaBasePagerListFragment.this);
                }
            }
        });

        // register for events on the bus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // If we've already set an adapter (i.e. we have content to display), set the adapter on the
        // recycler view.
        if (getListAdapter() != null) {
            mPagerListRecyclerView.setAdapter(getListAdapter());
        }

        if (shouldInitWithNoContentMessage()) {
            showNoContentMessage();
        }
        // Only an empty list starts loading. Items passed as arguments are shown without a first
        // load.
        if ( items.size() == 0) {
            LoaderUtil.init(this, getLoaderID(), null, this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement PagerListListener, or attaching throws
        // ClassCastException.
        mPagerListListener = (PagerListListener) context;
    }

    protected void share(Shareable shareable) {
        ShareUtil.with(this).bottomSheetShare(shareable);
    }

    /**
     * Handle events generated by included list items
     *
     * @param likeable an item who's like button has been clicked
     * @param button   the button that was clicked
     */
    @Override
    public void onPagerListLikeClick(T likeable, View button) {
        // The tag is the class name, so this fragment can ignore the FollowEvent its own click
        // produces.
        FollowHelper.init(this).setActionTag(this.getClass().getSimpleName()).follow((Followable)likeable, (ImageView) button);
    }

    @Override
    public void onUndoHide(T item) {
    }

    @Override
    public void onUndoPressed(T item) {
        showNoContentMessage();
    }

    public void onEvent(FollowEvent event) {
        if(!items.isEmpty() && getListAdapter() != null && event.getObject() != null) {
            // indexOf uses equals, so the event object only needs to match a listed item, not be
            // the same instance.
            int position = items.indexOf(event.getObject());
            // Events tagged by this same class are skipped, because that button was already
            // updated by the click.
            if (!event.tagIsEqualsTo(this.getClass().getSimpleName()) && position != -1) {
                if (getListAdapter() != null && isAdded()) {
                    getListAdapter().notifyItemChanged(position);
                }
            }

        }
    }

    /**
     * Gets the RecyclerView for the fragment.
     *
     * @return The RecyclerView for the fragment.
     */
    protected RecyclerView getRecyclerView() {
        return mPagerListRecyclerView;
    }

    @Override
    public void onEvent(MiniPlayerEvent event) {
        updateListBottomPadding(event.isVisible());
    }

    @Override
    public void updateListBottomPadding(boolean miniPlayerIsVisible) {
        if (isAdded()) {
            // The top padding is fixed. The bottom padding is the mini player's height only while
            // it shows, then the navigation bar padding is added on top.
            mPagerListRecyclerView.setPadding(0, (int) getResources().getDimension(R.dimen.recycler_view_pager_padding_top), 0,  miniPlayerIsVisible ? (int) getResources().getDimension(R.dimen.mini_player_height): 0);
            WindowUtil.addNavBarPadding(getActivity(), mPagerListRecyclerView);
        }
    }

    /**
     * Subclasses return false to skip the empty message during view creation.
     */
    public boolean shouldInitWithNoContentMessage() {
        return true;
    }
    /**
     * Gets the RecyclerView adapter.
     *
     * @return The RecyclerView adapter.
     */
    protected abstract RecyclerView.Adapter getListAdapter();

    /**
     * Gets the loader ID for this fragment.
     *
     * @return The loader ID for this fragment.
     */
    public abstract int getLoaderID();

    /**
     * Gets the item type for the Analytics object for the fragment. Should be implemented in
     * appropriate subclasses.
     *
     * @return The Analytics item type.
     */
    protected abstract int getItemType();

    /**
     * Gets the Analytics name for the fragment.
     *
     * @return The Analytics name for the fragment.
     */
    protected abstract String getAnalyticsName();

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Adds the loaded items that are not yet in the list and refreshes the adapter.
     *
     * @param loader the loader which called this method.
     * @param data   the data which has been returned from the loader.
     */
    @Override
    public void onLoadFinished(final Loader<List<T>> loader, List<T> data) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.GONE);
        }
        // Data already in the list is skipped, so repeated loads from scrolling never add the same
        // item twice.
        if (items != null && data != null) {
            for (T each : data) {
                if (!items.contains(each)) {
                    items.add(each);
                }
            }
        }
        // Assumes the adapter exists once loading finishes. A null adapter throws
        // NullPointerException here.
        getListAdapter().notifyDataSetChanged();

    }

    @Override
    public void onLoaderReset(final Loader<List<T>> loader) {
    }

    /**
     * Creates a new loader for the ID that is passed to the method.
     * @param id this is the id of the loader that needs to be created.
     * @param args the loader arguments.
     * @return Loader instance
     */
    @Override
    public Loader<List<T>> onCreateLoader(int id, Bundle args) {
        // The default loader returns an empty list, so onLoadFinished adds nothing. Subclasses
        // override this to load real data.
        return new BaseAsyncTaskLoader<List<T>>(this.getContext()) {

            @Override
            public List<T> loadInBackground() {
                return new ArrayList<>();
            }
        };
    }
    public abstract void showNoContentMessage();
}
