package com.ad.core.adFetcher.model

/**
 * An Impression URL; an InLine keeps only those with a value.
 */
class Impression {
    var impressionId: String? = null
    /**
     * Non-null; an Impression with no text keeps the empty default.
     */
    var value: String = ""
    var xmlString: String? = null
}
