/*
 * Tracks a two-hour playing budget with a one-shot alarm. startAlarm schedules the alarm for the
 * unused part of the budget, and cancelAlarm adds the time elapsed since that start to the saved
 * total. When the alarm fires, onReceive marks the budget as used up and starts PlayerService with
 * code 18. The running flag and start time are held in the instance, so start and cancel calls
 * must go to the same object.
 */
package com.raltalin.lamusica.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltalin.lamusica.util.PreferencesUtil;

import java.util.Calendar;

public class AppRatingAlarmReceiver extends BroadcastReceiver {

    /**
     * Two hours in milliseconds, 7200000.
     */
    private static final int MAX_PLAYING_TIME = 2 * 60 * 60 * 1000;

    private boolean mIsRunning = false;

    private long mAlarmStartTime;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Once this flag is set, startAlarm and cancelAlarm both skip all their work.
        PreferencesUtil.setBooleanPreference("player_completed_time", true);
        context.startService(PlayerService.getServiceIntent(context, 18));
    }

    //Start the alarm
    public void startAlarm(final Context context) {
        if (!PreferencesUtil.getBooleanPreference("player_completed_time", false)
                && !mIsRunning) {
            AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent myIntent = new Intent(context, AppRatingAlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);

            mIsRunning = true;
            mAlarmStartTime = System.currentTimeMillis();

            // The remaining time is the budget minus the saved elapsed time; for example, a saved
            // 1800000 ms (30 min) leaves 5400000 ms (90 min) until the alarm.
            int totalPlayedTime = MAX_PLAYING_TIME - PreferencesUtil.getIntPreference("app_rating_time", 0);
            PreferencesUtil.setIntPreference("app_rating_time", MAX_PLAYING_TIME - totalPlayedTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis() + totalPlayedTime);

            manager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    //cancel the alarm if it is running.
    public void cancelAlarm(final Context context) {
        if (!PreferencesUtil.getBooleanPreference("player_completed_time", false)) {
            // The elapsed time since a running alarm was started is added to the saved time, and
            // the next startAlarm subtracts it from the budget.
            if (mIsRunning) {
                PreferencesUtil.setIntPreference("app_rating_time", PreferencesUtil.getIntPreference("app_rating_time", 0)
                        + (int)(System.currentTimeMillis() - mAlarmStartTime));
            }
            mIsRunning = false;

            Intent intent = new Intent(context, AppRatingAlarmReceiver.class);
            // Built with the same target class and request code as in startAlarm, so cancel
            // matches the pending alarm.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(sender);
        }
    }
}
