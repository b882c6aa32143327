package com.raltalin.lamusica.util.bottomsheet;

import android.view.View;

import com.raltalin.lamusica.ui.view.BottomSheetLayout;

/**
 * Changes a bottom sheet's view as the sheet moves, and says how much the content behind it dims.
 */
public interface ViewTransformer {

    /**
     * Called as the sheet moves with its current, maximum and peeked translations. The return is
     * the alpha of the dim behind the sheet.
     */
    float getDimAlpha(float translation, float maxTranslation, float peekedTranslation,
                      BottomSheetLayout bottomSheetLayout, View tracking);
}
