/*
 * Holds one Icon of a Linear: its placement and size attributes, times in seconds, static, iframe
 * and HTML resources, and its click and view tracking URLs, with the source XML in xmlString.
 */
package com.ad.core.adFetcher.model

/**
 * An Icon of a Linear.
 */
class Icon {
    var program: String? = null
    var width: Int? = null
    var height: Int? = null
    /**
     * Positions are kept as the attribute text, not parsed to numbers.
     */
    var xPosition: String? = null
    var yPosition: String? = null
    /**
     * In seconds.
     */
    var duration: Double? = null
    /**
     * In seconds.
     */
    var offset: Double? = null
    var apiFramework: String? = null
    var staticResources: MutableList<StaticResource>? = null
    var iFrameResources: MutableList<String>? = null
    var htmlResources: MutableList<String>? = null
    var iconClickThrough: String? = null
    var iconClickTrackingList: MutableList<IconClickTracking>? = null
    var iconViewTrackingList: MutableList<String>? = null
    var xmlString: String? = null
}
