/*
 * Holds one InLine ad: its descriptive fields, impression and error URLs, creatives, verifications
 * and extensions. impressions and creatives start as empty lists while the other lists start null.
 * adParameters walks the creatives in document order.
 */
package com.ad.core.adFetcher.model

class InLine {
    var adSystem: AdSystem? = null
    var adTitle: String? = null
    var adServingId: String? = null
    var description: String? = null
    var advertiser: Advertiser? = null
    var pricing: Pricing? = null
    var survey: Survey? = null
    var expires: Int? = null
    var errors: MutableList<String>? = null
    var impressions: MutableList<Impression> = ArrayList()
    var viewableImpression: ViewableImpression? = null
    var categories: MutableList<Category>? = null
    /**
     * This list is non-null, so adParameters and other callers can iterate it without a null
     * check.
     */
    var creatives: MutableList<Creative> = ArrayList()
    var adVerifications: MutableList<Verification>? = null
    var extensions: MutableList<VastExtension>? = null
    var xmlString: String? = null

    /**
     * The AdParameters of the first Linear creative that has them.
     */
    val adParameters: AdParameters?
        get() = creatives.firstNotNullOfOrNull { it.linear?.adParameters }
}
