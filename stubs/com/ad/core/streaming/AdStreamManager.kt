// Stand-in for the ad SDK's stream manager type (the SDK is not served). Its listener hears of ad
// breaks; the stand-in serves none, so the listener has nothing to be told.
package com.ad.core.streaming

interface AdStreamManager {
    interface Listener

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)
}
