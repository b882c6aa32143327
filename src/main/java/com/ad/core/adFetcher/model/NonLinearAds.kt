/*
 * Groups a creative's NonLinear entries with their shared tracking events, as NonLinearAdsParser
 * fills them.
 */
package com.ad.core.adFetcher.model

class NonLinearAds {
    var nonLinearList: MutableList<NonLinear>? = null
    var trackingEvents: MutableList<Tracking>? = null
    var xmlString: String? = null
}
