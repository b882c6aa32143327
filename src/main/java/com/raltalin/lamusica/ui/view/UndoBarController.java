/*
 * UndoBar is a builder: the message, token and listener are set through chained calls. show then
 * creates a long Snackbar on the activity's content view and wires its action and dismissal to the
 * listener, which hears only onUndo and onHide from it.
 */
package com.raltalin.lamusica.ui.view;

import android.app.Activity;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.raltalin.lamusica.R;

/**
 * An undo bar at the bottom of the screen: a message with an undo button. The listener hears
 * onUndo when the button is tapped and onHide when the bar goes away without it.
 */
public class UndoBarController {

    public interface AdvancedUndoListener {
        void onUndo(@Nullable Parcelable token);

        void onHide(@Nullable Parcelable token);

        void onClear(@NonNull Parcelable[] token);
    }

    public static class UndoBar {
        private final Activity mActivity;
        private int mMessage;
        private Parcelable mToken;
        private AdvancedUndoListener mListener;
        private Snackbar mSnackbar;

        public UndoBar(Activity activity) {
            mActivity = activity;
        }

        public UndoBar message(@StringRes int message) {
            mMessage = message;
            return this;
        }

        public UndoBar token(Parcelable token) {
            mToken = token;
            return this;
        }

        public UndoBar listener(AdvancedUndoListener listener) {
            mListener = listener;
            return this;
        }

        public void show() {
            // Copied at show time, so builder calls made afterwards do not change what a showing
            // bar reports.
            final Parcelable token = mToken;
            final AdvancedUndoListener listener = mListener;
            mSnackbar = Snackbar.make(mActivity.findViewById(android.R.id.content), mMessage, Snackbar.LENGTH_LONG)
                    .setAction(R.string.undo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onUndo(token);
                            }
                        }
                    })
                    .addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            // Tapping undo also dismisses the bar, with DISMISS_EVENT_ACTION.
                            // Excluding that event means each bar reports either onUndo or onHide,
                            // never both; a timeout, a swipe or replacement by another snackbar
                            // counts as a hide.
                            if (event != DISMISS_EVENT_ACTION && listener != null) {
                                listener.onHide(token);
                            }
                        }
                    });
            mSnackbar.show();
        }

        public boolean isVisible() {
            // False before show is first called; after another show it reflects only the newest
            // bar.
            return mSnackbar != null && mSnackbar.isShown();
        }
    }
}
