/*
 * Reads and writes user-related settings and saved objects through the PersistentStorage instance
 * for the given context, each under its own fixed key. Plain values go straight to typed
 * preferences, with a default returned when nothing is stored. Objects such as downloaded files,
 * notifications and user feedback are turned into JSON with Gson on save and parsed back on read.
 * Readers of those objects return a newly constructed empty object when the stored string is
 * empty. The advertising ID is the one value fetched asynchronously, through a callback.
 */
package com.raltalin.lamusica.util20

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.Gson
import com.raltalin.lamusica.model20.StationContent
import com.raltalin.lamusica.util20.deeplinking.DeepLink
import com.raltalin.lamusica.util20.downloads.DownloadedFiles
import com.raltalin.lamusica.util20.feedback.UserFeedback
import com.raltalin.lamusica.util20.notifications.NotificationCenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object UserPropertiesUtil {

    const val TAG = "UserProperties"

    /**
     * Returns the same stored value as profileId, which is an empty string when none is saved.
     */
    fun userId(context : Context) : String{
        return profileId(context)
    }
    /**
     * The lookup runs in a new coroutine on Dispatchers.IO, so the callback is invoked on that
     * background thread, not on the caller's thread. The callback gets an empty string when the ID
     * is null or the lookup throws.
     */
    fun advertisingId(context : Context, callback: (String) -> Unit){
        CoroutineScope(Dispatchers.IO).launch {
            try{
                val advertisingId : String = AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
                callback(advertisingId)
            }catch (e : java.lang.Exception){
               Log.e(TAG,"getAdvertisingIdInfo ${e.message}")
                callback("")
            }
        }
    }

    fun profileId(context : Context) : String{
        return PersistentStorage.getInstance(context).getStringPreference("user_profile_id","")
    }
    fun ccpaLocation(context : Context) : Boolean{
        return PersistentStorage.getInstance(context).getBooleanPreference("ccpa_location", false)
    }
    fun allowTrackData(context: Context) : Boolean{
        // Defaults to true, so tracking data counts as allowed until false has been stored.
        return PersistentStorage.getInstance(context).getBooleanPreference("allow_track_data", true)
    }
    fun userDMAId(context: Context) : String{
        // Falls back to the fixed ID string when no location has been saved.
        return PersistentStorage.getInstance(context).getStringPreference("user_location", "5b682fc8d379cb1b49a2d82e")
    }

    fun wideOrbitQueryParams(context: Context) : String{
        return PersistentStorage.getInstance(context).getStringPreference("key_wide_orbit_query_params","")
    }

    fun setWideOrbitQueryParams(context: Context,params :String){
        PersistentStorage.getInstance(context).setStringPreference("key_wide_orbit_query_params",params)
    }

    fun reportCount(context: Context) : Int{
        return PersistentStorage.getInstance(context).getIntPreference("report_counter", 0)
    }
    fun lastReportDate(context: Context) : String{
        return PersistentStorage.getInstance(context).getStringPreference("report_date_time","")
    }

    fun saveLastPlayingStation(context: Context,stationContent: StationContent){
        try {
            // Only StackOverflowError is caught. If serialization overflows the stack, the trace
            // is printed and nothing is written; any other throwable reaches the caller.
            PersistentStorage.getInstance(context).setStringPreference("recent_media_station", Gson().toJson(stationContent))
        }catch (e : java.lang.StackOverflowError){
            e.printStackTrace()
        }
    }

    fun saveLastPlayingDeepLink(context: Context,deepLink: DeepLink){
        try {
            PersistentStorage.getInstance(context).setStringPreference("recent_media_deeplinh", Gson().toJson(deepLink))
        }catch (e : java.lang.StackOverflowError){
            e.printStackTrace()
        }
    }

    fun saveDownloadedFiles(context: Context,downloadedFiles: DownloadedFiles){
        try {
            PersistentStorage.getInstance(context).setStringPreference("downloaded_files", Gson().toJson(downloadedFiles))
        }catch (e : java.lang.StackOverflowError){
            e.printStackTrace()
        }
    }

    fun getDownloadedFiles(context: Context) : DownloadedFiles {
        val value = PersistentStorage.getInstance(context).getStringPreference("downloaded_files","")

        // An empty string, which is the default when nothing has been saved, yields a new
        // DownloadedFiles. A non-empty string that Gson cannot parse throws out of this method.
        if(value.isNotEmpty()){
            val downloadedFiles: DownloadedFiles = Gson().fromJson(value, DownloadedFiles::class.java)
            return  downloadedFiles
        }else{
            return DownloadedFiles()
        }
    }

    fun saveNotifications(context: Context,notificationCenter: NotificationCenter){
        try {
            PersistentStorage.getInstance(context).setStringPreference("notifications", Gson().toJson(notificationCenter))
        }catch (e : java.lang.StackOverflowError){
            e.printStackTrace()
        }
    }

    fun getNotifications(context: Context) : NotificationCenter {
        val value = PersistentStorage.getInstance(context).getStringPreference("notifications","")

        if(value.isNotEmpty()){
            val notificationCenter: NotificationCenter = Gson().fromJson(value, NotificationCenter::class.java)
            return  notificationCenter
        }else{
            return NotificationCenter()
        }
    }

    fun saveUserFeedback(context: Context,userFeedback: UserFeedback){
        try {
            PersistentStorage.getInstance(context).setStringPreference("user_feedback", Gson().toJson(userFeedback))
        }catch (e : java.lang.StackOverflowError){
            e.printStackTrace()
        }
    }

    fun getUserFeedback(context: Context) : UserFeedback {
        val value = PersistentStorage.getInstance(context).getStringPreference("user_feedback","")

        if(value.isNotEmpty()){
            val userFeedback: UserFeedback = Gson().fromJson(value, UserFeedback::class.java)
            return  userFeedback
        }else{
            return UserFeedback()
        }
    }

    /**
     * Stores whatever time value the caller passes; getLastInterstitialShown returns 0 until one
     * has been saved.
     */
    fun saveLastInterstitialShown(context: Context,lastTime : Long){
        PersistentStorage.getInstance(context).setLongPreference("LastAdShownTime",lastTime)
    }

    fun getLastInterstitialShown(context: Context):Long{
        return PersistentStorage.getInstance(context).getLongPreference("LastAdShownTime", 0L)
    }
}
