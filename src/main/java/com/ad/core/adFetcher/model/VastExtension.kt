package com.ad.core.adFetcher.model

/**
 * An Extension of an InLine or Wrapper.
 */
class VastExtension : Extension {
    var type: String? = null
    var adContext: String? = null
    var companionZoneId: String? = null
    var position: String? = null
    /**
     * A VastExtension can carry its own Verifications, apart from InLine's.
     */
    var adVerifications: MutableList<Verification>? = null
    var value: String? = null
    var xmlString: String? = null
}
