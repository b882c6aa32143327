/*
 * Base for explore pagers that may carry a list of Brand radio stations. The static helper stores
 * the list in a new arguments Bundle and returns the same fragment. It replaces any earlier
 * arguments and must run before the fragment is added, or setArguments throws.
 */
package com.raltalin.lamusica.ui.fragment.pager;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.raltalin.lamusica.model.Brand;

import java.util.ArrayList;

public abstract class LaMusicaExploreMiBasePagerFragment extends LaMusicaBasePagerFragment
        implements ViewPager.OnPageChangeListener {

    public static final String TAG = LaMusicaExploreMiBasePagerFragment.class.getSimpleName();
    private static final String ARG_RADIO_STATIONS = "arg_radio_stations";


    protected static LaMusicaExploreMiBasePagerFragment setArguments(LaMusicaExploreMiBasePagerFragment fragment, ArrayList<Brand> radioStations) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_RADIO_STATIONS, radioStations);
        fragment.setArguments(args);

        return fragment;
    }

}
