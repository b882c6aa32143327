package com.raltalin.lamusica.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout that shows one sheet view at a time over its content, along its bottom edge.
 */
public class BottomSheetLayout extends FrameLayout
{
    private View sheetView;

    public BottomSheetLayout(Context context)
    {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Shows the sheet, in place of the one showing.
     */
    public void showWithSheetView(View sheetView)
    {
        // Removing the old sheet first keeps at most one sheet in the layout, and lets the same
        // view be shown again without a parent conflict.
        dismissSheet();
        this.sheetView = sheetView;
        addView(sheetView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void dismissSheet()
    {
        // With no sheet showing, this does nothing.
        if (sheetView != null) {
            removeView(sheetView);
            sheetView = null;
        }
    }
}
