/*
 * Copies fetched ad parameters, verification entries and extensions onto an ad break's data, which
 * must be an AdDataImpl because the cast throws otherwise.
 */
package com.obleno.obfuscated.podcast

import com.ad.core.adBaseManager.internal.AdDataImpl
import com.ad.core.adFetcher.model.AdParameters
import com.ad.core.adFetcher.model.AdVerification
import com.ad.core.adFetcher.model.Extension
import kotlin.jvm.functions.Function3

internal class AdParametersCallback(private val ad: AdBreak) :
    Function3<AdParameters?, List<AdVerification>?, List<Extension>?, Unit> {
    override fun invoke(p1: AdParameters?, p2: List<AdVerification>?, p3: List<Extension>?) {
        val adData = ad.adData as AdDataImpl
        adData.setAdParametersString(
            p1?.value
        )
        // If inLine is null, both lists are dropped, but the parameters string is still set.
        adData.inlineAd.inLine?.adVerifications = p2
        adData.inlineAd.inLine?.extensions = p3
    }
}
