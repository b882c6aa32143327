package com.ad.core.adFetcher.model

/**
 * The AdParameters of a Linear, NonLinear or Companion.
 */
class AdParameters {
    var xmlEncoded: Boolean? = null
    var value: String? = null
    /**
     * This element's raw XML, kept beside the parsed fields.
     */
    var xmlString: String? = null
}
