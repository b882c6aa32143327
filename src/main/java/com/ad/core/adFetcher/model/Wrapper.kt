/*
 * Holds one Wrapper ad, which leads to another VAST document through vastAdTagUri, together with
 * its own impressions, creatives, errors, extensions and verifications.
 */
package com.ad.core.adFetcher.model

class Wrapper {
    /**
     * These two start at true and false. fallbackOnNoAd instead starts null, so an unset value can
     * be told apart from false.
     */
    var followAdditionalWrappers: Boolean = true
    var allowMultipleAds: Boolean = false
    var fallbackOnNoAd: Boolean? = null
    var adSystem: AdSystem? = null
    var vastAdTagUri: String = ""
    var impressions: MutableList<Impression>? = null
    var creatives: MutableList<Creative>? = null
    var errors: MutableList<String>? = null
    var extensions: MutableList<VastExtension>? = null
    var adVerifications: MutableList<Verification>? = null
    var viewableImpression: ViewableImpression? = null
    var blockedAdCategories: MutableList<BlockedAdCategories>? = null
    var pricing: Pricing? = null
    var xmlString: String? = null
}
