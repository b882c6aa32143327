// Stand-in for the ad SDK's player states (the SDK is not served): the values the app names.
package com.obleno.common.macro

enum class PlayerState {
    FULLSCREEN, MUTED
}
