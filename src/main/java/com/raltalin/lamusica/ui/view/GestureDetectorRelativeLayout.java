package com.raltalin.lamusica.ui.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A Relative layout that detects:
 * <ul>
 * <li>Single Taps</li>
 * <li>Double Taps</li>
 * <li>Long Press</li>
 * <li>Left swipe</li>
 * </ul>
 */
public class GestureDetectorRelativeLayout extends RelativeLayout
        implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    public static final String TAG = GestureDetectorRelativeLayout.class.getSimpleName();

    /**
     * The detector receives every touch and calls back the gesture methods below.
     */
    private GestureDetectorCompat mDetector;
    private GestureListener mListener;
    /**
     * A no-op listener so callbacks never hit null before addGestureListener is called.
     */
    private GestureListener mDummyListener = new GestureListener() {
        @Override
        public void onLeftSwipeListener() {
        }

        @Override
        public void onLongPressListener() {

        }

        @Override
        public void onClickListener() {

        }

        @Override
        public void onDoubleClickListener() {

        }
    };

    /**
     * Instantiates a new Gesture detector relative layout.
     *
     * @param context the context
     */
    public GestureDetectorRelativeLayout(Context context) {
        super(context);
        setupGestureDetector(context);
    }

    /**
     * Instantiates a new Gesture detector relative layout.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public GestureDetectorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupGestureDetector(context);
    }

    /**
     * Instantiates a new Gesture detector relative layout.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public GestureDetectorRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupGestureDetector(context);
    }

    // setups gesture detector
    private void setupGestureDetector(Context context) {
        // Instantiate the gesture detector with layout as listener
        mDetector = new GestureDetectorCompat(context, this);
        // Without this the double-tap and confirmed single-tap callbacks are never called.
        mDetector.setOnDoubleTapListener(this);

        // init gesture listener
        mListener = mDummyListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Always returns true so the layout gets the whole touch sequence the detector needs.
        mDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Returning false from onDown does not stop this layout getting later events, since
        // onTouchEvent always consumes them.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Any fling ending left of its start counts as a left swipe, whatever its speed or vertical
     * movement.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The returned value is true only for a left swipe; other directions are not handled.
        boolean leftSwipe;
        if (e1.getX() < e2.getX()) {

        }
        if (e1.getX() > e2.getX()) {
            Log.d(TAG, "onLeftSwipeListener");

            // notify listener
            mListener.onLeftSwipeListener();

            leftSwipe = true;
        } else {
            if (e1.getY() < e2.getY()) {

            }
            if (e1.getY() > e2.getY()) {

            }

            leftSwipe = false;
        }

        return leftSwipe;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        Log.d(TAG, "onLongPressListener");

        // notify listener
        mListener.onLongPressListener();
    }

    /**
     * Fired only once a double tap is ruled out, so taps and double taps do not both fire.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        Log.d(TAG, "onClickListener");

        // notify listener
        mListener.onClickListener();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        Log.d(TAG, "onDoubleClickListener");

        // notify listener
        mListener.onDoubleClickListener();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Add gesture listener.
     *
     * @param listener the listener
     */
    public void addGestureListener(GestureListener listener) {
        // Replaces any earlier listener; only one receives the gestures.
        mListener = listener;
    }

    /**
     * Listener for the detected gestures.
     */
    public interface GestureListener {
        /**
         * On left swipe listener.
         */
        void onLeftSwipeListener();

        /**
         * On long press listener.
         */
        void onLongPressListener();

        /**
         * On click listener.
         */
        void onClickListener();

        /**
         * On double click listener.
         */
        void onDoubleClickListener();
    }
}
