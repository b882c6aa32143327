/*
 * Mutable result for one InLine ad, filled in step by step.
 */
package com.raltalin.lamusica.util20.ads

class InlineAd {
    var impressionEvent: List<ImpressionEvent>? = null
    var linearAd: Creative.LinearAd? = null
    var companionAd: Creative.CompanionAd? = null
}
