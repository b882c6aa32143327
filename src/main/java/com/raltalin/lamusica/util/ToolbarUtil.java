package com.raltalin.lamusica.util;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.raltalin.lamusica.ui.activity.LaMusicaBaseActivity;

public class ToolbarUtil
{
    /**
     * Sets the action bar home icon
     * @param fragment Fragment
     * @param resId Resource ID for the action bar icon drawable
     */
    public static void setActionBarHomeIcon(Fragment fragment, @DrawableRes int resId)
    {
        // The activity is cast without a type check, so it must be a LaMusicaBaseActivity whenever
        // the fragment is added.
        if (fragment.isAdded())
        {
            ActionBar actionBar =
                    ((LaMusicaBaseActivity) fragment.getActivity()).getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.setHomeAsUpIndicator(resId);
            }
        }
    }

    /**
     * Sets the actionBarColor
     * @param fragment Instance of support fragment
     * @param actionBarColor Resource ID of the color
     */
    public static void changeActionBarColor(Fragment fragment, @ColorRes int actionBarColor)
    {
        if (fragment.getActivity() instanceof LaMusicaBaseActivity)
        {
            ((LaMusicaBaseActivity) fragment.getActivity()).changeActionBarColor(actionBarColor);
        }
    }

    /**
     * Shows or hides the toolbar customview
     * @param fragment Fragment
     * @param show Whether to show or not
     */
    public static void showHideActionBarCustomView(Fragment fragment, boolean show)
    {
        if (fragment.getActivity() instanceof LaMusicaBaseActivity)
        {
            ((LaMusicaBaseActivity) fragment.getActivity()).showHideActionBarCustomView(show);
        }
    }

    /**
     * Set the action bar title
     * @param fragment Fragment instance
     * @param resId Resource id of the new title
     */
    public static void setActionBarTitle(Fragment fragment, @StringRes int resId)
    {
        // Resolves the string and delegates to the String overload, which also disables the custom
        // view.
        if (fragment.getActivity() instanceof LaMusicaBaseActivity)
        {
            setActionBarTitle(fragment, fragment.getString(resId));
        }
    }

    /**
     * Cross fade the activity's toolbar and the given view
     * @param fragment A fragment instance
     * @param fadedInView The view faded against the toolbar
     * @param canFadeOutTitle Whether to fade the toolbar in and the view out (true) or the opposite
     */
    public static void swapFadeToolbarViews(Fragment fragment, View fadedInView,
                                            boolean canFadeOutTitle)
    {
        if (fragment.getActivity() instanceof LaMusicaBaseActivity)
        {
            ((LaMusicaBaseActivity) fragment.getActivity()).getToolbar().animate().
                    setDuration(1000).alpha(canFadeOutTitle ? 1.0f : 0.0f).start();
            fadedInView.animate().
                    setDuration(1000).alpha(!canFadeOutTitle ? 1.0f : 0.0f).start();
        }
    }

    /**
     * Fade the activity's toolbar in or out
     * @param activity LaMusicaBaseActivity instance
     * @param waitForAnimate Whether to fade the toolbar in (true) or out (false)
     */
    public static void fadeInOutToolbar(LaMusicaBaseActivity activity, boolean waitForAnimate)
    {
        if (activity != null && activity.getToolbar() != null)
        {
            activity.getToolbar().animate().setDuration(1000).
                    alpha(waitForAnimate ? 1.0f : 0.0f).start();
        }
    }

    /**
     * Sets the action bar title and disables the action bar custom view
     * @param fragment Fragment
     * @param title String for title
     */
    public static void setActionBarTitle(Fragment fragment, String title)
    {
        if (fragment.getActivity() instanceof LaMusicaBaseActivity)
        {
            ActionBar actionBar =
                    ((LaMusicaBaseActivity) fragment.getActivity()).getSupportActionBar();
            if (actionBar != null)
            {
                TextView textViewTitle =
                        ((LaMusicaBaseActivity) fragment.getActivity()).getActionBarTitle();
                if (textViewTitle != null)
                {
                    textViewTitle.setText(title);
                }

                // Showing a title turns off the action bar custom view.
                actionBar.setDisplayShowCustomEnabled(false);
            }
        }
    }
}
