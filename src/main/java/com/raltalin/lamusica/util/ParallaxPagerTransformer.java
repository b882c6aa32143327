package com.raltalin.lamusica.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Moves one view of each page (by id) at half the page's speed, so it slides behind the page.
 */
public class ParallaxPagerTransformer implements ViewPager.PageTransformer {

    private static final float SPEED = 0.5f;
    private final int mId;

    public ParallaxPagerTransformer(int id) {
        mId = id;
    }

    @Override
    public void transformPage(View page, float position) {
        View parallaxView = page.findViewById(mId);
        // Only pages partly on screen are moved. At position 0.5 the view shifts left by a quarter
        // of the page width. Pages outside this range keep their last translation.
        if (parallaxView != null && position > -1 && position < 1)
            parallaxView.setTranslationX(-position * page.getWidth() * SPEED);
    }
}
