package com.raltalin.lamusica.service20

import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Answer to an ad tracking request ([url]): only logged, since nothing waits on it.
 */
class OblenoCallback(private val url: String) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        Log.d(AD_STREAM_TAG, "Tracking request failed: $url (${e.message})")
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response even though its body is never read, so the connection is
        // released.
        response.use {
            Log.d(AD_STREAM_TAG, "Tracking request answered ${it.code}: $url")
        }
    }
}
