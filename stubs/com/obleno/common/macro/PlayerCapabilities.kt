// Stand-in for the ad SDK's player capabilities (the SDK is not served): the values the app names.
package com.obleno.common.macro

enum class PlayerCapabilities {
    SKIP, MUTE, FULLSCREEN
}
