// Stand-in for the ad SDK's ad request settings of a stream (the SDK is not served): the values
// the app passes, kept as given.
package com.obleno.core.streaming

import com.obleno.core.adFetcher.OblenoAdRequest

class AfrConfig(
    val protocol: OblenoAdRequest.HttpProtocol,
    val server: String,
    val path: String,
    val zoneId: String?
)
