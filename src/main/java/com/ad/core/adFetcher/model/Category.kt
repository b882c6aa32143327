package com.ad.core.adFetcher.model

/**
 * A Category of an InLine.
 */
class Category {
    var authority: String? = null
    var value: String? = null
    /**
     * This element's raw XML, kept beside the parsed fields.
     */
    var xmlString: String? = null
}
