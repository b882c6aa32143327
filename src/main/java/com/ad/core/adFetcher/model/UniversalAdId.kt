package com.ad.core.adFetcher.model

/**
 * The UniversalAdId of a Creative.
 */
class UniversalAdId {
    var idRegistry: String? = null
    var value: String? = null
    /**
     * This element's raw XML, kept beside the parsed fields.
     */
    var xmlString: String? = null
}
