/*
 * Publishes whether at least one network has been confirmed to reach the internet, as a Boolean
 * LiveData. While observed, a default-network callback is registered. Each available network with
 * the internet capability is probed on an IO coroutine through PingToGoogle.execute, and networks
 * that pass join validNetworks on the main thread. Losing a network removes it from the set. Every
 * change posts true while the set is non-empty and false otherwise.
 */
package com.raltalin.lamusica.util20

import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Log
import androidx.lifecycle.LiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConnectionLiveData(context: Context) : LiveData<Boolean>() {
    private val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private lateinit var networkCallback: NetworkCallback

    /**
     * Networks that passed the probe; a HashSet, so a network reported available twice is counted
     * once.
     */
    private val validNetworks = HashSet<Network>()

    private fun checkValidNetworks() {
        postValue(validNetworks.size > 0)
    }

    override fun onActive() {
        // A fresh callback is built on each activation, so onInactive unregisters the one
        // registered most recently.
        networkCallback = createNetworkCallback()
        cm.registerDefaultNetworkCallback(networkCallback)
    }

    override fun onInactive() {
        cm.unregisterNetworkCallback(networkCallback)
    }

    private fun createNetworkCallback() = object : NetworkCallback() {
        override fun onAvailable(network: Network) {
            val networkCapability = cm.getNetworkCapabilities(network)
            // Without capabilities the network is ignored and nothing is posted.
            networkCapability ?: return

            val hasNetworkConnection = networkCapability
                .hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET)

            Log.d(NETWORK_TAG, "Detected network: $network, internet capability: $hasNetworkConnection")

            if (hasNetworkConnection) {
                CoroutineScope(Dispatchers.IO).launch {
                    val hasInternetAccess = PingToGoogle.execute(network.socketFactory)

                    if (hasInternetAccess) {
                        //withContext is used to return back to the main thread
                        withContext(Dispatchers.Main) {
                            // A network lost while its check ran has no capabilities and is not
                            // added back.
                            if (cm.getNetworkCapabilities(network) == null) return@withContext
                            Log.d(NETWORK_TAG, "Adding detected network: $network")
                            validNetworks.add(network)
                            checkValidNetworks()
                        }
                    }
                }
            }
        }

        override fun onLost(network: Network) {
            Log.d(NETWORK_TAG, "Removing lost network: $network")
            // The value is reposted even for a network that was never added, such as one that
            // failed the probe.
            validNetworks.remove(network)
            checkValidNetworks()
        }
    }
}
