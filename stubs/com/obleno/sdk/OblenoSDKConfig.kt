// Stand-in for the ad SDK's configuration (the SDK is not served): the two ids the app passes.
package com.obleno.sdk

class OblenoSDKConfig(val configId: String, val appId: String)
