/*
 * Reports slow connections as a Boolean LiveData. While observed, a default-network callback
 * receives capability changes. When the active network has both the internet and validated
 * capabilities, the reported downstream bandwidth is converted from kbps to whole Mbps. It then
 * posts true if that figure is under MIN_SPEED_CONNECTION and false otherwise. When the active
 * network is not online, no value is posted and observers keep the last one.
 */
package com.raltalin.lamusica.util20

import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Log
import androidx.lifecycle.LiveData

/**
 * Returns false as long as the device has a quality connection to a network or changes in the default network.
 */
class NetworkQualityLiveData(val context: Context) : LiveData<Boolean>() {
    private val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private lateinit var networkCallback: NetworkCallback

    override fun onActive() {
        networkCallback = createNetworkCallback()
        cm.registerDefaultNetworkCallback(networkCallback)
    }

    override fun onInactive() {
        cm.unregisterNetworkCallback(networkCallback)
    }

    private fun createNetworkCallback() = object : NetworkCallback() {
        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            // The check reads cm.activeNetwork rather than the network passed to this callback.
            if (checkIfOnline(cm)) {
                // Integer division truncates: 4999 kbps becomes 4 and posts true, while 5000 to
                // 5999 kbps become 5 and post false.
                val linkDownstreamBandwidthKbps = networkCapabilities.linkDownstreamBandwidthKbps / 1000
                val linkUpstreamBandwidthKbps = networkCapabilities.linkUpstreamBandwidthKbps / 1000
                Log.e(TAG, "The default network changed capabilities: $networkCapabilities")
                Log.e(
                    TAG,
                    "Network down speed: $linkDownstreamBandwidthKbps Mbps"
                )
                Log.e(TAG, "Network up speed: $linkUpstreamBandwidthKbps Mbps")

                val connectionQuality = linkDownstreamBandwidthKbps
                postValue(connectionQuality < MIN_SPEED_CONNECTION)
            }
        }
    }

    private fun connectionQuality(downSpeed: Int): ConnectionQuality {

        return when {
            downSpeed < 150 -> {
                ConnectionQuality.POOR
            }
            downSpeed in 150..549 -> {
                ConnectionQuality.MODERATE
            }
            downSpeed in 550..1999 -> {
                ConnectionQuality.GOOD
            }
            downSpeed >= 2000 -> {
                ConnectionQuality.EXCELLENT
            }
            else -> {
                ConnectionQuality.UNKNOWN
            }
        }
    }

    /**
     * Returns false when the manager is null, when no capabilities are available for the active
     * network, or when either the internet or the validated capability is missing.
     */
    private fun checkIfOnline(cm: ConnectivityManager?): Boolean {
        cm ?: return false
        val nw = cm.activeNetwork
        val actNw: NetworkCapabilities? = cm.getNetworkCapabilities(nw)

        actNw ?: return false

        return actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
               actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
}
