package com.raltalin.lamusica.util;

import android.app.Activity;
import android.graphics.Point;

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
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getScreenWidth(Point size)
    {
        return size.x;
    }
}
