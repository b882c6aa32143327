package com.raltalin.lamusica.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.raltalin.lamusica.network.UserHelper;
import com.raltalin.lamusica.ui.activity.LaMusicaBaseActivity;

/**
 * Sizes of the window the app is shown in.
 */
public class WindowUtil
{
    /**
     * The activity's window size in pixels, x the width and y the height.
     */
    public static Point getScreenSize(Activity activity)
    {
        Point size = new Point();
        // getSize fills the Point in place.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getScreenWidth(Point size)
    {
        return size.x;
    }

    /**
     * The height that full-screen content covers: the window's, with the status bar that the
     * translucent status bar lets it draw under.
     */
    public static int getScreenHeight(Point size, Resources resources)
    {
        // Example: a height of 1794 and a 63 px status bar give 1857.
        return size.y + getStatusBarHeight(resources);
    }

    public static int getStatusBarHeight(Resources resources)
    {
        // Looked up by name in the framework's resources. When the device has none, the answer is
        // 0 and any padding stays unchanged.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * With no user signed in (no stored user id), tells so in a snackbar on view, and answers
     * true: the action that needs a user must not go on.
     */
    public static boolean shouldShowLoginSnackBar(AppCompatActivity activity, View view, @StringRes int message)
    {
        // Read on every call. Without an activity or view no snackbar is shown, but the answer is
        // the same.
        boolean notLoggedIn = !UserHelper.isLoggedIn();
        if (notLoggedIn && activity != null && view != null)
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        return notLoggedIn;
    }

    public static boolean shouldShowLoginSnackBar(Fragment fragment, View view, @StringRes int message)
    {
        // The cast throws if the host activity is not an AppCompatActivity. A detached fragment
        // passes null and gets no snackbar.
        return shouldShowLoginSnackBar((AppCompatActivity) fragment.getActivity(), view, message);
    }

    public static int getNavigationBarHeight(Activity activity)
    {
        Resources resources = activity.getResources();
        // Same lookup as the status bar: 0 when the framework has no such dimen.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Pads the view's bottom by the navigation bar, which the translucent navigation bar lets
     * content draw under.
     */
    public static void addNavBarPadding(Activity activity, View view)
    {
        if (activity == null || view == null)
            return;
        // Adds to the current padding, so calling this twice pads twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                view.getPaddingBottom() + getNavigationBarHeight(activity));
    }

    /**
     * Pads the view's top by the status bar, which the translucent status bar lets content draw
     * under.
     */
    public static void addStatusBarPadding(Resources resources, View view)
    {
        if (view == null)
            return;
        // Adds to the current padding, so calling this twice pads twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(resources),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Lets the system hand the view the window insets under the translucent status bar.
     */
    public static void setInsetsForTranslucentStatusBar(Resources resources, View view)
    {
        if (view != null)
            view.setFitsSystemWindows(true);
    }

    private final Activity mActivity;

    private WindowUtil(Activity activity)
    {
        mActivity = activity;
    }

    /**
     * The only way to build one; it holds the activity for the instance methods.
     */
    public static WindowUtil with(Activity activity)
    {
        return new WindowUtil(activity);
    }

    /**
     * Lets the content draw under translucent status and navigation bars.
     */
    public void enableTranslucentNavStatusBar()
    {
        // Both flags are only added here; nothing in this class clears them.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    public static void showToast(Context context, String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Fragment fragment, String message)
    {
        showToast(fragment.getActivity(), message);
    }

    /**
     * Shows or dismisses the loading dialog of the fragment's activity.
     */
    public static void showHideLoadingDialog(Fragment fragment, boolean show)
    {
        // instanceof is also false for a null activity, so a detached fragment does nothing.
        if (fragment.getActivity() instanceof LaMusicaBaseActivity)
            ((LaMusicaBaseActivity) fragment.getActivity()).showProgressDialog(show);
    }
}
