/*
 * Stores app settings and the most recently played media item in one private SharedPreferences
 * file, reached through a lazily created process-wide singleton. saveRecentMedia writes the item's
 * id, title, subtitle and icon URI on the IO dispatcher. loadRecentMedia rebuilds a playable
 * MediaItem from those values, but only when a deep link JSON is also stored under
 * RECENT_MEDIA_DEEPLINK_KEY, which saveRecentMedia does not write. The typed setters use apply(),
 * so the in-memory values change at once and the disk write finishes in the background. Later
 * reads on the same instance therefore see new values straight away.
 */
package com.raltalin.lamusica.util20

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import com.google.gson.Gson
import com.raltalin.lamusica.util20.deeplinking.DeepLink
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

const val CCPA_LOCATION_KEY = "ccpa_location"
const val LAST_AD_TIME_KEY = "LastAdShownTime"
const val COMPANION_PREROLL_AD_SHOWED_KEY = "companion_preroll_ad_showed"
const val COMPANION_ADS_PLAYED_SONGS_COUNT_KEY = "companion_ads_played_songs_count"
const val COMPANION_ADS_SHOWED_COUNT_KEY = "companion_ads_showed_count"

const val POST_NOTIFICATIONS_PERMISSION_GRANTED_KEY = "post_notifications_permission_granted"
const val LOCATION_PERMISSION_GRANTED_KEY = "location_permission_granted"
const val USER_FEEBACK_KEY = "user_feedback"
const val LAST_REPORT_DATE_TIME_KEY = "report_date_time"
const val GEOLOCATION_DATE_VERIFICATION_KEY = "geolocation_date_verification"
const val FIRST_RUN_KEY = "first_run"
const val DEEP_LINK_KEY = "deep_link"
const val USER_LAST_ACTION_KEY = "user_last_action_key"
const val USERNAME_KEY = "username"
const val RECENT_MEDIA_STATION_KEY = "recent_media_station"
const val RECENT_MEDIA_DEEPLINK_KEY = "recent_media_deeplinh"
const val DEVICE_ID_KEY = "device_id"
const val REQUESTED_PERMISSION_ALLOW_TRACK_DATA_KEY = "requested_permission_allow_track_data"
const val REQUESTED_PERMISSION_ALLOW_POST_NOTIFICATION_KEY =
    "requested_permission_allow_post_notification"
const val NOTIFICATIONS_KEY = "notifications"
const val ALLOW_TRACK_DATA_KEY = "allow_track_data"
const val USER_PROFILE_ID_KEY = "user_profile_id"
const val LISTENER_PROFILE_ID_KEY = "listener_profile_id"
const val USER_BIRTHDAY_KEY = "user_birthday"
const val USER_GENDER_KEY = "user_gender"
const val USER_LOCATION_KEY = "user_location"
const val TOTAL_TIME_LISTENED_RADIO_KEY = "total_time_listened_radio"
const val TOTAL_TIME_LISTENED_PODCAST_KEY = "total_time_listened_podcast"
const val TOTAL_TIME_LISTENED_PLAYLIST_KEY = "total_time_listened_playlist"
const val TOTAL_TIME_VIDEO_WATCHED_KEY = "total_time_editorial_video_watched"
const val TOTAL_TIME_PODCAST_VIDEO_WATCHED_KEY = "total_time_podcast_video_watched"
const val TOTAL_TIME_LIVESTREAM_WATCHED_KEY = "total_time_livestream_watched"
const val DOWNLOADED_FILES_KEY = "downloaded_files"
const val RADIO_RECORDINGS_KEY = "radio_recordings"
const val RECENT_SEARCHES_KEY = "recent_searches"
const val LAST_VOICENOTE_DATE_KEY = "last_voicenote_date"
const val LAST_TIME_REQUESTED_AD_KEY = "last_time_requested_ad"
const val REPORT_COUNTER_KEY = "report_counter"
const val SALESFORCE_SEGMENT_ID_KEY="key_salesforce_segment_id"
const val WIDE_ORBIT_QUERY_PARAMS_KEY = "key_wide_orbit_query_params"
const val REC_ENGINE_ID_KEY : String = "rec_engine_id"
const val APP_RATE_KEY : String = "app_rate_key"
const val DMA_TAG = "dma"
const val INTERNATIONAL_DMA = "5b682fc8d379cb1b49a2d82e"
const val LAS_VEGAS_DMA = "5d97e0fbc6910eaac6755b52"
const val PR_DMA = "5b682cc6d379cb1b49a2d82a"

/**
 * Every read and write in this class goes to this one file name, so changing it leaves all
 * previously stored values unreachable.
 */
private const val PREFERENCES_NAME = "la_musica_preferences"
private const val RECENT_MEDIA_ID_KEY = "recent_media_id"
private const val RECENT_MEDIA_TITLE_KEY = "recent_media_title"
private const val RECENT_MEDIA_SUBTITLE_KEY = "recent_media_subtitle"
private const val RECENT_MEDIA_ICON_URI_KEY = "recent_media_icon_uri"
private const val RECENT_MEDIA_POSITION_KEY = "recent_media_position"

class PersistentStorage private constructor(
    val context: Context
) {
    companion object {

        /**
         * Volatile makes a finished instance visible to every thread, and the second null check
         * inside synchronized stops two racing threads from each building one.
         */
        @Volatile
        private var instance: PersistentStorage? = null

        /**
         * Only the context from the first call is used; contexts passed on later calls are ignored
         * once the instance exists.
         */
        fun getInstance(context: Context): PersistentStorage {
            return instance ?: synchronized(this) {
                instance ?: PersistentStorage(context).also { instance = it }
            }
        }
    }

    /**
     * Opened once at construction and shared by every getter and setter below.
     */
    private var preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Title, subtitle and icon URI are turned into text by interpolation, so a null value is
     * stored as the text "null". A null mediaId is passed straight to putString, which for
     * SharedPreferences acts like remove, so loadRecentMedia then returns null.
     */
    suspend fun saveRecentMedia(description: MediaDescriptionCompat) =
        withContext(Dispatchers.IO) {
            preferences.edit().putString(RECENT_MEDIA_ID_KEY, description.mediaId)
                .putString(RECENT_MEDIA_TITLE_KEY, "${description.title}")
                .putString(RECENT_MEDIA_SUBTITLE_KEY, "${description.subtitle}")
                .putString(RECENT_MEDIA_ICON_URI_KEY, "${description.iconUri}").apply()
        }

    /**
     * Returns null in three cases: no stored id, an empty deep link string, or a deep link that
     * Gson parses to null. Otherwise the stored texts are combined with extras copied from the
     * deep link.
     */
    fun loadRecentMedia(): MediaBrowserCompat.MediaItem? {
        val recentMediaId = preferences.getString(RECENT_MEDIA_ID_KEY, null) ?: return null
        // The default is "", so the non-null assertion below cannot fail on a missing key, and an
        // empty value means no deep link.
        val recentDeeplink= preferences.getString(RECENT_MEDIA_DEEPLINK_KEY, "")

        if (recentDeeplink!!.isNotEmpty()) {
            // Malformed JSON makes Gson throw, and nothing here catches it, so the exception
            // reaches the caller.
            val recentDeeplinkObject = Gson().fromJson(recentDeeplink, DeepLink::class.java)
            recentDeeplinkObject?.let { nonNullDeeplink ->
                val bundle = Bundle()
                // Whoever reads these extras must use exactly these key strings; the values come
                // from the deep link, not from the saved description.
                bundle.putString("com.raltalin.lamusica.MEDIA_ID",nonNullDeeplink.extras.media_id)
                bundle.putString("com.raltalin.lamusica.MEDIA_TYPE",nonNullDeeplink.extras.media_type)
                bundle.putString("com.raltalin.lamusica.MEDIA_PARENT_ID",nonNullDeeplink.extras.media_parent_id)
                bundle.putBoolean("com.raltalin.lamusica.MEDIA_RESUMED",nonNullDeeplink.extras.media_resumed)
                bundle.putBoolean("com.raltalin.lamusica.MEDIA_NEW_SESSION",nonNullDeeplink.extras.media_new_session)
                bundle.putLong("com.raltalin.lamusica.MEDIA_START_POSITION",nonNullDeeplink.extras.media_start_position)

                // Missing title, subtitle or icon keys fall back to "", and the item is always
                // flagged playable.
                return MediaBrowserCompat.MediaItem(
                    MediaDescriptionCompat.Builder().setMediaId(recentMediaId)
                        .setTitle(preferences.getString(RECENT_MEDIA_TITLE_KEY, ""))
                        .setSubtitle(preferences.getString(RECENT_MEDIA_SUBTITLE_KEY, ""))
                        .setIconUri(
                            Uri.parse((preferences.getString(RECENT_MEDIA_ICON_URI_KEY, "")))
                        ).setExtras(bundle).build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
                )
            }
        }

        return null
    }

    fun setBooleanPreference(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /**
     * Like the other typed getters, this throws ClassCastException if the key holds a value of a
     * different type, for example a String stored under the same key.
     */
    fun getBooleanPreference(key: String, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    fun setStringPreference(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun getStringPreference(key: String, defaultValue: String): String {
        // Because the default is non-null, getString cannot return null here, so the assertion
        // holds.
        return preferences.getString(key, defaultValue)!!
    }

    fun setIntPreference(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun getIntPreference(key: String, defaultValue: Int): Int {
        return preferences.getInt(key, defaultValue)
    }

    fun setLongPreference(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    fun getLongPreference(key: String, defaultValue: Long): Long {
        return preferences.getLong(key, defaultValue)
    }

    /**
     * Uses apply(), like the setters, so the removal is visible at once and written to disk in the
     * background.
     */
    fun removeKey(key: String?) {
        val editor = preferences.edit()
        editor.remove(key)
        editor.apply()
    }

}
