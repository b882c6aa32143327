/*
 * Shows a retry prompt for network errors, with a positive button that reports back through an
 * optional callback and a negative button that only closes. The static show helper finds the
 * activity's support fragment manager and adds the dialog under a fixed tag, skipping if one is
 * already showing.
 */
package com.raltalin.lamusica.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.raltalin.lamusica.R;

public class NetworkDialogFragment extends DialogFragment {

    public static final String TAG = NetworkDialogFragment.class.getSimpleName();

    /**
     * Held only in a field, so it is lost on recreation, and the static show helper never sets
     * one.
     */
    private Callback mCallback;

    public interface Callback {
        void onPositiveButtonClick();
    }

    public static NetworkDialogFragment newInstance() {
        NetworkDialogFragment frag = new NetworkDialogFragment();
        return frag;
    }

    public static void show(Context context) {
        // Only an AppCompatActivity has the support fragment manager used here; any other context,
        // or null, shows nothing.
        if (context != null && context instanceof AppCompatActivity) {
            FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(TAG);

            // Looking up the tag first keeps repeated network failures from stacking several
            // identical dialogs.
            if (fragment == null) {
                try {
                    NetworkDialogFragment dialog = NetworkDialogFragment.newInstance();
                    dialog.show(fm, TAG);
                } catch (IllegalStateException e) {
                    Log.e(TAG, "Illegal State Exception. " + e.getMessage());
                }
            }
        }
    }

    public void setListener(Callback callback) {
        mCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.err_network_try_again)
                .setPositiveButton(R.string.dialog_try_again,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog closes before the callback runs, so a retry that
                                // fails again can show a new dialog under the same tag.
                                dialog.dismiss();
                                if (mCallback != null) {
                                    mCallback.onPositiveButtonClick();
                                }
                            }
                        }
                )
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }
}
