package com.raltalin.lamusica.util;

import android.app.Activity;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalin.lamusica.R;

/**
 * Builder for a toast with a custom layout. Call layout() first, because text(), color() and
 * show() do nothing while no layout is set.
 */
public class ToastUtil
{
    private Activity mActivity;
    private View mLayout;

    /**
     * Create a ToastUtil instance from an activity
     * @param activity Activity
     * @return ToastUtil instance
     */
    public static ToastUtil with(Activity activity)
    {
        return new ToastUtil(activity);
    }

    /**
     * Creates a new ToastUtil instance
     * @param activity Activity
     */
    ToastUtil(Activity activity)
    {
        mActivity = activity;
    }

    public ToastUtil layout(@LayoutRes int layout)
    {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // The layout is inflated against R.id.toast_layout_root as parent, without being attached
        // to it, and the activity must contain a view with that id.
        mLayout = inflater.inflate(layout,
                (ViewGroup) mActivity.findViewById(R.id.toast_layout_root), false);
        return this;
    }

    /**
     * The layout must contain a TextView with id R.id.text.
     */
    public ToastUtil text(@StringRes int text)
    {
        if (mLayout != null)
            ((TextView) mLayout.findViewById(R.id.text)).setText(text);
        return this;
    }

    /**
     * Tints the background of the R.id.text view, not the whole layout.
     */
    public ToastUtil color(@ColorRes int color)
    {
        if (mLayout != null)
            mLayout.findViewById(R.id.text).
                    setBackgroundColor(mActivity.getResources().getColor(color));
        return this;
    }

    public void show(int duration)
    {
        if (mLayout != null)
        {
            Toast toast = new Toast(mActivity);
            toast.setDuration(duration);
            toast.setView(mLayout);
            toast.show();
        }
    }
}
