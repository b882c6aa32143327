/*
 * Runs the explore search screen. Before any query, and whenever a load gives a null result, it
 * shows the stored recent searches under one header. After a query, it shows up to two items per
 * result category under headers named by type. Submitting a query in the toolbar SearchView
 * restarts an activity-scoped loader, and the loader callback passes the result to
 * setSearchResults, which rebuilds the section adapter. onItemClick reads that adapter and
 * mSearchResult: a tap on a header opens the full list for that category, and a tap on an item
 * saves a recent search and notifies the host. The fragment also listens for mini-player events on
 * EventBus to adjust the list's bottom padding.
 */
package com.raltalin.lamusica.ui.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.ExploreSearchResultsAdapter;
import com.raltalin.lamusica.adapter.Sectionizer;
import com.raltalin.lamusica.adapter.SimpleSectionAdapter;
import com.raltalin.lamusica.event.MiniPlayerEvent;
import com.raltalin.lamusica.loader.SearchAsyncTaskLoader;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.ExploreBase;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MiniPlayerStateListener;
import com.raltalin.lamusica.model.MoodActivityStation;
import com.raltalin.lamusica.model.PagerListListener;
import com.raltalin.lamusica.model.Playlist;
import com.raltalin.lamusica.model.Searchable;
import com.raltalin.lamusica.model.StationExplore;
import com.raltalin.lamusica.model.explore.ExploreData;
import com.raltalin.lamusica.model.explore.RecentSearch;
import com.raltalin.lamusica.model.explore.SearchResult;
import com.raltalin.lamusica.model.senzari.ArtistData;
import com.raltalin.lamusica.model.senzari.TrackData;
import com.raltalin.lamusica.model.video.VideoData;
import com.raltalin.lamusica.storage.RecentSearchStorage;
import com.raltalin.lamusica.util.Navigator;
import com.raltalin.lamusica.util.ToolbarUtil;
import com.raltalin.lamusica.util.WindowUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This fragment displays explore search results, or the recent searches,
 * in a sectioned list.
 */
public class ExploreSearchResultsSectionedFragment extends Fragment implements AdapterView.OnItemClickListener,
        MiniPlayerStateListener {

    /**
     * Canonical class name, public so other code can use it as this fragment's tag.
     */
    public static final String TAG = ExploreSearchResultsSectionedFragment.class.getCanonicalName();
    /**
     * The loader is requested from the activity's LoaderManager, so this id is unique across the
     * whole activity, not only this fragment.
     */
    private static final int SEARCH_LOADER = 24;
    /**
     * Bundle key that carries the query text from the submit handler to onCreateLoader.
     */
    private static final String ARG_QUERY_TEXT = "query_text";
    /**
     * The Spanish and English sizes are passed to setTextSize(float), which reads them as scaled
     * pixels; LaMusicaApplication.isEnglish chooses between them.
     */
    private static final int TEXT_QUERY_HINT_SIZE_SPANISH = 11;
    private static final int TEXT_QUERY_HINT_SIZE_ENGLISH = 15;
    /**
     * Made visible on submit and hidden when the text changes or a load finishes.
     */
    protected ProgressBar mLoadingIndicator;
    private ListView mList;
    private TextView mNoResultsView;
    private MenuItem mActionSearchMenuItem;
    private PagerListListener mListener;
    /**
     * Last submitted query. It is reused when empty text is submitted, set again when the search
     * view expands, and shown as the menu item title after results arrive.
     */
    private String mSavedQuery;
    /**
     * The adapter now bound to the list. It is replaced on every rebuild, and onItemClick reads
     * headers and items from it.
     */
    private SimpleSectionAdapter<Searchable> mSearchSimpleSectionAdapter;
    /**
     * Last result delivered, which may be null; a tap on a header reads the full category list
     * from it.
     */
    private SearchResult mSearchResult;
    /**
     * Created in onCreateView before setDefaultAdapter, which reads the stored items from it.
     */
    private RecentSearchStorage mRecentSearch;

    public static Fragment newInstance() {
        return new ExploreSearchResultsSectionedFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu and onPrepareOptionsMenu, which set up
        // the search view.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore_search_results_sectioned, container, false);
        mNoResultsView = (TextView) view.findViewById(R.id.search_no_results);
        mList = (ListView) view.findViewById(android.R.id.list);
        // Must be created before setDefaultAdapter runs below.
        mRecentSearch = new RecentSearchStorage(getActivity());

        mLoadingIndicator = (ProgressBar) view.findViewById(R.id.loading);
        // Tints the spinner's indeterminate drawable red with SRC_IN.
        mLoadingIndicator.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.lamusica_red),
                PorterDuff.Mode.SRC_IN);

        setDefaultAdapter();

        // The check keeps the fragment from registering while it is already registered.
        // onDestroyView unregisters it, so each view lifetime registers once.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        WindowUtil.setInsetsForTranslucentStatusBar(getResources(), view);
        WindowUtil.addNavBarPadding(getActivity(), mList);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement PagerListListener, or this cast throws
        // ClassCastException.
        mListener = (PagerListListener) context;

        // Hides the action bar's custom view while this fragment is attached.
        ToolbarUtil.showHideActionBarCustomView(this, false);
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateView, so events stop once the list view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Shows the recent-search list. It runs once when the view is built and again whenever
     * setSearchResults gets null.
     */
    private void setDefaultAdapter() {
        ArrayList<RecentSearch> recentSearchList = mRecentSearch.getItems();
        ArrayList<Searchable> recentSearchableItems = new ArrayList<Searchable>();
        for (RecentSearch recentSearch : recentSearchList) {
            recentSearchableItems.add(recentSearch.getItem());
        }
        // Reverses the storage order; for example, stored items A, B, C are shown as C, B, A.
        Collections.reverse(recentSearchableItems);
        // Skipped while detached, since getActivity() then returns null and no adapter can be
        // built.
        if (getActivity() != null && recentSearchableItems != null) {
            ExploreSearchResultsAdapter recentSearchResultsAdapter = new ExploreSearchResultsAdapter(getActivity(),
                    0, recentSearchableItems);

            // The sectionizer gives the same title for every item, so all recent searches sit
            // under one header.
            mSearchSimpleSectionAdapter = new SimpleSectionAdapter<>(getActivity(), recentSearchResultsAdapter,
                    R.layout.header_explore_recent_search_result_list, R.id.explore_search_result_section_title,
                    new Sectionizer<Searchable>() {
                        @Override
                        public String getSectionTitleForItem(Searchable instance) {
                            return getString(R.string.explore_recent_search);
                        }
                    }, true);

            mList.setAdapter(mSearchSimpleSectionAdapter);
            mList.setOnItemClickListener(this);
        }
    }

    /**
     * Rebuilds the list from a loader result; null falls back to the recent-search list. The
     * result is stored even when null, so later header taps see the current value.
     */
    public void setSearchResults(SearchResult searchResult) {
        mSearchResult = searchResult;
        if (searchResult != null) {
            // Builds the preview in a fixed category order: videos, brand pages, DJ playlists,
            // genres, mood/activity stations, artists, tracks, with at most two items from each.
            // For example, one video and five genres give three rows: the video, genre 1 and genre
            // 2.
            ArrayList<Searchable> allSearchedItems = new ArrayList<Searchable>();

            if (searchResult.getVideos().size() > 0) {
                allSearchedItems.add(searchResult.getVideos().get(0));
                if (searchResult.getVideos().size() > 1) {
                    allSearchedItems.add(searchResult.getVideos().get(1));
                }
            }

            if (searchResult.getBrandPages().size() > 0) {
                allSearchedItems.add(searchResult.getBrandPages().get(0));
                if (searchResult.getBrandPages().size() > 1) {
                    allSearchedItems.add(searchResult.getBrandPages().get(1));
                }
            }

            if (searchResult.getDjPlaylist().size() > 0) {
                allSearchedItems.add(searchResult.getDjPlaylist().get(0));
                if (searchResult.getDjPlaylist().size() > 1) {
                    allSearchedItems.add(searchResult.getDjPlaylist().get(1));
                }
            }

            if (searchResult.getGenres().size() > 0) {
                allSearchedItems.add(searchResult.getGenres().get(0));
                if (searchResult.getGenres().size() > 1) {
                    allSearchedItems.add(searchResult.getGenres().get(1));
                }
            }

            if (searchResult.getMoodActivityStations().size() > 0) {
                allSearchedItems.add(searchResult.getMoodActivityStations().get(0));
                if (searchResult.getMoodActivityStations().size() > 1) {
                    allSearchedItems.add(searchResult.getMoodActivityStations().get(1));
                }
            }

            if (searchResult.getSearchedArtists().size() > 0) {
                allSearchedItems.add(searchResult.getSearchedArtists().get(0));
                if (searchResult.getSearchedArtists().size() > 1) {
                    allSearchedItems.add(searchResult.getSearchedArtists().get(1));
                }
            }

            if (searchResult.getSearchedTracks().size() > 0) {
                allSearchedItems.add(searchResult.getSearchedTracks().get(0));
                if (searchResult.getSearchedTracks().size() > 1) {
                    allSearchedItems.add(searchResult.getSearchedTracks().get(1));
                }
            }

            if (getActivity() != null) {
                // The no-results text appears only when every category is empty.
                mNoResultsView.setVisibility(allSearchedItems.isEmpty() ? View.VISIBLE : View.GONE);

                ExploreSearchResultsAdapter searchResultsAdapter = new ExploreSearchResultsAdapter(getActivity(), 0,
                        allSearchedItems);
                // Each item's header text is its type label. onItemClick later matches the tapped
                // header text against string resources to find the category.
                mSearchSimpleSectionAdapter = new SimpleSectionAdapter<>(getActivity(), searchResultsAdapter,
                        R.layout.header_explore_search_result_list, R.id.explore_search_result_section_title,
                        new Sectionizer<Searchable>() {
                            @Override
                            public String getSectionTitleForItem(Searchable instance) {
                                return instance.getType(getResources());
                            }
                        }, true);

                mList.setAdapter(mSearchSimpleSectionAdapter);
                mList.setOnItemClickListener(this);
            }

            // mActionSearchMenuItem is set in onCreateOptionsMenu, so this line needs the options
            // menu to have been created already.
            if (!TextUtils.isEmpty(mSavedQuery)) {
                mActionSearchMenuItem.setTitle(mSavedQuery);
            }
        } else {
            setDefaultAdapter();
        }
    }

    /**
     * Tells headers and items apart by view type, then either opens a full category list or
     * forwards the item.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // View type 0 is a section header
        if (mSearchSimpleSectionAdapter.getItemViewType(position) == 0) {
            // The header text decides which full list from mSearchResult to open; text that
            // matches none of the checked strings does nothing.
            String headerTitle = mSearchSimpleSectionAdapter.sectionTitleForPosition(position);
            if (headerTitle.equals(getString(R.string.genre))) {
                Navigator.with(this).showSearchDetailListFragment(R.id.root_fragment, mSearchResult.getGenres());
            } else if (headerTitle.equals(getString(R.string.mood_activity))) {
                Navigator.with(this).showSearchDetailListFragment(R.id.root_fragment,
                        mSearchResult.getMoodActivityStations());
            } else if (headerTitle.equals(getString(R.string.dj_playlist))) {
                Navigator.with(this).showSearchDetailListFragment(R.id.root_fragment, mSearchResult.getDjPlaylist());
            } else if (headerTitle.equals(getString(R.string.stations))) {
                Navigator.with(this).showSearchDetailListFragment(R.id.root_fragment, mSearchResult.getBrandPages());
            } else if (headerTitle.equals(getString(R.string.artists))) {
                Navigator.with(this)
                        .showSearchDetailListFragment(R.id.root_fragment, mSearchResult.getSearchedArtists());
            } else if (headerTitle.equals(getString(R.string.tracks))) {
                Navigator.with(this).showSearchDetailListFragment(R.id.root_fragment, mSearchResult.getSearchedTracks());
            } else if (headerTitle.equals(getString(R.string.videos))) {
                Navigator.with(this).showSearchDetailListFragment(R.id.root_fragment, mSearchResult.getVideos());
            }
        } else if (mSearchSimpleSectionAdapter.getItem(position) instanceof ExploreBase) {
            // Explore type code passed on to the listener
            int exploreType = -1;
            ExploreBase exploreItem = (ExploreBase) mSearchSimpleSectionAdapter.getItem(position);
            if (exploreItem instanceof Genre) {
                exploreType = 0;
            } else if (exploreItem instanceof MoodActivityStation) {
                exploreType = 1;
            } else if (exploreItem instanceof StationExplore || exploreItem instanceof Brand) {
                exploreType = 4;
            } else if (exploreItem instanceof Playlist) {
                exploreType = 7;
            } else if (exploreItem instanceof TrackData) {
                exploreType = 5;
            } else if (exploreItem instanceof ArtistData) {
                exploreType = 6;
            }

            // The tapped item is saved as a recent search before the listener is notified.
            mRecentSearch.addItem(new RecentSearch(exploreItem));
            mListener.onPagerListStationClick(exploreItem, exploreType);
        } else if (mSearchSimpleSectionAdapter.getItem(position) instanceof VideoData) {
            // Videos go to a separate listener method and are not saved as recent searches.
            mListener.onPagerListVideoClick((VideoData) mSearchSimpleSectionAdapter.getItem(position));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Expects the menu to already contain action_search. The item is kept so setSearchResults
        // and the expand listener can use it.
        mActionSearchMenuItem = menu.findItem(R.id.action_search);
        mActionSearchMenuItem.setVisible(true);

        final SearchView searchView = (SearchView) mActionSearchMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.action_explore_search_hint));

        // On expand, a saved query is put back and submitted again, because setQuery with true
        // calls onQueryTextSubmit. Returning true lets the expansion go ahead.
        MenuItemCompat.setOnActionExpandListener(mActionSearchMenuItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem) {
                        if (!TextUtils.isEmpty(mSavedQuery)) {
                            SearchView searchView = (SearchView) mActionSearchMenuItem.getActionView();
                            searchView.onActionViewExpanded();
                            searchView.setQuery(mSavedQuery, true);
                        }
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                        // If the child back stack has entries, collapsing clears the query,
                        // removes focus, pops one child entry and returns false, which keeps the
                        // view expanded. Otherwise it pops this fragment through Navigator and
                        // returns true, so the collapse completes.
                        boolean closeExploreDetailOptionMenu = false;
                        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                            searchView.setQuery("", false);
                            searchView.clearFocus();
                            getChildFragmentManager().popBackStack();
                        } else {
                            Navigator.with(ExploreSearchResultsSectionedFragment.this).popBack();
                            closeExploreDetailOptionMenu = true;
                        }
                        return closeExploreDetailOptionMenu;
                    }
                });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // The spinner is shown at once; onLoadFinished or any text change hides it.
                mLoadingIndicator.setVisibility(View.VISIBLE);

                if (getActivity() != null) {
                    Loader<SearchResult> loader = getActivity().getSupportLoaderManager()
                            .getLoader(SEARCH_LOADER);
                    // hasRunningLoaders covers every loader in the activity's manager, so this
                    // loader is reset only if it exists and any loader is running.
                    if (loader != null && getActivity().getSupportLoaderManager().hasRunningLoaders()) {
                        getActivity().getSupportLoaderManager().getLoader(SEARCH_LOADER).reset();
                    }

                    // An empty submit reuses a saved query longer than two characters. For
                    // example, saved "salsa" with empty input searches "salsa". Saved "ab" with
                    // empty input stores "" and searches "".
                    if (!TextUtils.isEmpty(mSavedQuery) && TextUtils.isEmpty(query) && mSavedQuery.length() > 2) {
                        query = mSavedQuery;
                    } else {
                        mSavedQuery = query;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString(ARG_QUERY_TEXT, query);
                    // restartLoader drops any loader that already has this id and builds a new one
                    // through onCreateLoader with this bundle.
                    getActivity().getSupportLoaderManager().restartLoader(SEARCH_LOADER, bundle,
                            mSearchDataLoaderCallback);
                }

                //Set color of search plate in SearchView to white and change font-size for text size
                View searchplate = searchView.findViewById(R.id.search_plate);
                searchplate.setBackgroundResource(R.drawable.abc_edit_text_material);
                searchplate.getBackground().setColorFilter(getResources().getColor(android.R.color.white),
                        PorterDuff.Mode.SRC_ATOP);
                EditText searchViewEditText = (EditText) searchView.findViewById(R.id.search_src_text);
                searchViewEditText.setHintTextColor(getResources().getColor(android.R.color.white));
                searchViewEditText.setEllipsize(null);
                // The text size depends on the app's language setting; the same styling is applied
                // again on every submit.
                searchViewEditText.setTextSize(LaMusicaApplication.isEnglish() ?
                        TEXT_QUERY_HINT_SIZE_ENGLISH : TEXT_QUERY_HINT_SIZE_SPANISH);

                // Returning false lets SearchView carry out its own default submit action after
                // this handler.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Any text change hides the spinner, even while a load is still running.
                if (mLoadingIndicator.getVisibility() == View.VISIBLE) {
                    mLoadingIndicator.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // Styles the search field as soon as the menu is created, before any query is submitted.
        makeSearchViewVisibleInActionBar(searchView);
    }

    /**
     * Applies the white search plate, white hint, no ellipsis and language-based text size; the
     * submit handler applies the same styling again.
     */
    private void makeSearchViewVisibleInActionBar(SearchView searchView) {
        //Set color of search plate in SearchView to white and change font-size for text size
        View searchPlate = searchView.findViewById(R.id.search_plate);
        searchPlate.setBackgroundResource(R.drawable.abc_edit_text_material);
        searchPlate.getBackground().setColorFilter(getResources().getColor(android.R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        EditText searchViewEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchViewEditText.setHintTextColor(getResources().getColor(android.R.color.white));
        searchViewEditText.setEllipsize(null);
        searchViewEditText.setTextSize(LaMusicaApplication.isEnglish() ?
                TEXT_QUERY_HINT_SIZE_ENGLISH : TEXT_QUERY_HINT_SIZE_SPANISH);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            MenuItem exploreMenu = menu.findItem(R.id.action_search);
            if (exploreMenu != null) {
                exploreMenu.setVisible(true);
                // Expanding here runs the expand listener set in onCreateOptionsMenu, which puts
                // back and resubmits any saved query.
                exploreMenu.expandActionView();

                final SearchView searchView = (SearchView) exploreMenu.getActionView();
                // Takes focus off the query field while keeping the search view visible.
                searchView.clearFocus();
                searchView.setVisibility(View.VISIBLE);
                searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean isQueryTextFocused) {
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Creates the search loader from the bundled query and sends its result to setSearchResults.
     */
    private LoaderManager.LoaderCallbacks<SearchResult> mSearchDataLoaderCallback =
            new LoaderManager.LoaderCallbacks<SearchResult>() {
                @Override
                public android.support.v4.content.Loader<SearchResult> onCreateLoader(int id, Bundle args) {
                    // Defaults to an empty query when no bundle is supplied.
                    String queryText = "";
                    if (args != null) {
                        queryText = args.getString(ARG_QUERY_TEXT);
                    }
                    // The loader gets the query, the shared ExploreData instance and the
                    // application's API client.
                    return new SearchAsyncTaskLoader(getActivity(), queryText, ExploreData.getInstance(),
                            LaMusicaApplication.get().getLaMusicaApi());
                }

                @Override
                public void onLoadFinished(android.support.v4.content.Loader<SearchResult> loader,
                                           SearchResult data) {
                    // A null result shows the recent searches again.
                    setSearchResults(data);
                    if (mLoadingIndicator.getVisibility() == View.VISIBLE) {
                        mLoadingIndicator.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoaderReset(android.support.v4.content.Loader<SearchResult> loader) {
                }
            };

    @Override
    public void onEvent(MiniPlayerEvent event) {
        // Called through EventBus when the mini player appears or disappears.
        updateListBottomPadding(event.isVisible());
    }

    @Override
    public void updateListBottomPadding(boolean isMiniPlayerVisible) {

        // The bottom padding is the mini-player height when it is visible, and 0 otherwise.
        int bottomPadding = isMiniPlayerVisible ?
                (int) getResources().getDimension(R.dimen.mini_player_height) : 0;

        // Only the bottom padding changes; the left, top and right padding stay as they are.
        mList.setPadding(mList.getPaddingLeft(), mList.getPaddingTop(), mList.getPaddingRight(),
                bottomPadding);

        // Runs the nav-bar padding helper again, as onCreateView does, after the bottom value has
        // been overwritten.
        WindowUtil.addNavBarPadding(getActivity(), mList);
    }
}
