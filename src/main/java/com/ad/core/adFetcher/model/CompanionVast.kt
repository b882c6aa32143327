/*
 * Carries one Companion of CompanionAds. It holds the size and slot attributes, the static, iframe
 * and HTML resources, parameters and alt text, the click-through and click tracking, and tracking
 * events. xmlString keeps the element's source text, and every field starts null.
 */
package com.ad.core.adFetcher.model

import java.math.BigDecimal

/**
 * A Companion of CompanionAds.
 */
class CompanionVast {
    var id: String? = null
    var width: Int? = null
    var height: Int? = null
    var expandedWidth: Int? = null
    var expandedHeight: Int? = null
    var assetWidth: Int? = null
    var assetHeight: Int? = null
    var apiFramework: String? = null
    var adSlotId: String? = null
    /**
     * BigDecimal keeps a fractional ratio exactly as written, so 1.5 stays 1.5 with no binary
     * rounding.
     */
    var pxRatio: BigDecimal? = null
    var renderingMode: String? = null
    var staticResources: MutableList<StaticResource>? = null
    var iFrameResources: MutableList<String>? = null
    var htmlResources: MutableList<String>? = null
    var adParameters: AdParameters? = null
    var altText: String? = null
    var companionClickThrough: String? = null
    var companionClickTracking: MutableList<ClickTracking>? = null
    var trackingEvents: MutableList<Tracking>? = null
    var xmlString: String? = null
}
