/*
 * Closed family of decoded VAST creatives: a linear ad and a companion ad.
 */
package com.raltalin.lamusica.util20.ads

/**
 * Both subtypes carry the same three values; the subtype alone tells the kind of creative.
 */
sealed class Creative constructor(
    val content: String,
    val type: String,
    val trackingEvent: List<TrackingEvent>?
) {
    class LinearAd(content: String, type: String, trackingEvent: List<TrackingEvent>?) :
        Creative(content, type, trackingEvent)

    class CompanionAd(content: String, type: String, trackingEvent: List<TrackingEvent>?) :
        Creative(content, type, trackingEvent)
}
