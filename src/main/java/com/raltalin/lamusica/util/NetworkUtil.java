/*
 * Checks connectivity in two stages and either reports success or offers a retry dialog. First the
 * platform's active network is checked on the calling thread. If that passes, a host-name lookup
 * runs on a new thread and its result is posted back through a Handler to the starting thread.
 * Success calls the stored Callback's done(); failure shows one shared dialog whose positive
 * button reruns the whole check with the same callback.
 */
package com.raltalin.lamusica.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.raltalin.lamusica.ui.fragment.dialog.NetworkDialogFragment;

import java.net.InetAddress;

public class NetworkUtil {

    private Context mContext;
    /**
     * One dialog per NetworkUtil instance; the isAdded guard keeps it from being shown twice at
     * once.
     */
    private final NetworkDialogFragment mDialog = NetworkDialogFragment.newInstance();

    /**
     * Kept in a field so a retry from the dialog reaches the same listener.
     */
    private Callback mNetListener;

    NetworkUtil(Activity activity) {
        mContext = activity;
    }

    public static NetworkUtil with(Activity activity) {
        NetworkUtil networkUtil = new NetworkUtil(activity);
        return networkUtil;
    }

    public static NetworkUtil with(Fragment fragment) {
        // A fragment with no activity gives a null context, and every check then does nothing.
        return with(fragment.getActivity() != null ? fragment.getActivity() : null);
    }

    /**
     * Each call stores a new listener and builds a new NetCheck, which also points the dialog's
     * button at that NetCheck.
     */
    public void checkNetConnection(@NonNull Callback listener) {
        mNetListener = listener;
        new NetCheck().checkNetConnection();
    }

    /**
     * to check internet connection
     */
    class NetCheck {

        public NetCheck() {
            mDialog.setListener(new NetworkDialogFragment.Callback() {
                @Override
                public void onPositiveButtonClick() {
                    checkNetConnection();
                }
            });
        }

        private void showDialog() {

            // Only an AppCompatActivity can show the dialog. With any other context, failure shows
            // nothing and done() is never called.
            if (mContext != null && mContext instanceof AppCompatActivity) {
                if (!mDialog.isAdded()) {
                    try {
                        // show throws IllegalStateException after the activity state is saved; the
                        // dialog is then skipped.
                        mDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "NetworkDialog");
                    } catch (IllegalStateException ignore) {
                    }
                }
            }
        }

        public void checkNetConnection() {
            if (mContext != null) {
                if (isConnected()) {
                    // Created on the calling thread and bound to its Looper, so the check must
                    // start on a thread that has one, such as the main thread.
                    final Handler handler = new Handler();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean available;
                            try {
                                // A successful lookup counts as available; any exception, such as
                                // an unknown host, counts as unavailable.
                                available = !InetAddress.getByName("google.com").equals("");
                            } catch (Exception e) {
                                available = false;
                            }
                            final boolean finalAvailable = available;
                            // Posting moves the callback or dialog back onto the thread that
                            // started the check.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalAvailable && mContext != null) {
                                        mNetListener.done();
                                    } else if (mContext != null) {
                                        showDialog();
                                    }
                                }
                            });
                        }
                    }).start();

                } else {
                    // With no active network the dialog appears right away, without a lookup.
                    showDialog();
                }
            }
        }

        private boolean isConnected() {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network, which is treated
            // as disconnected.
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        }
    }

    /**
     * Same first-stage test as NetCheck, but synchronous, with no lookup and no dialog.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface Callback {
        /**
         * Called only on success; failure is reported through the dialog instead.
         */
        void done();
    }
}
