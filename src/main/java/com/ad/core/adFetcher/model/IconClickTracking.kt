package com.ad.core.adFetcher.model

/**
 * An IconClickTracking URL of an Icon.
 */
class IconClickTracking {
    var id: String? = null
    var value: String? = null
    /**
     * This element's raw XML, kept beside the parsed fields.
     */
    var xmlString: String? = null
}
