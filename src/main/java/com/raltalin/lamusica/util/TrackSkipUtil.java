/*
 * Rate-limits track skips with two windows kept in track preferences: at most 24 skips per 1440
 * minutes overall, and at most 6 skips per 60 minutes for each playlist. Each window is a start
 * time plus a count, and a start time of 0 means no window is open. canSkipTrack checks both
 * limits and clears expired windows, while updateSkipCount records a skip by opening any window
 * that is not open and bumping both counts. The check methods never raise a count.
 */
package com.raltalin.lamusica.util;

import java.util.Date;

public class TrackSkipUtil
{
    // 1440 Minutes in a day
    private static final int SKIP_DAY_THRESHOLD = 1440;
    /**
     * Per-playlist window length in minutes, paired with SKIP_COUNT_HOUR_THRESHOLD.
     */
    private static final int SKIP_HOUR_THRESHOLD = 60;
    /**
     * Key prefixes: with a playlist id appended they key that playlist's count and start time, and
     * the bare prefixes key the global daily values.
     */
    private static final String SKIP_COUNT = "pref.skip_count_";
    private static final String SKIP_START_DATE = "pref.skip_start_date_";
    /**
     * Skip limits per day window and per playlist window; a check fails once the stored count
     * reaches them.
     */
    private static final int SKIP_COUNT_DAY_THRESHOLD = 24;
    private static final int SKIP_COUNT_HOUR_THRESHOLD = 6;

    private static String getSkipCountForPlaylist(String playlistID)
    {
        return SKIP_COUNT + playlistID;
    }

    private static String getSkipDateForPlaylist(String playlistID)
    {
        return SKIP_START_DATE + playlistID;
    }

    public static void updateSkipCount(String playlistID)
    {
        int skipCount =
                PreferencesUtil.getIntPreferenceTrack(getSkipCountForPlaylist(playlistID), 0);
        long skipStartDate =
                PreferencesUtil.getLongPreferenceTrack(getSkipDateForPlaylist(playlistID), 0);
        int skipCountGlobal = PreferencesUtil.getIntPreferenceTrack(SKIP_COUNT, 0);
        long skipStartDateGlobal =
                PreferencesUtil.getLongPreferenceTrack(SKIP_START_DATE, 0);

        // A window opens on its first recorded skip unless a check has already opened it; after a
        // reset the date is 0 again, so the next skip restarts the window at the current time.
        if (skipStartDate == 0)
        {
            PreferencesUtil.setLongPreferenceTrack(
                    getSkipDateForPlaylist(playlistID), new Date().getTime());
        }

        if (skipStartDateGlobal == 0)
        {
            PreferencesUtil.setLongPreferenceTrack(
                    SKIP_START_DATE, new Date().getTime());
        }

        // Bump by 1
        PreferencesUtil.setIntPreferenceTrack(getSkipCountForPlaylist(playlistID), ++skipCount);
        // The global count rises with every playlist's skips, so skips spread over many playlists
        // still count toward the daily limit.
        PreferencesUtil.setIntPreferenceTrack(SKIP_COUNT, ++skipCountGlobal);
    }

    /**
     * Put additional limits on the number of skips.
     * @param playlistID Id of the playlist the skip belongs to
     */
    public static boolean canSkipTrack(String playlistID)
    {
        // Short-circuit: when the daily limit is reached the playlist check does not run, so that
        // playlist's window is neither opened nor reset on this call.
        return canSkipPerDay() && canSkipPerPlaylist(playlistID);
    }

    public static boolean canSkipPerDay()
    {
        boolean canSkip = true;
        long globalSkipDate = PreferencesUtil.getLongPreferenceTrack(SKIP_START_DATE, 0);
        // With no open window the skip is allowed and the window starts now; the count is not
        // bumped here.
        if (globalSkipDate == 0)
        {
            PreferencesUtil.setLongPreferenceTrack(SKIP_START_DATE, new Date().getTime());
        }
        else
        {
            Date skipDate = new Date(globalSkipDate);
            Date nowDate = new Date();
            long minutesDifference = getElapsedTimeInMinutes(skipDate, nowDate);
            // Once the window started 1440 or more minutes ago, both values are cleared and the
            // skip is allowed without looking at the count.
            if (minutesDifference >= SKIP_DAY_THRESHOLD)
            {
                // Reset the data
                resetPerDayValues();
            }
            else
            {
                int globalSkipCount = PreferencesUtil.getIntPreferenceTrack(SKIP_COUNT, 0);
                // Example: 24 recorded skips inside the window give 24 >= 24, so further skips are
                // refused until the window expires.
                if (globalSkipCount >= SKIP_COUNT_DAY_THRESHOLD)
                {
                    canSkip = false;
                }
            }
        }

        return canSkip;
    }

    public static boolean canSkipPerPlaylist(String playlistID)
    {
        boolean canSkip = true;
        long skipDate = PreferencesUtil.getLongPreferenceTrack(getSkipDateForPlaylist(playlistID), 0);
        if (skipDate == 0)
        {
            PreferencesUtil.setLongPreferenceTrack(getSkipDateForPlaylist(playlistID), new Date().getTime());
        }
        else
        {
            Date skipDateTime = new Date(skipDate);
            Date nowTime = new Date();
            long minutesDifference = getElapsedTimeInMinutes(skipDateTime, nowTime);
            // Example: six skips between 10:00 and 10:40 block a seventh; at 11:00 the elapsed
            // time is 60 minutes, so the window is cleared and skipping is allowed again.
            if (minutesDifference >= SKIP_HOUR_THRESHOLD)
            {
                // Reset the data
                resetPerPlaylistValues(playlistID);
            }
            else
            {
                int skipCount = PreferencesUtil.getIntPreferenceTrack(getSkipCountForPlaylist(playlistID), 0);
                if (skipCount >= SKIP_COUNT_HOUR_THRESHOLD)
                {
                    canSkip = false;
                }
            }
        }

        return canSkip;
    }

    private static void resetPerDayValues()
    {
        PreferencesUtil.setLongPreferenceTrack(SKIP_START_DATE, 0);
        PreferencesUtil.setIntPreferenceTrack(SKIP_COUNT, 0);
    }

    private static void resetPerPlaylistValues(String playlistID)
    {
        PreferencesUtil.setLongPreferenceTrack(getSkipDateForPlaylist(playlistID), 0);
        PreferencesUtil.setIntPreferenceTrack(getSkipCountForPlaylist(playlistID), 0);
    }

    private static long getElapsedTimeInMinutes(Date fromTime, Date endTime)
    {
        long fromTimeMillis = fromTime.getTime();
        long endTimeMillis = endTime.getTime();
        long difference = endTimeMillis - fromTimeMillis;
        // Integer division truncates: 119,999 ms gives 1 minute, so a window expires only after
        // its full minute count has passed.
        return (difference / (1000 * 60));
    }
}
