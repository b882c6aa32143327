/*
 * Static access to two private SharedPreferences files, one for general settings and one for track
 * data. init must run before any other method, because every getter and setter uses the static
 * fields it sets and would throw on null. Setters write with commit, which blocks until the change
 * is stored. clearPreferencesTrack and removeKey use apply, which updates memory at once and
 * writes later. The public constants are key names for callers. The track file's keys are a
 * separate namespace, so the same key in both files holds independent values.
 */
package com.raltalin.lamusica.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferencesUtil {
    /**
     * File names; changing them makes previously saved values unreachable.
     */
    private static final String PREFERENCES = "la_musica_preferences";
    private static final String PREFERENCES_TRACK = "la_musica_track_preferences";

    public static final String PREF_FIRST_RUN = "first_run";
    public static final String PREF_VIDEO_LAST_TAB = "video_last_tab";
    public static final String PREF_MI_LAST_TAB = "mi_last_tab";
    public static final String PREF_EXPLORE_LAST_TAB = "explore_last_tab";
    public static final String PREF_SKIP_OVERLAY_FIRST_TIME_PLAYLIST =
            "skip_overlay_first_time_playlist";
    public static final String PREF_SKIP_OVERLAY_FIRST_TIME_DAY =
            "skip_overlay_first_time_day";
    public static final String PREF_AUTH_TYPE = "auth_type";

    public static final String PREF_USER_ID = "user_id";
    public static final String PREF_MUSIC_GRAPH_USER = "music_graph.user";

    public static final String PREF_APP_RATED = "app_rated";
    public static final String PREF_NUMBER_OPENS = "number_of_times_the_app_has_been_opened";
    public static final String PREF_PLAYER_PLAYING_TIME = "app_rating_time";
    public static final String PREF_COMPANION_ADS_SHOWED_COUNT = "non_simulcast_companion_ads_showed_count";
    public static final String PREF_COMPANION_ADS_PLAYED_SONGS_COUNT = "non_simulcast_companion_ads_played_songs_count";
    public static final String DEEP_LINK = "deep_linking";


    public static final String PREF_PLAYER_TIME_COMPLETED = "player_completed_time";
    public static final String PREF_TRACK_FIVE_PLAYED_RATE_APP = "track_five_played_rate_app";
    public static final String PREF_TRACK_FIRST_LIKE = "track.first_like";
    public static final String PREF_TRACK_FIRST_DISLIKE = "track.first_dislike";

    public static final String PREF_SEARCH_JSON_LAST_UPDATE = "search_json_last_update";

    public static final String PREF_APP_UPDATED_VERSION_NAME = "app_updated_version_name";

    /**
     * Set by init and shared by all callers; a later init call replaces both references.
     */
    private static SharedPreferences mPreferences;
    private static SharedPreferences mPreferencesTrack;

    /**
     * Opens both files in private mode.
     */
    public static void init(final Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        mPreferencesTrack = context.getSharedPreferences(PREFERENCES_TRACK, Context.MODE_PRIVATE);
    }

    /**
     * Returns defaultValue when the key is absent. A key stored under another type makes
     * SharedPreferences throw ClassCastException, and the same rule holds for every typed getter
     * here.
     */
    public static boolean getBooleanPreference(final String key, final boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public static void setBooleanPreference(final String key, final boolean value) {
        // commit's boolean result is ignored, so a failed write goes unnoticed.
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public static int getIntPreference(final String key, final int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public static void setIntPreference(final String key, final int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    public static long getLongPreference(final String key, final long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    public static void setLongPreference(final String key, final long value) {
        mPreferences.edit().putLong(key, value).commit();
    }

    public static String getStringPreference(final String key, final String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public static void setStringPreference(final String key, final String value) {
        // Passing a null value to putString removes the key, the same as removeKey.
        mPreferences.edit().putString(key, value).commit();
    }

    public static void setSetPreference(final String key, final Set<String> value){
        mPreferences.edit().putStringSet(key, value).commit();
    }

    public static Set<String> getSetPreference(final String key, final Set<String> defaultValue) {
        // The returned set belongs to SharedPreferences and must not be modified; copy it before
        // changing it.
        return mPreferences.getStringSet(key, defaultValue);
    }

    /**
     * Checks only the general file, never the track file.
     */
    public static boolean contains(final String key){
        return mPreferences.contains(key);
    }

    /**
     * Track-file counterparts of the int and long accessors.
     */
    public static int getIntPreferenceTrack(final String key, final int defaultValue) {
        return mPreferencesTrack.getInt(key, defaultValue);
    }

    public static void setIntPreferenceTrack(final String key, final int value) {
        mPreferencesTrack.edit().putInt(key, value).commit();
    }

    public static long getLongPreferenceTrack(final String key, final long defaultValue) {
        return mPreferencesTrack.getLong(key, defaultValue);
    }

    public static void setLongPreferenceTrack(final String key, final long value) {
        mPreferencesTrack.edit().putLong(key, value).commit();
    }

    public static void clearPreferencesTrack() {
        // Wipes only the track file; general settings stay.
        mPreferencesTrack.edit().clear().apply();
    }

    /**
     * Removes the key only from the general file.
     */
    public static void removeKey(String key){
        SharedPreferences.Editor preferencesEditor = mPreferences.edit();
        preferencesEditor.remove(key);
        preferencesEditor.apply();
    }
}
