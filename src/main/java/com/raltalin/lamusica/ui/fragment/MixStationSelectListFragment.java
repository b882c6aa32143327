/*
 * Lets the user pick the items that seed a mix station, either several genres or a single track or
 * artist, and reports the choice to the hosting activity. The mix type and any items already
 * picked arrive through the arguments built by newInstance. The full item list and the picked list
 * are both handed to the adapter, which tracks the selection. Genres are fetched on a background
 * loader and copied into the shared item list when it finishes. Genre picks build up until the
 * Done menu action sends them, while a track or artist pick is sent as soon as it is tapped.
 */
package com.raltalin.lamusica.ui.fragment;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.MixStationSelectItemsAdapter;
import com.raltalin.lamusica.api.cme.CmeContainerRequest;
import com.raltalin.lamusica.model.Genre;
import com.raltalin.lamusica.model.MixStationItem;
import com.raltalin.lamusica.network.BaseAsyncTaskLoader;
import com.raltalin.lamusica.util.WindowUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, selection and loader callback, so the adapter and the loader manager both
 * call back into this one instance.
 */
public class MixStationSelectListFragment extends Fragment implements View.OnClickListener, MixStationSelectItemsAdapter.OnItemSelectedListener, LoaderManager.LoaderCallbacks<List<Genre>> {

    public static final String TAG = MixStationSelectListFragment.class.getSimpleName();
    /**
     * Cap on genre picks; the remaining count first shown is this value minus the number of items
     * already picked.
     */
    public static final int MAX_SELECT_ITEMS = 5;
    /**
     * Remaining count shown in track and artist modes, whatever count the adapter reports.
     */
    public static final int MAX_SELECT_ITEMS_ARTIST_TRACK = 1;
    private static final String ARG_SELECTED_ITEMS = "arg.current_selected_items";
    private static final String ARG_SELECTION_TYPE = "arg.select_type";
    private static final String INFO_GENRE = "genres";
    private static final String INFO_ARTISTS = "artist";
    private static final String INFO_TRACKS = "track";
    /**
     * Registered on the activity's loader manager rather than the fragment's, so it must not clash
     * with other loader ids used by the same activity.
     */
    private static final int LOADER_GENRE_ID = 1001;

    private RecyclerView mRecyclerView;
    private MixStationSelectItemsAdapter mAdapter;
    private List<MixStationItem> mMixStationItems;
    private OnMixItemsSelectedListener mListener;
    private ProgressBar mLoading;
    private MixStationItem.Type mMixType;
    private TextView mSelectedItemsInfo;
    /**
     * The very list read from the arguments, also passed to the adapter, so both read and change
     * one shared list.
     */
    private List<MixStationItem> mSelectedItems;
    /**
     * Number of items picked when the fragment was created, used only for the first
     * remaining-count text.
     */
    private int mPreviousCountSelectedItems;

    /**
     * The type is stored by its enum name and parsed back with valueOf in onCreate;
     * prevSelectedItems must not be null, because onCreate reads its size.
     */
    public static MixStationSelectListFragment newInstance(MixStationItem.Type type, ArrayList<MixStationItem> prevSelectedItems) {

        MixStationSelectListFragment fragment = new MixStationSelectListFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_SELECTION_TYPE, type.name());
        arguments.putParcelableArrayList(ARG_SELECTED_ITEMS, prevSelectedItems);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mMixType = MixStationItem.Type.valueOf(getArguments().getString(ARG_SELECTION_TYPE));
        mSelectedItems = getArguments().getParcelableArrayList(ARG_SELECTED_ITEMS);
        mPreviousCountSelectedItems = mSelectedItems.size();
        mMixStationItems = new ArrayList<>();
        // The adapter holds the same list objects, so clearing and refilling mMixStationItems and
        // then calling notifyDataSetChanged is how new data reaches the screen.
        mAdapter = new MixStationSelectItemsAdapter(getActivity(), mMixStationItems, mSelectedItems, mMixType, this);
        mAdapter.setListener(this);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_mix_up_select_list, container, false);
        mRecyclerView = (RecyclerView) root.findViewById(android.R.id.list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mLoading = (ProgressBar) root.findViewById(R.id.mix_select_loading);
        mLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.lamusica_red), PorterDuff.Mode.SRC_IN);
        mSelectedItemsInfo = (TextView) root.findViewById(R.id.selected_items_info);

        // Only genre mode starts the loader; the track and artist modes start nothing here.
        if (mMixType == MixStationItem.Type.Genre) {

            getActivity().getSupportLoaderManager().initLoader(LOADER_GENRE_ID, null, this);
        }

        WindowUtil.setInsetsForTranslucentStatusBar(getResources(), root.findViewById(R.id.main_content_select_mix));

        // With 2 genres already picked this shows 5 - 2 = 3 remaining.
        updateSelectMessage(MAX_SELECT_ITEMS - mPreviousCountSelectedItems);
        WindowUtil.addNavBarPadding(getActivity(), mRecyclerView);
        return root;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // The host activity must implement OnMixItemsSelectedListener, or this cast throws
        // ClassCastException.
        mListener = (OnMixItemsSelectedListener) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        super.onCreateOptionsMenu(menu, menuInflater);

        // Reuses the station details menu and shows only its Done action.
        menuInflater.inflate(R.menu.station_details_menu, menu);
        menu.findItem(R.id.action_save).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_done && mListener != null) {

            // Sends the adapter's current picks, which may be empty if nothing was chosen.
            mListener.onMixItemsSelected(mAdapter.getSelectedItems());
            WindowUtil.showToast(this, getString(R.string.mix_up_refining_your_mix));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(MixStationItem item, int itemsLeft) {

        // Genre picks only refresh the remaining-count text; any other type sends its picks at
        // once.
        if (mMixType == MixStationItem.Type.Genre) {

            updateSelectMessage(itemsLeft);
        } else {

            mListener.onMixItemsSelected(mAdapter.getSelectedItems());
        }
    }

    /**
     * Update count items left select text
     */
    private void updateSelectMessage(int itemsLeft) {

        String infoText = "";

        switch (mMixType) {

            case Genre:
                infoText = INFO_GENRE;
                break;
            case Track:
                infoText = INFO_TRACKS;
                // Overrides the passed count, so a track shows 1 remaining even when the adapter
                // reports 0.
                itemsLeft = MAX_SELECT_ITEMS_ARTIST_TRACK;
                break;
            case Artist:
                infoText = INFO_ARTISTS;
                itemsLeft = MAX_SELECT_ITEMS_ARTIST_TRACK;
                break;
        }

        // For 3 genres the inserted text is "3 genres", placed into the format string from
        // resources.
        mSelectedItemsInfo.setText(String.format(getString(R.string.mix_up_select_info), itemsLeft + " " + infoText));
    }

    @Override
    public Loader<List<Genre>> onCreateLoader(int id, Bundle args) {

        // Called only when the activity has no loader with this id, so a loader that is reused
        // after recreation does not show the spinner again.
        mLoading.setVisibility(View.VISIBLE);

        return new BaseAsyncTaskLoader<List<Genre>>(getActivity()) {


            @Override
            public List<Genre> loadInBackground() {

                // Skips the network request and returns an empty list if the fragment is no longer
                // attached when the background work runs.
                if (!isAdded()) {

                    return new ArrayList<>();
                }

                return new CmeContainerRequest().getGenres();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<Genre>> loader, List<Genre> data) {

        mLoading.setVisibility(View.GONE);
        // Clears first so a repeated delivery replaces the list instead of adding duplicates;
        // addAll needs data to be non-null.
        mMixStationItems.clear();
        mMixStationItems.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<Genre>> loader) {
    }

    @Override
    public void onClick(View view) {

        if (mMixType == MixStationItem.Type.Genre) {

            // The checkbox tag holds the item for its row; the box is toggled before the adapter
            // call, so the adapter sees the new checked state.
            CheckBox checkbox = (CheckBox) view.findViewById(android.R.id.checkbox);
            MixStationItem itemSelected = (MixStationItem) checkbox.getTag();
            checkbox.setChecked(!checkbox.isChecked());
            mAdapter.selectMixItem(itemSelected, checkbox);
        } else {

            // Track and artist modes send a one-item list for the tapped row right away, with no
            // Done step.
            int itemPos = mRecyclerView.getChildAdapterPosition(view);
            List<MixStationItem> selectedItems = new ArrayList<>();
            selectedItems.add(mMixStationItems.get(itemPos));
            mListener.onMixItemsSelected(selectedItems);
        }
    }

    /**
     * Current picks as the adapter reports them, for hosts that read the selection without waiting
     * for the callback.
     */
    public List<MixStationItem> getItems()
    {
        return mAdapter.getSelectedItems();
    }

    public interface OnMixItemsSelectedListener {

        void onMixItemsSelected(List<MixStationItem> selectedItems);
    }
}
