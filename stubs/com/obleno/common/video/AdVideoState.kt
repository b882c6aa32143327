// Stand-in for the ad SDK's ad video states (the SDK is not served): the value the app names.
package com.obleno.common.video

enum class AdVideoState {
    FULLSCREEN
}
