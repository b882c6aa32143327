// Stand-in for the ad SDK's stream settings (the SDK is not served): the player the stream plays on.
package com.ad.core.streaming

import com.obleno.common.AdPlayer

class AdManagerStreamingSettings private constructor(val adPlayerInstance: AdPlayer?) {

    class Builder {
        private var adPlayerInstance: AdPlayer? = null

        fun adPlayerInstance(adPlayer: AdPlayer): Builder {
            adPlayerInstance = adPlayer
            return this
        }

        fun build() = AdManagerStreamingSettings(adPlayerInstance)
    }
}
