/*
 * Gives bottom-sheet transformers a default dim alpha that scales linearly with how far the sheet
 * is translated.
 */
package com.raltalin.lamusica.util.bottomsheet;

import android.view.View;

import com.raltalin.lamusica.ui.view.BottomSheetLayout;

public abstract class BaseViewTransformer implements ViewTransformer {

    public static final float MAX_DIM_ALPHA = 0.7f;

    @Override
    public float getDimAlpha(final float translation, final float maxTranslation, final float peekedTranslation, final BottomSheetLayout bottomSheetLayout, final View tracking) {
        // Reaches MAX_DIM_ALPHA at full translation; for example, translation 50 of 100 gives 0.5
        // × 0.7 = 0.35.
        return translation / maxTranslation * MAX_DIM_ALPHA;
    }
}
