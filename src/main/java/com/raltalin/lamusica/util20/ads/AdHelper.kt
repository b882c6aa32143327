package com.raltalin.lamusica.util20.ads

import android.app.Activity
import android.os.Handler
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.util20.UserPropertiesUtil

/**
 * Singleton state, so the cooldown and the canShowAd flag are shared by every activity in the
 * process.
 */
object AdHelper {
    private const val TAG = "AdHelper"

    private var lastAdShownTime: Long = 0

    private var mInterstitialAd: InterstitialAd? = null

    private var canShowAd = true
    /**
     * Read once, when this object is first touched, so later remote config changes are not picked
     * up. For example, 30 seconds in config becomes 30000 ms.
     */
    private val MIN_TIME_THRESHOLD =
        (LamusicaNetworkBuilder.remoteConfigResponse.advertisements.interstatialAdsSeconds * 1000).toLong() // seconds in milliseconds

    var firstRun = false

    fun loadInterstitialAd(activity: Activity) {
        // The last shown time is reloaded from storage on each call, so the cooldown still holds
        // after a process restart.
        lastAdShownTime = UserPropertiesUtil.getLastInterstitialShown(activity)
        val currentTime = System.currentTimeMillis()

        // Any one of these conditions skips the request. A stored time of 0 means the time gap
        // always passes on first use.
        if (AdsManager.disableInterstitial || !canShowAd || currentTime - lastAdShownTime < MIN_TIME_THRESHOLD) {
            // Ad not shown: Threshold not met or already shown recently.
            Log.d(TAG, "Ad not shown: Threshold not met or already shown recently.")
            return
        }

        val adRequest = AdRequest.Builder().build()

        // The load is asynchronous. The ad is shown from onAdLoaded as soon as it arrives rather
        // than being kept for later.
        InterstitialAd.load(
            activity,
            LamusicaNetworkBuilder.remoteConfigResponse.advertisements.interstitialAds,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG, adError.toString())
                    mInterstitialAd = null
                    canShowAd = true
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d(TAG, "Ad was loaded.")
                    mInterstitialAd = interstitialAd
                    setFullScreenContentCallback(activity)
                    showInterstitialAd(activity)
                    // The timestamp is saved when the ad is handed to show, not when it is
                    // dismissed, so the cooldown starts even if the show fails.
                    lastAdShownTime = System.currentTimeMillis()
                    UserPropertiesUtil.saveLastInterstitialShown(activity, lastAdShownTime)
                }
            })
        // Set right after the load is started, before the callback runs, so a second call cannot
        // start a parallel load. It becomes true again when the load or show fails, or through the
        // delayed reset after a dismiss.
        canShowAd = false
    }

    private fun setFullScreenContentCallback(activity: Activity) {
        // The !! relies on this being called only from onAdLoaded, after mInterstitialAd has been
        // assigned.
        mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                // Called when a click is recorded for an ad.
                Log.d(TAG, "Ad was clicked.")
            }

            override fun onAdDismissedFullScreenContent() {
                // Called when ad is dismissed. Set the ad reference to null to avoid showing the ad twice.
                Log.d(TAG, "Ad dismissed fullscreen content.")
                mInterstitialAd = null
                canShowAd = false
                firstRun = false
                // Re-enables ads once the cooldown has passed. The Handler binds to the calling
                // thread's looper, which here is the one the SDK callback runs on.
                Handler().postDelayed({ canShowAd = true }, MIN_TIME_THRESHOLD)
            }

            // canShowAd is reset here, so after a failed show a later load can be attempted once the
            // cooldown has passed.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when ad fails to show.
                Log.e(TAG, "Ad failed to show fullscreen content.")
                mInterstitialAd = null
                canShowAd = true
            }

            override fun onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d(TAG, "Ad recorded an impression.")
            }

            override fun onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "Ad showed fullscreen content.")
            }
        }
    }

    private fun showInterstitialAd(activity: Activity) {
        if (mInterstitialAd != null) {
            mInterstitialAd!!.show(activity)
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.")
        }
    }


}
