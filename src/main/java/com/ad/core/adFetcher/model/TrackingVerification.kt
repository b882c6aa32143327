package com.ad.core.adFetcher.model

/**
 * A Tracking event URL of a Verification.
 */
class TrackingVerification {
    var event: String? = null
    var value: String? = null
    /**
     * This element's raw XML, kept beside the parsed fields.
     */
    var xmlString: String? = null
}
