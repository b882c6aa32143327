package com.ad.core.adFetcher.model

/**
 * A CustomClick of VideoClicks.
 */
class CustomClick {
    var id: String? = null
    var value: String? = null
    /**
     * This element's raw XML, kept beside the parsed fields.
     */
    var xmlString: String? = null
}
