/*
 * Shows the app's version name on the settings page. The name is read from the package manager for
 * this app's own package and placed into the app_settings_version string.
 */
package com.raltalin.lamusica.ui.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalin.lamusica.R;

/**
 * The app's settings page, opened from the navigation menu: the app's version.
 */
public class AppSettingsFragment extends Fragment {

    public static AppSettingsFragment newInstance() {
        return new AppSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.old_b_fragment_app_settings, container, false);
        // The version stays empty if the package lookup throws, so the page still shows the label,
        // just without a number.
        String version = "";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ((TextView) view.findViewById(R.id.app_settings_version)).setText(getString(R.string.app_settings_version, version));
        return view;
    }
}
