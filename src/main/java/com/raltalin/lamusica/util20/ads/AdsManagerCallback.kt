/*
 * Lets a caller be notified when an ad request starts and when it completes.
 */
package com.raltalin.lamusica.util20.ads

interface AdsManagerCallback {
    fun onAddRequestCompleted()
    fun onAddRequestStarted()
}
