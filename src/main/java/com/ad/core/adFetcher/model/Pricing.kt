package com.ad.core.adFetcher.model

import java.math.BigDecimal

/**
 * The Pricing of an InLine or Wrapper.
 */
class Pricing {
    var model: String? = null
    var currency: String? = null
    /**
     * BigDecimal keeps the price exact, with no binary rounding.
     */
    var value: BigDecimal? = null
    var xmlString: String? = null
}
