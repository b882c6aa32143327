package com.raltalin.lamusica.ui.fragment;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.raltalin.lamusica.util.WindowUtil;

/**
 * Base of the older version's full-screen fragments, which draw under the translucent status and
 * navigation bars.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Keeps the views under the translucent bars clear of them: the top view below the status
     * bar, the bottom view above the navigation bar.
     */
    protected void addStatusNavBarPadding(View root, @IdRes int topViewId, @IdRes int bottomViewId) {
        WindowUtil.addStatusBarPadding(getResources(), root.findViewById(topViewId));
        WindowUtil.addNavBarPadding(getActivity(), root.findViewById(bottomViewId));
    }

    /**
     * Makes the view taller by the navigation bar, with its content above the bar.
     */
    protected void resizeViewWithNavBarSize(View view) {
        int navBarHeight = WindowUtil.getNavigationBarHeight(getActivity());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only a fixed height grows. match_parent and wrap_content are negative, and 0 is skipped,
        // so those views only get the padding.
        if (params != null && params.height > 0) {
            params.height += navBarHeight;
            view.setLayoutParams(params);
        }
        // The padding keeps the content above the bar inside the taller view.
        WindowUtil.addNavBarPadding(getActivity(), view);
    }
}
