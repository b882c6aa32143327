package com.ad.core.adFetcher.model

/**
 * An ExecutableResource of a Verification.
 */
class ExecutableResource {
    var apiFramework: String? = null
    var type: String? = null
    var value: String? = null
    /**
     * This element's raw XML, kept beside the parsed fields.
     */
    var xmlString: String? = null
}
