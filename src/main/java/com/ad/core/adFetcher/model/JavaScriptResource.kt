package com.ad.core.adFetcher.model

/**
 * A JavaScriptResource of a Verification.
 */
class JavaScriptResource {
    var apiFramework: String? = null
    var browserOptional: Boolean? = null
    var value: String? = null
    /**
     * This element's raw XML, kept beside the parsed fields.
     */
    var xmlString: String? = null
}
