// Stand-in for the ad SDK's entry point (not served): it keeps its configuration and serves no ads.
package com.obleno.sdk

import android.content.Context
import com.obleno.core.streaming.AfrConfig

object OblenoSDK {
    var config: OblenoSDKConfig? = null
        private set

    /** The ad request settings of the playing stream; kept, no ad is ever fetched with them. */
    var afrConfig: AfrConfig? = null
        private set

    fun initialize(context: Context, config: OblenoSDKConfig) {
        this.config = config
    }

    fun setAfrConfig(afrConfig: AfrConfig) {
        this.afrConfig = afrConfig
    }
}
