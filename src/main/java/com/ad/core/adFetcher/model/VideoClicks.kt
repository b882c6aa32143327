/*
 * Holds a Linear's click-through, click tracking and custom click entries, as VideoClicksParser
 * fills them.
 */
package com.ad.core.adFetcher.model

class VideoClicks {
    var clickThrough: ClickThrough? = null
    var clickTrackingList: MutableList<ClickTracking>? = null
    var customClickList: MutableList<CustomClick>? = null
    var xmlString: String? = null
}
