package com.ad.core.adFetcher.model

/**
 * An Ad of a VAST document: an InLine ad or a Wrapper.
 */
class Ad {
    var id: String? = null
    var sequence: Int? = null
    /**
     * AdParser keeps an Ad only when this or wrapper is set.
     */
    var inlineAd: InLine? = null
    var wrapper: Wrapper? = null
    var xmlString: String? = null
}
