// Stand-in for the ad SDK's entry point (not served): it keeps its configuration and serves no ads.
package com.obleno.sdk

import android.content.Context

object OblenoSDK {
    var config: OblenoSDKConfig? = null
        private set

    fun initialize(context: Context, config: OblenoSDKConfig) {
        this.config = config
    }
}
