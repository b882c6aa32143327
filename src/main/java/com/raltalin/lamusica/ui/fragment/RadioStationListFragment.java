/*
 * Lists every radio brand in BrandData, sorted by Brand.compareTo and grouped under headers for
 * each brand's city. onCreate shows a progress dialog that can't be cancelled and asks
 * BrandPageLoader to fetch brands. onBrandPagesLoaded hides the dialog and shows either the empty
 * message or a RadioStationAdapter wrapped in a SimpleSectionAdapter. Clicks go to the host
 * activity, which onAttach requires to implement PagerListListener. The list's bottom padding
 * follows whether the mini player is visible.
 */
package com.raltalin.lamusica.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.adapter.RadioStationAdapter;
import com.raltalin.lamusica.adapter.Sectionizer;
import com.raltalin.lamusica.adapter.SimpleSectionAdapter;
import com.raltalin.lamusica.event.MiniPlayerEvent;
import com.raltalin.lamusica.loader.BrandPageLoader;
import com.raltalin.lamusica.model.Brand;
import com.raltalin.lamusica.model.BrandData;
import com.raltalin.lamusica.model.MiniPlayerStateListener;
import com.raltalin.lamusica.model.PagerListListener;
import com.raltalin.lamusica.ui.activity.LaMusicaBaseActivity;
import com.raltalin.lamusica.util.Navigator;
import com.raltalin.lamusica.util.ToolbarUtil;
import com.raltalin.lamusica.util.WindowUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RadioStationListFragment extends ListFragment implements BrandPageLoader.BrandListener,
        Navigator.NavListener,
        MiniPlayerStateListener{
    public static final String TAG = RadioStationListFragment.class.getSimpleName();

    private TextView mEmptyMessage;

    /**
     * Host activity set in onAttach; it receives station clicks.
     */
    private PagerListListener mListener;

    /**
     * @return A new instance of fragment RadioStationListFragment.
     */
    public static RadioStationListFragment newInstance() {
        RadioStationListFragment radioStationListFragment = new RadioStationListFragment();
        return radioStationListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {


        View root = inflater.inflate(R.layout.fragment_radio_list, container, false);
        setHasOptionsMenu(true);
        // Hides the action bar's custom view and shows a back icon, matching isNavUpEnable
        // returning true.
        ToolbarUtil.showHideActionBarCustomView(this, false);
        ToolbarUtil.setActionBarHomeIcon(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // android.R.id.empty is the view ListFragment shows when the list has no items; it stays
        // hidden until the load finds no brands.
        mEmptyMessage = (TextView) root.findViewById(android.R.id.empty);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Padding is set only after the view exists, because updateListBottomPadding needs
        // getListView().
        updateListBottomPadding(PlayerFragment.isMiniPlayerVisible(this));
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // The progress dialog is shown only when the host is a LaMusicaBaseActivity;
        // onBrandPagesLoaded hides it and makes it cancelable again.
        if (getActivity() instanceof LaMusicaBaseActivity) {
            ((LaMusicaBaseActivity) getActivity()).showProgressDialog(true);
            ((LaMusicaBaseActivity) getActivity()).setProgressDialogCancelable(false);
        }

        BrandPageLoader.fetch(this, 1);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (mListener != null) {
            // The item comes from the list's adapter, which is the section adapter set in
            // onBrandPagesLoaded.
            Brand radioStation = (Brand) l.getAdapter().getItem(position);
            mListener.onPagerListStationClick(radioStation, 4);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (PagerListListener) context;
        } catch (ClassCastException e) {
            // A host that does not implement PagerListListener fails at once with a message naming
            // the context.
            throw new ClassCastException(context.toString()
                    + " must implement RadioStationListFragmentListener");
        }
    }

    @Override
    public void onBrandPagesLoaded(boolean defaultBrands) {

        // no longer need to show the progress dialog
        if (getActivity() instanceof LaMusicaBaseActivity) {
            ((LaMusicaBaseActivity) getActivity()).showProgressDialog(false);
            ((LaMusicaBaseActivity) getActivity()).setProgressDialogCancelable(true);
        }

        // The load callback can arrive after the fragment is detached, so the list is built only
        // while an activity is present.
        if (getActivity() != null) {
            if (BrandData.getInstance().isEmpty()) {
                mEmptyMessage.setVisibility(View.VISIBLE);
            } else {
                List<Brand> brandArray = BrandData.getInstance().getBrandsAsArray();
                // Sorting is done before the adapters are built, since the sections follow the
                // order of the list.
                Collections.sort(brandArray, new Comparator<Brand>() {
                    @Override
                    public int compare(Brand lhs, Brand rhs) {
                        return lhs.compareTo(rhs);
                    }
                });
                RadioStationAdapter radioStationAdapter = new RadioStationAdapter(
                        getActivity(), 0, brandArray
                );

                SimpleSectionAdapter<Brand> radioStationSimpleSectionAdapter =
                        new SimpleSectionAdapter<>(
                        getActivity(),
                                radioStationAdapter, R.layout.header_radio_station_list,
                                R.id.item_radio_station_header, new Sectionizer<Brand>() {
                        @Override
                        public String getSectionTitleForItem(Brand instance) {
                            // Each brand's city becomes its section title and is logged as it is
                            // asked for.
                            Log.d("RadioStationList", "City: " + instance.getCity());

                            return instance.getCity();
                        }
                                }, false);

                setListAdapter(radioStationSimpleSectionAdapter);
            }
        }
    }

    @Override
    public boolean isNavUpEnable() {
        return true;
    }

    @Override
    public void onEvent(MiniPlayerEvent event) {
        updateListBottomPadding(event.isVisible());
    }

    @Override
    public void updateListBottomPadding(boolean shouldHaveBottomPadding) {
        // Does nothing while the fragment is not added, since getListView needs a created content
        // view. The top padding comes from a dimension; the bottom padding is the mini player
        // height or 0. Navigation bar padding is then added on top.
        if (isAdded()) {
            getListView().setPadding(0,
                    (int) getResources().getDimension(R.dimen.recycler_view_pager_padding_top), 0,
                    shouldHaveBottomPadding ? (int) getResources().getDimension(R.dimen.mini_player_height) : 0);
            WindowUtil.addNavBarPadding(getActivity(), getListView());
        }
    }
}
