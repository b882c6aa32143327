/*
 * Holds one Linear creative's skip offset, duration, media files, parameters, tracking, clicks and
 * icons, each starting null.
 */
package com.ad.core.adFetcher.model

class Linear {
    var skipoffset: String? = null
    /**
     * In seconds.
     */
    var duration: Double? = null
    var mediaFiles: MediaFiles? = null
    var adParameters: AdParameters? = null
    var trackingEvents: MutableList<Tracking>? = null
    var videoClicks: VideoClicks? = null
    var icons: MutableList<Icon>? = null
    var xmlString: String? = null
}
