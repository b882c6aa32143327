/*
 * Asks the user, through a chain of AlertDialogs, whether they enjoy the app, then sends them
 * either to the store page to rate it or to an email chooser for feedback. with(context).show()
 * builds the dialogs only when shouldShowDialog passes on flags read from PreferencesUtil. The
 * first dialog's two buttons each open a second dialog; agreeing there, or choosing "no thanks",
 * sets the app_rated flag, and once it is set shouldShowDialog returns false. Dismissing a dialog
 * without pressing a button leaves the flag unset, so the prompt can return.
 */
package com.raltalin.lamusica.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.util.PreferencesUtil;

public class RateAppDialog {
    /**
     * Version reported in the feedback email when the package lookup fails.
     */
    private static final String DEFAULT_VERSION = "0";
    /**
     * Computed once when the class loads: OS release and device model, placed first in the
     * feedback body.
     */
    private static final String CURRENT_DEVICE = Build.VERSION.RELEASE + " "
            + Build.MODEL;

    /**
     * AlertDialog needs a context that can show windows, normally an activity.
     */
    private Context mContext;

    /**
     * Package-private; other code creates instances through with.
     */
    RateAppDialog(Context context) {
        mContext = context;
    }

    public static RateAppDialog with(Context context) {
        return new RateAppDialog(context);
    }

    public void show() {
        if (shouldShowDialog()) {
            // Shared by the "no thanks" buttons of both follow-up dialogs, so declining also stops
            // future prompts.
            final OnClickListener mDialogClickListener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PreferencesUtil.setBooleanPreference("app_rated", true);
                }
            };

            AlertDialog.Builder rateDialog = new AlertDialog.Builder(mContext, R.style.DialogBlueButtons)
                    .setTitle(R.string.rate_app_enjoy)
                    .setPositiveButton(R.string.rate_app_yes,
                            new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Positive path: asks for a store rating.
                                    new AlertDialog.Builder(mContext, R.style.DialogBlueButtons)
                                            .setTitle(R.string.rate_app_good_to_hear)
                                            .setMessage(R.string.rate_app_mind_rating_us)
                                            .setPositiveButton(R.string.rate_app_sure, new OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Marked as rated before the store is opened, so the
                                                    // flag is set whether or not the launch succeeds.
                                                    PreferencesUtil.setBooleanPreference("app_rated", true);
                                                    try {
                                                        // Opens the store app by its URI scheme; when no
                                                        // activity handles that, the web store page is
                                                        // opened instead.
                                                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
                                                    } catch (ActivityNotFoundException activityNotFoundException) {
                                                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
                                                    }
                                                }
                                            })
                                            .setNegativeButton(R.string.rate_app_no_thanks, mDialogClickListener)
                                            .show();

                                }
                            })
                    .setNegativeButton(R.string.rate_app_could_be_better,
                            new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Negative path: offers to send feedback by email.
                                    new AlertDialog.Builder(mContext, R.style.DialogBlueButtons)
                                            .setTitle(R.string.rate_app_sorry_to_hear)
                                            .setMessage(R.string.rate_app_feedback)
                                            .setPositiveButton(R.string.rate_app_sure, new OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Set first, so the flag stays set even when no
                                                    // email client exists.
                                                    PreferencesUtil.setBooleanPreference("app_rated", true);
                                                    String defaultVersion;
                                                    try {
                                                        // For example, versionName "1.2" and versionCode 7
                                                        // give "1.2.7".
                                                        defaultVersion = getAppVersion();
                                                    } catch (PackageManager.NameNotFoundException e) {
                                                        defaultVersion = DEFAULT_VERSION;
                                                    }
                                                    // Passed as the varargs array of String.format, so
                                                    // device fills the first placeholder of
                                                    // feedback_us_body and version the second.
                                                    String[] bodyValues = {CURRENT_DEVICE, defaultVersion};

                                                    Intent intentEmail = new Intent(android.content.Intent.ACTION_SEND);
                                                    // The message/rfc822 type narrows the chooser to
                                                    // apps that handle email.
                                                    intentEmail.setType("message/rfc822");
                                                    intentEmail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mContext.getString(R.string.support_email_address)});
                                                    intentEmail.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getString(R.string.support_email_subject));
                                                    intentEmail.putExtra(android.content.Intent.EXTRA_TEXT, String.format(mContext.getResources().getString(R.string.feedback_us_body), bodyValues));
                                                    try {
                                                        // Without any matching activity the chooser launch
                                                        // throws, and the toast below is shown instead.
                                                        mContext.startActivity(Intent.createChooser(intentEmail, "Send mail..."));
                                                    } catch (android.content.ActivityNotFoundException ex) {
                                                        Toast.makeText(mContext, mContext.getString(R.string.advertise_us_no_email_client_installed), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            })
                                            .setNegativeButton(R.string.rate_app_no_thanks, mDialogClickListener)
                                            .show();
                                }
                            });
            rateDialog.show();
        }
    }

    /**
     * Example: app_rated false, player_completed_time false and a count of 4 gives false; a count
     * of 5 gives true; app_rated true always gives false.
     */
    private boolean shouldShowDialog() {
        // Show only if the app isn't rated yet and playback has completed or enough tracks were played
        return !PreferencesUtil.getBooleanPreference("app_rated", false) &&
                (PreferencesUtil.getBooleanPreference("player_completed_time", false)
                        || PreferencesUtil.getIntPreference("track_five_played_rate_app", 0) >= 5);
    }

    private String getAppVersion() throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException if the package lookup fails; the feedback handler catches
        // it and uses DEFAULT_VERSION.
        PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        return pInfo.versionName + "." + pInfo.versionCode;
    }
}
