package com.ad.core.adFetcher.model

/**
 * The ClickThrough of VideoClicks.
 */
class ClickThrough {
    var id: String? = null
    var value: String? = null
    /**
     * This element's raw XML, kept beside the parsed fields.
     */
    var xmlString: String? = null
}
