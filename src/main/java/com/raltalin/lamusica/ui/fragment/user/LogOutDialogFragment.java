/*
 * Builds a log-out confirmation dialog and shows it as soon as it is constructed, then reports a
 * completed log out to the caller. Confirming registers a local broadcast receiver for
 * LoginService's broadcast action and starts LoginService.logOut. On the first broadcast, the
 * receiver removes itself, calls the LogOutListener and refreshes the options menu of an
 * AppCompatActivity. The given activity is kept for strings, the broadcast manager and the menu
 * refresh.
 */
package com.raltalin.lamusica.ui.fragment.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.service.LoginService;

public class LogOutDialogFragment extends AlertDialog {


    private Activity mActivity;
    private LogOutListener mLogOutListener;

    public interface LogOutListener {
        void onLogout();
    }

    public LogOutDialogFragment(Activity activity, LogOutListener listener) {
        super(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        mActivity=activity;
        mLogOutListener=listener;
        // init shows the dialog, so it runs last, after the activity and listener are stored. The
        // receiver field is already set at this point because field initializers run before the
        // rest of the constructor body.
        init();
    }

    /**
     * Sets up the message and buttons of the dialog and shows it
     */
    private void init() {
        this.setMessage(getActivity().getString(R.string.login_dialog_prompt_log_out));

        // Set the positive and negative buttons; confirming starts the log out.
        this.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.dialog_cancel),
                (DialogInterface.OnClickListener) null);
        this.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.login_dialog_confirm_log_out),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // -1 is the value of DialogInterface.BUTTON_POSITIVE.
                        if (which == -1) {
                            // The receiver is registered before the log out starts, so the
                            // broadcast that reports the result cannot arrive with no receiver in
                            // place.
                            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver,
                                    new IntentFilter(LoginService.BROADCAST_ACTION));
                            LoginService.logOut(getActivity());
                        }
                    }
                });
        this.show();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first makes the receiver fire only once, so a later broadcast with the
            // same action does not call the listener again.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
            mLogOutListener.onLogout();
            if (getActivity() instanceof AppCompatActivity) {
                ((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();
            }
        }
    };

    private Activity getActivity() {
        return mActivity;
    }
}
