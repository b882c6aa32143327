/*
 * Shows and edits a mix radio station built from a list of MixStationItem values passed in through
 * newInstance's arguments. onCreateView reads those arguments and loads a header image, either
 * directly from a URL or, when an id is present, through the app's LaMusicaApi getImages call. It
 * also shows the items in a RecyclerView. Genre stations can grow toward MAX_SELECT_ITEMS through
 * the FAB and shrink to one item through the adapter's remove callback, with updateUI and the
 * options menu tracking the count. The host activity, cast to MixActionListener in onAttach,
 * receives name edits, save requests and the request to pick more items.
 */
package com.raltalin.lamusica.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.MixStationAdapter;
import com.raltalin.lamusica.model.MixStationItem;
import com.raltalin.lamusica.model.images.Image;
import com.raltalin.lamusica.util.WindowUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MixItUpFragment extends Fragment implements MixStationAdapter.OnMixUpItemClickListener,
        View.OnClickListener {

    public static final String TAG = MixItUpFragment.class.getSimpleName();

    private static final String ARG_STATION_NAME = "arg.station_name";
    private static final String ARG_STATION_TYPE = "arg.station_type";
    private static final String ARG_SELECTED_ITEMS = "arg.selected_items";
    private static final String ARG_MUSIC_BRAINZ_ID = "arg.music_brainz_id";
    private static final String ARG_BKG_IMAGE = "arg.bkg_image";

    /**
     * Upper bound for a genre mix: updateUI hides the FAB once the list holds this many items.
     * With 4 items the FAB shows; with 5 it is gone.
     */
    private static final int MAX_SELECT_ITEMS = 5;

    private MenuItem mEditActionMenu;
    private MenuItem mDoneActionMenu;
    private MenuItem mSaveActionMenu;

    private MixStationItem.Type mStationType;

    private FloatingActionButton mFab;
    private EditText mStationName;
    private TextView mStationSubtitle;
    private RecyclerView mRecyclerView;
    private MixStationAdapter mAdapter;
    private TextView mInTheMixHeader;
    private TextView mNoContentHeader;
    /**
     * Taken from the arguments bundle. Removals in onMixUpItemRemoveClick change this list, and
     * the same reference is what the save methods and showSelectItemsFragment pass to the
     * listener.
     */
    private List<MixStationItem> mItems;

    /**
     * Set in onAttach. Every listener call below uses it with no null check, so the fragment must
     * be attached before its views can fire events.
     */
    private MixActionListener mMixActionListener;


    /**
     * Implemented by the host activity. stationNameChange fires on each edit of the name field,
     * the two save methods are split by station type, and showSelectItemsFragment receives the
     * current items so more can be picked.
     */
    public interface MixActionListener {
        void stationNameChange(String name);

        void saveGenreStation(List<MixStationItem> selectedRadioStations);
        void saveMusicGraphStation(List<MixStationItem> selectedRadioStations);

        void showSelectItemsFragment(List<MixStationItem> selectedRadioStations);
    }

    /**
     * The type travels as its enum name and is rebuilt with valueOf in onCreateView, so type must
     * not be null. items is cast to ArrayList, so callers must pass one or the cast throws.
     */
    public static MixItUpFragment newInstance(String stationName, String imageUrl, String musicBrainzId, MixStationItem.Type type,
                                              List<MixStationItem> items) {
        MixItUpFragment fragment = new MixItUpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STATION_NAME, stationName);
        args.putString(ARG_STATION_TYPE, type.name());
        args.putString(ARG_BKG_IMAGE, imageUrl);
        // A null id is stored as an empty string, which sends onCreateView down the plain image
        // URL path.
        args.putString(ARG_MUSIC_BRAINZ_ID, musicBrainzId == null ? "" : musicBrainzId);
        args.putParcelableArrayList(ARG_SELECTED_ITEMS, (ArrayList<? extends Parcelable>) items);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_mix_station, container, false);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        String stationName = args.getString(ARG_STATION_NAME);
        final String imageUrl = args.getString(ARG_BKG_IMAGE);
        String musicBrainzId = args.getString(ARG_MUSIC_BRAINZ_ID);
        mStationType = MixStationItem.Type.valueOf(args.getString(ARG_STATION_TYPE));
        mItems = args.getParcelableArrayList(ARG_SELECTED_ITEMS);

        mFab = (FloatingActionButton) view.findViewById(R.id.detail_fragment_fab);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.detail_fragment_recycler_view);
        mStationName = (EditText) view.findViewById(R.id.station_list_mix_up_name);
        mStationSubtitle = (TextView) view.findViewById(R.id.station_list_mix_up_subtitle);
        mInTheMixHeader = (TextView) view.findViewById(R.id.detail_recycler_view_header);
        mNoContentHeader = (TextView) view.findViewById(R.id.mix_up_list_no_content);

        mFab.setOnClickListener(this);
        mStationName.setOnClickListener(this);

        mFab.setBackgroundTintList(getResources().getColorStateList(R.color.fab_mix_color_state_list));


        final ImageView imageView = (ImageView) view.findViewById(R.id.detail_fragment_parallax_image);
        imageView.setOnClickListener(this);

        // With no musicBrainzId the background URL is loaded directly, falling back to the
        // placeholder on error. With an id, the header is filled only when the getImages callback
        // arrives.
        if (TextUtils.isEmpty(musicBrainzId)) {
            Glide.with(getActivity())
                    .load(imageUrl)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(imageView);
        } else if (isAdded()) {
            // Requests images at half the device size; for example, a 1080 by 1920 screen asks for
            // 540 by 960.
            int height = LaMusicaApplication.sDeviceHeight / 2;
            int width = LaMusicaApplication.sDeviceWidth / 2;
            ((LaMusicaApplication) getActivity().getApplication()).getLaMusicaApi().getImages(musicBrainzId,
                    width, height, new Callback<List<List<Image>>>() {
                        @Override
                        public void success(List<List<Image>> lists, Response response) {
                            // The fragment may be detached before the response arrives, and
                            // getActivity would then return null, so isAdded is checked first. If
                            // no inner list holds an image, nothing is loaded into the view.
                            if (isAdded() && lists != null && !lists.isEmpty()) {
                                // Use the first image of the first non-empty list
                                for (List<Image> list : lists) {
                                    if (list != null && !list.isEmpty()) {
                                            Image i = list.get(0);
                                            Glide.with(getActivity())
                                                    .load(i.url)
                                                    .centerCrop()
                                                    .dontAnimate()
                                                    .dontTransform()
                                                    .placeholder(R.drawable.placeholder)
                                                    .error(R.drawable.placeholder)
                                                    .into(imageView);
                                        break;
                                    }
                                }
                            }
                        }


                        @Override
                        public void failure(final RetrofitError error) {
                            // On a failed lookup the plain background URL is used instead, with
                            // the same crop and placeholder settings as the success path.
                            if (isAdded()) {
                                Glide.with(getActivity())
                                        .load(imageUrl)
                                        .centerCrop()
                                        .dontAnimate()
                                        .dontTransform()
                                        .placeholder(R.drawable.placeholder)
                                        .error(R.drawable.placeholder)
                                        .into(imageView);
                            }
                        }
                    });
        }


        mAdapter = new MixStationAdapter(getActivity(), this, mItems, mStationType);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);

        // The name is set before the TextWatcher is added below, so filling in the stored name
        // does not report a name change to the listener.
        mStationName.setText(stationName);

        WindowUtil.addNavBarPadding(getActivity(), mRecyclerView);

        mStationName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mMixActionListener.stationNameChange(s.toString());
            }
        });

        mStationName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The cursor and selected state follow focus, so the field only looks editable
                // while enableEditStationName has made it focusable and focused.
                mStationName.setCursorVisible(hasFocus);
                mStationName.setSelected(hasFocus);
            }
        });

        // Artist and Track stations hide the FAB, the mix header and the empty notice here for
        // good, because updateUI changes those views only for Genre stations. The FAB's anchor is
        // also cleared so that its hidden state stays in place.
        switch (mStationType) {
            case Artist:
                mStationSubtitle.setText(R.string.artist_station);
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mFab.getLayoutParams();
                params.setAnchorId(View.NO_ID);
                mFab.setLayoutParams(params);
                mFab.setVisibility(View.GONE);
                mInTheMixHeader.setVisibility(View.GONE);
                mNoContentHeader.setVisibility(View.GONE);
                break;
            case Track:
                mStationSubtitle.setText(R.string.track_station);
                CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) mFab.getLayoutParams();
                params2.setAnchorId(View.NO_ID);
                mFab.setLayoutParams(params2);
                mFab.setVisibility(View.GONE);
                mInTheMixHeader.setVisibility(View.GONE);
                mNoContentHeader.setVisibility(View.GONE);
                break;
            case Genre:
                mStationSubtitle.setText(R.string.genre_station);
                mInTheMixHeader.setVisibility(View.VISIBLE);
                updateUI();
                break;
        }

        // Refreshes the adapter for every type; for a Genre station this repeats the call already
        // made in the switch.
        updateUI();

        return view;
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // The host activity must implement MixActionListener, otherwise this cast throws
        // ClassCastException.
        mMixActionListener = (MixActionListener) act;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.station_details_menu, menu);
        mEditActionMenu = menu.findItem(R.id.action_edit);
        mDoneActionMenu = menu.findItem(R.id.action_done);
        mSaveActionMenu = menu.findItem(R.id.action_save);
        // The menu item fields exist only from this point on, and enableEditMode and
        // onMixUpItemRemoveClick use them afterwards. mItems must already have been set by
        // onCreateView.
        showMenuItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        switch (item.getItemId()) {
            case R.id.action_edit:
                enableEditMode(true);
                break;
            case R.id.action_done:
                enableEditMode(false);
                break;
            case R.id.action_save:
                // Edit mode is ended before saving. For Artist and Track, enableEditMode returns
                // at once, so only the listener call has an effect.
                enableEditMode(false);
                switch (mStationType) {
                    case Artist:
                    case Track:
                        mMixActionListener.saveMusicGraphStation(mItems);
                        break;
                    case Genre:
                        mMixActionListener.saveGenreStation(mItems);
                        break;
                }
                break;
            default:
                isHandled = false;
                break;
        }

        return isHandled;
    }

    private void showMenuItems() {
        // There are three cases. A Genre station with two or more items shows edit and save. Any
        // non-Genre station shows save only. A Genre station with zero or one item shows no
        // actions, since nothing could be removed.
        if (mItems.size() > 1 && mStationType == MixStationItem.Type.Genre) {
            mEditActionMenu.setVisible(true);
            mSaveActionMenu.setVisible(true);
            mDoneActionMenu.setVisible(false);
        } else if (mStationType != MixStationItem.Type.Genre) {
            mSaveActionMenu.setVisible(true);
            mDoneActionMenu.setVisible(false);
            mEditActionMenu.setVisible(false);
        } else {
            mSaveActionMenu.setVisible(false);
            mDoneActionMenu.setVisible(false);
            mEditActionMenu.setVisible(false);
        }
    }

    private void enableEditStationName(final boolean enable) {
        mStationName.setFocusable(enable);
        mStationName.setFocusableInTouchMode(enable);

        // Clearing focus first means requestFocus starts from an unfocused field, so the focus
        // listener runs with true and shows the cursor. The subtitle is hidden while the name is
        // being edited.
        if (enable) {
            mStationName.clearFocus();
            mStationName.requestFocus();
            mStationSubtitle.setVisibility(View.GONE);
        } else {
            mStationName.clearFocus();
            mStationSubtitle.setVisibility(View.VISIBLE);
        }
    }

    private void enableEditMode(boolean enableEdit) {

        // Only Genre stations have an editable list; other types keep the menu exactly as
        // showMenuItems set it.
        if (mStationType != MixStationItem.Type.Genre) {
            return;
        }

        mEditActionMenu.setVisible(!enableEdit);
        mAdapter.enableEditMode(enableEdit);
        mDoneActionMenu.setVisible(enableEdit);

    }

    private void updateUI() {

        if(mStationType == MixStationItem.Type.Genre) {
            // Examples: with 1 item, both the FAB and the no-content notice show; with 3 items,
            // only the FAB shows; with 5 items, neither shows.
            boolean enableAddTracks = mItems.size() < MAX_SELECT_ITEMS;
            mFab.setVisibility(enableAddTracks ? View.VISIBLE : View.GONE);
            mNoContentHeader.setVisibility(mItems.size() <= 1 ? View.VISIBLE : View.GONE);
        }

        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onMixUpItemRemoveClick(int position, MixStationItem item) {
        // A station must keep at least one item, so a remove request with one or zero items left
        // is ignored. position comes from the adapter and must be a valid index into mItems.
        if (mItems.size() <= 1) {
            return;
        }
        mItems.remove(position);
        updateUI();

        // Dropping from two items to one leaves nothing to remove, so edit mode ends and the menu
        // matches the empty case of showMenuItems.
        if (mItems.size() == 1) {
            enableEditMode(false);
            mSaveActionMenu.setVisible(false);
            mDoneActionMenu.setVisible(false);
            mEditActionMenu.setVisible(false);
        }
    }

    @Override
    public void onValueChange(MixStationItem item) {

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Tapping the name makes the field focusable and opens the keyboard for it; isAdded
            // guards the getActivity call.
            case R.id.station_list_mix_up_name:
                enableEditStationName(true);
                if (isAdded()) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(v, 0);
                }
                break;

            case R.id.detail_fragment_fab:
                // Leaves the adapter's edit mode before handing the current items to the host so
                // more can be picked.
                mAdapter.enableEditMode(false);
                mMixActionListener.showSelectItemsFragment(mItems);
                break;

            case R.id.detail_fragment_parallax_image:
                // Tapping the header image ends name editing and shows the subtitle again.
                enableEditStationName(false);
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Hides any keyboard that a name edit may have opened, using the name field's window
        // token.
        if (isAdded()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mStationName.getWindowToken(), 0);
        }
    }
}
