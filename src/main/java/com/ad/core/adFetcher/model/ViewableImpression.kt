/*
 * Holds the Viewable, NotViewable and ViewUndetermined URL lists that ViewableImpressionParser
 * fills.
 */
package com.ad.core.adFetcher.model

class ViewableImpression {
    var id: String? = null
    var viewable: MutableList<String>? = null
    var notViewable: MutableList<String>? = null
    var viewUndetermined: MutableList<String>? = null
    var xmlString: String? = null
}
