package com.raltalin.lamusica.ui20.fragment.player.audio

import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Answer to an audio ad's quartile tracking request: only logged, since nothing waits on it.
 */
class AudioTrackingCallback : Callback {

    override fun onFailure(call: Call, e: IOException) {
        Log.d("AdsManager", "audioTrackingRequests: FAILED " + e.message)
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            Log.d("AdsManager", "audioTrackingRequests: ${it.code} ${call.request().url}")
        }
    }
}
