package com.ad.core.adFetcher.model

/**
 * A StaticResource of a NonLinear, Companion or Icon.
 */
class StaticResource {
    var creativeType: String? = null
    var value: String? = null
    /**
     * This element's raw XML, kept beside the parsed fields.
     */
    var xmlString: String? = null
}
