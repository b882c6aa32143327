package com.ad.core.adFetcher.model

/**
 * A BlockedAdCategories of a Wrapper, its text kept whole.
 */
class BlockedAdCategories {
    var authority: String? = null
    var value: String? = null
    /**
     * This element's raw XML, kept beside the parsed fields.
     */
    var xmlString: String? = null
}
