/*
 * Holds one Creative: its ids, sequence and framework, whichever of Linear, NonLinearAds and
 * CompanionAds it carries, and its extensions. Each field starts null.
 */
package com.ad.core.adFetcher.model

class Creative {
    var creativeId: String? = null
    var adId: String? = null
    var sequence: Int? = null
    var apiFramework: String? = null
    var universalAdId: UniversalAdId? = null
    var linear: Linear? = null
    var nonLinearAds: NonLinearAds? = null
    var companionAds: CompanionAds? = null
    var creativeExtensions: MutableList<CreativeExtension>? = null
    var xmlString: String? = null
}
