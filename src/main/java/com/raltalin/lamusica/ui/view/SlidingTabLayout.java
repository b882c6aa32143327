/*
 * The tabs live in TabStrip, a LinearLayout that is the scroll view's only child. setViewPager
 * builds one tab per adapter page and hooks the pager's scroll callbacks to the strip, whose
 * onDraw paints the dividers and the indicator from the stored position and offset. The custom tab
 * layout and even distribution are read only while tabs are built, so they must be set before
 * setViewPager.
 */
package com.raltalin.lamusica.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs, one per page of a ViewPager: a tab shows the page's title, a tap selects its
 * page, and a bar under the selected tab follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least the scroll view's width, which lets evenly
        // weighted tabs share that width.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Only the first color is used, so the call needs at least one; the strip redraws at once.
        mTabStrip.mIndicatorPaint.setColor(colors[0]);
        mTabStrip.invalidate();
    }

    public void setDividerColors(int... colors) {
        mTabStrip.mDividerPaint.setColor(colors[0]);
        mTabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        // The old tabs were removed above, so a null pager leaves the strip empty.
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mTabStrip.onPageScrolled(position, positionOffset);
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        // The pager needs its adapter before this call; the page count and titles are read once
        // here and not refreshed later.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            TextView title;
            if (mTabViewLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                title = (TextView) tab.findViewById(mTabViewTextViewId);
            } else {
                title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                tab = title;
            }
            title.setText(adapter.getPageTitle(i));
            if (mDistributeEvenly) {
                // Width 0 with weight 1 splits the strip's width equally; for example, three tabs
                // in 900 px get 300 px each.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                tab.setLayoutParams(lp);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab);
        }
        // Places the indicator under the current page right away, before any scroll callback
        // arrives.
        mTabStrip.onPageScrolled(viewPager.getCurrentItem(), 0);
    }

    private static class TabStrip extends LinearLayout {
        final Paint mIndicatorPaint = new Paint();
        final Paint mDividerPaint = new Paint();
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default; without this the dividers and the indicator
            // would not appear.
            setWillNotDraw(false);
            mIndicatorPaint.setColor(0xFF33B5E5);
            mDividerPaint.setColor(0x20000000);
        }

        void onPageScrolled(int position, float offset) {
            mSelectedPosition = position;
            mSelectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            float density = getResources().getDisplayMetrics().density;
            // Each tab but the last gets a divider at its right edge, one dp wide and covering the
            // middle half of the height, so a 48 px strip draws it from 12 to 36.
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                canvas.drawRect(child.getRight(), height / 4f, child.getRight() + density, height * 3 / 4f, mDividerPaint);
            }
            if (mSelectedPosition < getChildCount()) {
                View selected = getChildAt(mSelectedPosition);
                float left = selected.getLeft();
                float right = selected.getRight();
                // While the pager scrolls toward the next page, the bar slides between the two
                // tabs. With the selected tab at 0..200, the next at 200..400 and offset 0.25, it
                // spans 50..250.
                if (mSelectionOffset > 0 && mSelectedPosition < getChildCount() - 1) {
                    View next = getChildAt(mSelectedPosition + 1);
                    left += mSelectionOffset * (next.getLeft() - left);
                    right += mSelectionOffset * (next.getRight() - right);
                }
                canvas.drawRect(left, height - 3 * density, right, height, mIndicatorPaint);
            }
        }
    }
}
