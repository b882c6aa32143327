package com.ad.core.adFetcher.model

/**
 * The Advertiser of an InLine.
 */
class Advertiser {
    var advertiserId: String? = null
    var value: String? = null
    /**
     * This element's raw XML, kept beside the parsed fields.
     */
    var xmlString: String? = null
}
