/*
 * Holds one NonLinear ad: its size and scaling attributes, framework, suggested minimum duration,
 * resources, parameters, click-through URL and click tracking list. Each field starts null.
 */
package com.ad.core.adFetcher.model

class NonLinear {
    var id: String? = null
    var width: Int? = null
    var height: Int? = null
    var expandedWidth: Int? = null
    var expandedHeight: Int? = null
    var scalable: Boolean? = null
    var maintainAspectRatio: Boolean? = null
    var apiFramework: String? = null
    /**
     * In seconds.
     */
    var minSuggestedDuration: Double? = null
    var staticResources: MutableList<StaticResource>? = null
    /**
     * Iframe and HTML resources are plain strings, while static ones keep their creative type in
     * StaticResource.
     */
    var iFrameResources: MutableList<String>? = null
    var htmlResources: MutableList<String>? = null
    var adParameters: AdParameters? = null
    var nonLinearClickThrough: String? = null
    var nonLinearClickTrackingList: MutableList<ClickTracking>? = null
    var xmlString: String? = null
}
