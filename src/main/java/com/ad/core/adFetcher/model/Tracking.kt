package com.ad.core.adFetcher.model

/**
 * A Tracking event URL of a Linear, NonLinearAds or Companion.
 */
class Tracking {
    var event: String? = null
    /**
     * offset stays text, since VAST allows a time or a percentage.
     */
    var offset: String? = null
    var value: String? = null
    var xmlString: String? = null
}
