/*
 * Groups a creative's Companion entries with the required attribute and the element's source XML.
 */
package com.ad.core.adFetcher.model

class CompanionAds {
    var required: String? = null
    var companionList: MutableList<CompanionVast>? = null
    var xmlString: String? = null
}
