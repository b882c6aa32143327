package com.raltalin.lamusica.util;

import android.content.Context;

public class ViewUtils
{
    /**
     * Density-independent pixels to pixels, rounded: 16 dp at density 2.0 gives 32 px.
     */
    public static int convertDip2Pixels(Context context, int dip)
    {
        // Rounds to the nearest pixel: 1 dp at density 1.5 gives 2 px.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
