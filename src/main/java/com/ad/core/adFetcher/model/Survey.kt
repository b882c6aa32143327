package com.ad.core.adFetcher.model

/**
 * The Survey of an InLine.
 */
class Survey {
    var type: String? = null
    var value: String? = null
    /**
     * This element's raw XML, kept beside the parsed fields.
     */
    var xmlString: String? = null
}
