/*
 * Passes every touch event to a GestureDetectorCompat, whose listener turns taps and upward flings
 * into calls on the one GestureListener set through addGestureListener. A later call replaces that
 * listener; with none set, gestures are still consumed but nobody is told.
 */
package com.raltalin.lamusica.ui.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame layout over the video player that tells its listener of single taps and upward swipes.
 */
public class GestureDetectorFrameLayout extends FrameLayout {

    private final GestureDetectorCompat mDetector;
    private GestureListener mListener;

    public GestureDetectorFrameLayout(Context context) {
        this(context, null);
    }

    public GestureDetectorFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mListener != null) {
                    mListener.onSingleTapUp();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the detector missed the down event. Y grows downward, so a
                // fling from y=800 to y=300 counts as upward. Any upward end point qualifies, even
                // in a mostly sideways fling.
                if (e1 != null && e2.getY() < e1.getY() && mListener != null) {
                    mListener.onSwipeUpListener();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDetector.onTouchEvent(event);
        // Returns true for every event so this layout keeps receiving the whole gesture, up to the
        // final up event, whatever the detector reports.
        return true;
    }

    public void addGestureListener(GestureListener listener) {
        mListener = listener;
    }

    public interface GestureListener {
        void onSingleTapUp();

        void onSwipeUpListener();
    }
}
