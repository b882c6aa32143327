/*
 * Sends one track-listen report to the server on the IntentService worker thread. The static
 * starter packs the track id, total time and user reason into intent extras. onHandleIntent reads
 * them back, adds the stored user id and posts a one-element list of reports through the
 * application's API client, logging the response or any Retrofit error.
 */
package com.raltalin.lamusica.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.raltalin.lamusica.LaMusicaApplication;
import com.raltalin.lamusica.api.LaMusicaApi;
import com.raltalin.lamusica.model.BraraTraReport;
import com.raltalin.lamusica.model.BraraTraReportResponse;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class BraraTraReportingService extends IntentService {

    public static final String TAG = BraraTraReportingService.class.getSimpleName();

    private static final String EXTRA_TRACK_ID = "extra_track_id";
    private static final String EXTRA_TOTAL_TIME = "extra_total_time";
    private static final String EXTRA_USER_REASON = "extra_user_reason";

    /**
     * Builds the intent whose extras onHandleIntent reads back under the same three keys.
     */
    public static void StartBraraTraReportService(Context context, String trackId, int totalTime, String userReason) {

        // as intentservice will finish itself when done executing stuff
        // start a new one
        Intent intent = new Intent(context, BraraTraReportingService.class);
        intent.putExtra(EXTRA_TRACK_ID, trackId);
        intent.putExtra(EXTRA_TOTAL_TIME, totalTime);
        intent.putExtra(EXTRA_USER_REASON, userReason);
        context.startService(intent);
    }

    public BraraTraReportingService() {
        // The name given to super names the worker thread that runs onHandleIntent.
        super("BraraTraReporting");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            String trackId = intent.getStringExtra(EXTRA_TRACK_ID);
            // A missing total time becomes 0.
            int totalTime = intent.getIntExtra(EXTRA_TOTAL_TIME, 0);
            String userReason = intent.getStringExtra(EXTRA_USER_REASON);


            SharedPreferences prefs = LaMusicaApplication.get().getApplicationContext()
                    .getSharedPreferences("user_account", MODE_PRIVATE);
            // Reads the user id as a string from the "user_account" preferences; it is null when
            // no account has been stored.
            String rc_user_id = prefs.getString("user_id", null);
            int userId = 0;

            try {
                // Integer.valueOf throws NumberFormatException for both null and non-numeric text,
                // so in those cases the report is sent with userId 0.
                userId = Integer.valueOf(rc_user_id);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The API takes a list, so the single report is wrapped in a one-element list.
            ArrayList<BraraTraReport> braraTraReports = new ArrayList<BraraTraReport>();
            braraTraReports.add(new BraraTraReport(trackId, totalTime, userReason, userId));



            try {
                LaMusicaApi api = ((LaMusicaApplication) getApplication()).getLaMusicaApi();
                // With no API client the report is dropped without logging.
                if (api != null) {
                    BraraTraReportResponse braraTraReportResponse = api.postLogListen(braraTraReports);
                    Log.i(TAG, braraTraReportResponse.toString());
                }
            } catch (RetrofitError err) {
                Log.e(TAG, "Can't report track. Error: " + err.getMessage());
            }
        }
    }

    private void handleActionFoo(String param1, String param2) {

        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void handleActionBaz(String param1, String param2) {

        throw new UnsupportedOperationException("Not yet implemented");
    }
}
