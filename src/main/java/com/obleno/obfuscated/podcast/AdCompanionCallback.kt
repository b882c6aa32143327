/*
 * Attaches successfully fetched, non-empty companion HTML to the ad break's data; failures and
 * null or empty HTML are ignored.
 */
package com.obleno.obfuscated.podcast

import com.ad.core.utils.phone.ResultIO
import com.obleno.core.podcast.OblenoAdPodcastManager
import kotlin.jvm.functions.Function1

internal class AdCompanionCallback(private val manager: OblenoAdPodcastManager, private val ad: AdBreak) :
    Function1<ResultIO, Unit> {
    override fun invoke(p1: ResultIO) {
        when (p1) {
            is ResultIO.Success -> {
                (p1.success?.first)?.let { html ->
                    if (html.isNotEmpty()) {
                        ad.adData.addAdCompanion(html)
                        // Notifies the break manager, if one exists, so that the added companion
                        // is picked up.
                        manager.adBreakManager?.adUpdated(ad)
                    }
                }
            }
        }
    }
}
