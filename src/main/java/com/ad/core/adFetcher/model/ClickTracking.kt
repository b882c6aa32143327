package com.ad.core.adFetcher.model

/**
 * A ClickTracking, NonLinearClickTracking or CompanionClickTracking URL.
 */
class ClickTracking {
    /**
     * Shared by three tags; which one it came from is not recorded.
     */
    var id: String? = null
    var value: String? = null
    var xmlString: String? = null
}
