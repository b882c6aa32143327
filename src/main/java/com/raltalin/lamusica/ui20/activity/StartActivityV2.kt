/*
 * Gates app startup on network availability: the first time the network is seen as up, it shows a
 * video splash on first run, or otherwise fetches the remote app config. The config then leads to
 * a recovery screen, a forced-update screen or location resolution. Location resolution uses the
 * device's last known position, or else an IP geolocation lookup, and maps it to the nearest
 * fetched location. It stores that id in preferences and a push tag, then opens the main screen. A
 * disconnected dialog follows connectivity throughout, and location permission results lead back
 * into the config load.
 */
package com.raltalin.lamusica.ui20.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.location.Location
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.onesignal.OneSignal
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelSuperProperties
import com.raltalin.lamusica.model20.AppConfig
import com.raltalin.lamusica.model20.GeolocationResponse
import com.raltalin.lamusica.model20.Locations
import com.raltalin.lamusica.network20.v2.repository.AppConfigRepository
import com.raltalin.lamusica.network20.v2.repository.IpApiRepository
import com.raltalin.lamusica.network20.v2.repository.LocationApiRepository
import com.raltalin.lamusica.ui20.dialog.DisconnectedDialogFragment
import com.raltalin.lamusica.ui20.fragment.ForceUpdateFragmentV2
import com.raltalin.lamusica.ui20.fragment.VideoSplashFragment
import com.raltalin.lamusica.util.LocationUtil
import com.raltalin.lamusica.util20.ConnectionLiveData
import com.raltalin.lamusica.util20.PersistentStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch

class StartActivityV2 : AppCompatActivity() {

    private val appConfigRepository = AppConfigRepository()

    /**
     * Assigned only inside the first network-available callback, so getGeolocation,
     * sendOneSignalDma and the permission handler rely on that callback having already run.
     */
    private lateinit var storage: PersistentStorage
    /**
     * Set when a config fetch returns non-null; locationSetup reads it again to repeat the
     * recovery check after location resolution.
     */
    private lateinit var appConfig: AppConfig

    private var connectionLiveData: ConnectionLiveData? = null
    /**
     * Guards the startup branch so later connectivity emissions, such as a drop and reconnect, do
     * not start the flow a second time in this activity instance.
     */
    private var launched = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied before the layout is inflated so the start screen always uses the light theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        setContentView(R.layout.activity_start_v2)
        connectionLiveData = ConnectionLiveData(this)
        connectionLiveData?.observe(this) { isNetworkAvailable ->
            showNetworkMessage(isNetworkAvailable)
            if(isNetworkAvailable && !launched) {
                launched = true
                storage = PersistentStorage.getInstance(applicationContext)
                // Defaults to true when the key was never written, so a fresh install gets the
                // video splash and this method does not load the config itself.
                val firstRun = storage.getBooleanPreference("first_run", true)
                if(firstRun) {
                    supportFragmentManager.beginTransaction().add(R.id.root_layout, VideoSplashFragment()).commitAllowingStateLoss()
                } else {
                    loadAppConfig()
                }
                // Cleanup runs on both branches, after the first screen has been queued.
                clearCachedFiles()
            }
        }
        // Shows or hides the dialog at once from the system's current state, before the LiveData
        // has delivered a value.
        showNetworkMessage(isNetworkConnected(this))
    }

    /**
     * Removes stale files older than seven days: 7 * 86400000 = 604,800,000 ms, which still fits
     * in an Int.
     */
    private fun clearCachedFiles() {
        //local files cleanup
        val lFiles = this.filesDir.listFiles()
        for (i in lFiles.indices) {
            val name = lFiles[i].name
            // contains matches .mp4 anywhere in the name, not only as a suffix; a file modified at
            // time T is deleted once the current time passes T + 604,800,000.
            if (name.contains(".mp4") && lFiles[i].lastModified() + 7 * 86400000 < System.currentTimeMillis()) {
                Log.d(
                    "TempFiles",
                    "Name: ${lFiles[i].name}, Date: ${lFiles[i].lastModified()}"
                )
                lFiles[i].delete()
            }
        }

        // Unlike the loop above, Glide photo cache files are aged out whatever their extension.
        val fFiles = Glide.getPhotoCacheDir(this)!!.listFiles()
        for (i in fFiles.indices) {
            Log.d("TempFiles", "Downloaded File Name: ${fFiles[i].name}")
            if (fFiles[i].lastModified() + 7 * 86400000 < System.currentTimeMillis()) {
                Log.d(
                    "TempFiles",
                    "Name: ${fFiles[i].name}, Date: ${fFiles[i].lastModified()}"
                )

                fFiles[i].delete()
            }
        }

    }

    /**
     * Launches on the main dispatcher; a null fetch result stops the flow here and leaves this
     * screen as it is.
     */
    fun loadAppConfig() {
        CoroutineScope(Main).launch {
            appConfigRepository.fetchAppConfig()?.let { appConfig ->
                this@StartActivityV2.appConfig = appConfig

                // Recovery skips the version check and the location.
                if (this@StartActivityV2.appConfig.recovery.active) {
                    startRecoveryActivity()
                    // Returning from let skips both the update check and the location lookup.
                    return@let
                }

                // A forced update ends the flow; getLocations runs only when the running version
                // is listed.
                if (forceUpdate(this@StartActivityV2.appConfig.liveVersions)) {
                    supportFragmentManager.beginTransaction()
                        .add(R.id.root_layout, ForceUpdateFragmentV2()).commitAllowingStateLoss()
                } else {
                    getLocations()
                }
            }
        }
    }


    /**
     * Returns false only when liveVersions holds the exact string versionName.versionCode; an
     * empty list, no match or a NameNotFoundException all give true.
     */
    private fun forceUpdate(liveVersions: ArrayList<String>): Boolean {
        try {
            //GET THE CURRENT VERSION NAME AND VERSION CODE
            val packageInfo: PackageInfo =
                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            val versionName: String? = packageInfo.versionName
            val versionCode: Long = PackageInfoCompat.getLongVersionCode(packageInfo)
            // Example: versionName 3.2 with version code 41 gives 3.2.41, which must appear
            // verbatim in liveVersions.
            val currentVersion = "$versionName.$versionCode"

            //CHECK IF THE CURRENT VERSION IS AUTHORIZED
            for (i in liveVersions.indices) {
                Log.d("UserProperties", "authorizedVersion: ${liveVersions[i]}")
                if (liveVersions[i] == currentVersion) {
                    Log.d("UserProperties", "Found a matched version")
                    return false
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()

        }
        return true
    }

    private fun getLocations() {
        Log.d("PERMISSION_GRANTED", "getLocations")
        CoroutineScope(Main).launch {
            // A null response ends the flow without a geolocation step.
            LocationApiRepository().fetchAvailableLocations()?.let { response ->
                getGeolocation(response.items)
            }
        }
    }

    /**
     * Copies the latitude and longitude of the last known location into a new Location; a null
     * location or any exception gives null, which sends getGeolocation to the IP lookup.
     */
    private fun getDeviceLocation(): Location? {
        return try {
            if(LocationUtil.getLastKnownLocation(this) != null) {
                val current = Location("")
                current.latitude = LocationUtil.getLastKnownLocation(this).latitude
                current.longitude = LocationUtil.getLastKnownLocation(this).longitude
                current
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }

    }


    /**
     * Tags push and rewrites the dma preference only on change, but writes user_location every
     * time, then leaves for recovery or main based on the stored config.
     */
    private fun locationSetup(previousDma: String, currentDma: String) {
        sendOneSignalDma(previousDma, currentDma)
        storage.setStringPreference("user_location", currentDma)
        if (appConfig.recovery.active) {
            startRecoveryActivity()
        } else {
            startMainActivity()
        }
    }

    private fun getGeolocation(locations: ArrayList<Locations>) {
        val previousDma = storage.getStringPreference("dma", "")
        val current = getDeviceLocation()

        //if current device location returns null, get geolocation from API instead
        if (current != null) {
            // The ipAddress super property is the literal mobile when the device gave the
            // position, otherwise the query field of the IP result.
            AnalyticsManager.registerSuperProperties(
                mapOf(MixPanelSuperProperties.ipAddress to "mobile"),
            )
            locationSetup(previousDma, getSmallestDistanceLocationId(locations, current))
        } else {
            CoroutineScope(Main).launch {
                IpApiRepository().getGeolocation()?.let { result: GeolocationResponse ->
                    AnalyticsManager.registerSuperProperties(
                        mapOf(MixPanelSuperProperties.ipAddress to result.query),
                    )
                    // Only United States results are matched by distance; Puerto Rico maps to one
                    // fixed id, and every other country maps to the same id used as the
                    // nearest-location default.
                    when (result.country) {
                        "United States" -> {
                            val geolocation = Location("")
                            geolocation.latitude = result.lat.toDouble()
                            geolocation.longitude = result.lon.toDouble()
                            locationSetup(
                                previousDma,
                                getSmallestDistanceLocationId(locations, geolocation)
                            )
                        }
                        "Puerto Rico" -> locationSetup(previousDma, "5b682cc6d379cb1b49a2d82a")
                        else -> locationSetup(previousDma, "5b682fc8d379cb1b49a2d82e")
                    }
                }
            }
        }
    }

    /**
     * Comparing first avoids resending an unchanged tag; the stored dma value is what
     * getGeolocation reads as previousDma on the next start.
     */
    private fun sendOneSignalDma(lastLocationReported: String, currentLocation: String) {
        if (currentLocation != lastLocationReported) {
            OneSignal.sendTag("dma", currentLocation)
            storage.setStringPreference("dma", currentLocation)
        }
    }

    /**
     * Returns the id of the location nearest currentLocation and records its English title in
     * AnalyticsManager.parallaxLocation; an empty list returns the fixed default id and leaves
     * parallaxLocation untouched.
     */
    private fun getSmallestDistanceLocationId(
        laMusicaLocations: ArrayList<Locations>,
        currentLocation: Location,
    ): String {
        val parallaxLocations: ArrayList<Location> = ArrayList()
        // fallback location id when no location is closer
        var smallestDistanceId = "5b682fc8d379cb1b49a2d82e"
        // Start value is 100,000,000 m, and distanceTo returns meters, so this exceeds any
        // distance on Earth and the first entry always replaces the default when the list is
        // non-empty.
        var smallestDistance = 1_0000_0000f
        for (i in laMusicaLocations.indices) {
            val laMusicaLocation = Location("").apply {
                latitude = laMusicaLocations[i].latitude
                longitude = laMusicaLocations[i].longitude
            }
            parallaxLocations.add(laMusicaLocation)
        }
        for (i in parallaxLocations.indices) {
            val distanceTo = currentLocation.distanceTo(parallaxLocations[i]).toDouble()
            // Strict less-than keeps the earlier entry on ties: distances of 5,000 m and 5,000 m
            // select index 0.
            if (distanceTo < smallestDistance) {
                smallestDistance = distanceTo.toFloat()
                smallestDistanceId = laMusicaLocations[i].id
                AnalyticsManager.parallaxLocation = laMusicaLocations[i].title.en
            }
        }

        return smallestDistanceId
    }

    private fun startMainActivity() {
        val intent = Intent(applicationContext, MainActivityV2::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        // Finishing removes the start screen, so back navigation does not return to it.
        finish()
    }

    private fun startRecoveryActivity() {
        val intent = Intent(applicationContext, RecoveryActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Both branches write through storage, so they depend on the startup callback having assigned
     * it.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                // Only the first result is read; an empty array, as when the request is cancelled,
                // counts as denied.
                val locationPermNoDialog =
                    grantResults.isNotEmpty() && grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED
                Log.d("PERMISSION_GRANTED", "LOCATION_PERMISSION_GRANTED: ${locationPermNoDialog}")

                storage.setBooleanPreference(
                    "location_permission_granted",
                    locationPermNoDialog
                )

                // Config loading resumes after the location answer whether or not it was granted.
                loadAppConfig()
            }
            POST_NOTIFICATION_PERMISSION_REQUEST_CODE -> {
                Log.d("PERMISSION_GRANTED", "--------onRequestPermissionsResult--------")
                // Written before the result is read, so a denial still marks the request as made.
                storage.setBooleanPreference(
                    "requested_permission_allow_post_notification",
                    true
                )
                val postNotificationsPermissionGranted =
                    grantResults.isNotEmpty() && grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED

                Log.d(
                    "PERMISSION_GRANTED",
                    "POST_NOTIFICATIONS_PERMISSION_GRANTED: ${postNotificationsPermissionGranted}"
                )

                // The argument is inverted: a denied permission disables push, a granted one
                // enables it.
                OneSignal.disablePush(!postNotificationsPermissionGranted)
                storage.setBooleanPreference(
                    "post_notifications_permission_granted",
                    postNotificationsPermissionGranted
                )

                AnalyticsManager.registerSuperProperties(
                    mapOf(MixPanelSuperProperties.pushNotification to postNotificationsPermissionGranted),
                )
            }
        }
    }

    private fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        // True while a network is connected or still connecting.
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting)
    }

    private fun showNetworkMessage(isNetworkAvailable: Boolean) {
        // Looking the dialog up by tag keeps at most one on screen and lets a reconnect find it to
        // remove.
        val dialogFragment: Fragment? = supportFragmentManager.findFragmentByTag("NetworkTrack")
        if (!isNetworkAvailable) {
            Log.e("NetworkTrack", "No internet connection")
            if (dialogFragment != null) {
                Log.e("NetworkTrack", "DisconnectedDialogFragment still VISIBLE")
            } else {
                DisconnectedDialogFragment().show(supportFragmentManager, "NetworkTrack")
                Log.e("NetworkTrack", "DisconnectedDialogFragment changed to VISIBLE")
            }
        } else if (dialogFragment != null) {
            supportFragmentManager.beginTransaction().remove(dialogFragment).commit()
            Log.i("NetworkTrack", "DisconnectedDialogFragment closed")
        }
    }

}
