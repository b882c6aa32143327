/*
 * Holds one Verification: its vendor, JavaScript and executable resources, tracking events and
 * parameters text, as VerificationParser fills them.
 */
package com.ad.core.adFetcher.model

/**
 * A Verification of AdVerifications.
 */
class Verification : AdVerification {
    var vendor: String? = null
    var javaScriptResources: MutableList<JavaScriptResource>? = null
    var executableResources: MutableList<ExecutableResource>? = null
    var trackingEvents: MutableList<TrackingVerification>? = null
    var verificationParameters: String? = null
    var xmlString: String? = null
}
