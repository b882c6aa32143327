/*
 * Sets up the application process once at launch: it makes the code cache read-only, starts
 * Firebase, OneSignal, Obleno and analytics in that order, then registers the app-wide download
 * receiver. Analytics runs last among the SDKs because it reads the OneSignal device state and
 * sends through AnalyticsManager, which initializeFirebase has just prepared.
 */
package com.raltalin.lamusica

import android.app.Application
import com.obleno.sdk.OblenoSDK
import com.obleno.sdk.OblenoSDKConfig
import com.google.firebase.FirebaseApp
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.onesignal.OneSignal
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.analytics20.MixPanelSuperProperties
import com.raltalin.lamusica.util20.UserPropertiesUtil
import com.raltalin.lamusica.util20.VariantSelector
import com.raltalin.lamusica.util20.downloads.DownloadUtil

const val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"

class LaMusicaApp : Application() {
    override fun onCreate() {
        super.onCreate()
        codeCacheDir.setReadOnly() // set the code cache to be a read only folder
        FirebaseApp.initializeApp(this)
        //Init other SDKs
        initializeOneSignal()
        initializeObleno()
        initializeFirebase()
        initializeAnalytics()
        // Episode downloads end in DownloadUtil's receiver, whichever screen started them.
        DownloadUtil.registerDownloadReceiver(this)
    }

    private fun initializeOneSignal(){
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)
        OneSignal.initWithContext(this)
        OneSignal.setAppId(ONESIGNAL_APP_ID)
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true)
    }

    private fun initializeObleno(){
        val oblenoSDKConfig =
            OblenoSDKConfig(
                "YOUR_OBLENO_ID_1",
                "YOUR_OBLENO_ID_2"
            )
        OblenoSDK.initialize(this, oblenoSDKConfig)
    }

    private fun initializeFirebase(){
        AnalyticsManager.initializeFirebaseAnalytics(this)
    }

    private fun initializeAnalytics() {
        //Track start of app session
        val profileId = UserPropertiesUtil.profileId(this)
            .let { if (it.isNotEmpty()) it else null }
        profileId?.let { MixpanelAPI.getInstance(this, VariantSelector.getMixPanelApiKey(), false).identify(it) }
        AnalyticsManager.sendEvent(MixPanelEvent.AppSessionStart)
        // trackingIDFA and adBlockerEnabled are always registered as false here.
        val superProperties = mapOf(MixPanelSuperProperties.trackingIDFA to false,
            MixPanelSuperProperties.adBlockerEnabled to false,
            MixPanelSuperProperties.authenticated to (profileId?.let{true} ?: let{false}) )
        AnalyticsManager.registerSuperProperties(superProperties)
        // The OneSignal user id becomes a super property only when the user allows data tracking
        // and OneSignal has already assigned an id; otherwise no oneSignalUserId is registered.
        if(UserPropertiesUtil.allowTrackData(this))
        {
            val playerId = OneSignal.getDeviceState()!!.userId

            if(playerId!=null) {
                AnalyticsManager.registerSuperProperties(
                    mapOf(
                        MixPanelSuperProperties.oneSignalUserId to playerId
                    )
                )
            }
        }
    }

}
