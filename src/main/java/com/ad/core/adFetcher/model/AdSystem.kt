package com.ad.core.adFetcher.model

/**
 * The AdSystem of an InLine or Wrapper.
 */
class AdSystem {
    var version: String? = null
    var value: String? = null
    /**
     * This element's raw XML, kept beside the parsed fields.
     */
    var xmlString: String? = null
}
