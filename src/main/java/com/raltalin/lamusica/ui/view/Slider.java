/*
 * Installs its own SeekBar listener in the constructor and forwards each user-made progress
 * change, including every step of a drag, to one OnValueChangedListener.
 */
package com.raltalin.lamusica.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar that reports the values the user picks to one OnValueChangedListener.
 */
public class Slider extends SeekBar {

    private OnValueChangedListener mListener;

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setting another seek bar listener from outside replaces this one and stops
        // onValueChanged.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mListener != null) {
                    mListener.onValueChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Goes through setProgress, which reports fromUser as false, so setting the value from code
     * never calls the listener back.
     */
    public void setValue(int value) {
        setProgress(value);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mListener = listener;
    }

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }
}
