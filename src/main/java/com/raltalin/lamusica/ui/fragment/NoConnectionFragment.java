/*
 * Fills its container with the fragment_no_connection layout. TAG, the class's simple name, lets
 * the host find it in the fragment manager.
 */
package com.raltalin.lamusica.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalin.lamusica.R;

/**
 * Shown in place of the content while the device has no connection.
 */
public class NoConnectionFragment extends Fragment {

    public static final String TAG = NoConnectionFragment.class.getSimpleName();

    public static NoConnectionFragment newInstance() {
        return new NoConnectionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_no_connection, container, false);
    }
}
