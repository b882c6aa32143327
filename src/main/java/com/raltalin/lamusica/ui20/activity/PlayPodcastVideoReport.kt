/*
 * Like the audio report, invoking it ends the activity's running analytics session.
 */
package com.raltalin.lamusica.ui20.activity

class PlayPodcastVideoReport(private val receiver: MainActivityV2) : (() -> Unit) {
    override fun invoke() {
        receiver.sendAnalyticsSessionReport()
    }
}
