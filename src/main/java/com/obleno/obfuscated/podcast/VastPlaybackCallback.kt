/*
 * Checks downloaded VAST XML for the playback flow and loads it into ad breaks. The body is built
 * into a VastContainer with invalid payloads accepted. A non-null container goes to the manager's
 * loadAdBreaks with callback, which then supplies the result. A null container or a failed request
 * is logged with the request URI, and callback gets null. A success with no value returns without
 * calling callback.
 */
package com.obleno.obfuscated.podcast

import android.net.Uri
import com.ad.core.adFetcher.model.VastContainer
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.core.podcast.OblenoAdPodcastManager
import kotlin.jvm.functions.Function2

class VastPlaybackCallback(
    private val manager: OblenoAdPodcastManager,
    private val callback: (Any?) -> Unit,
    private val uri: Uri
) : Function2<URLDataTask, ResultIO, Unit> {

    override fun invoke(task: URLDataTask, result: ResultIO) {
        when (result) {
            is ResultIO.Success -> {
                // The body is cast to String with no try around it, so a non-string value throws.
                val (loadedObject) = result.success ?: return
                val vastString = VastContainer.Builder()
                    .vastXMLContentString(loadedObject as String)
                    .acceptInvalidPayload(true)
                    .build()
                // Unlike the download variant, the built container, not the raw string, is passed
                // on.
                vastString?.let { container ->
                    manager.loadAdBreaks(container, true, callback)
                } ?: run {
                    manager.logErrorFetchingVast(
                        uri.toString(),
                        "Playback stopped due to an error in receiving the VAST file from AIS. In this situation the ads inserted are not monetised, that is the reason for stopping the playback."
                    )
                    callback(null)
                }
            }
            else -> {
                manager.logErrorFetchingVast(
                    uri.toString(),
                    "Playback stopped due to an error in receiving the VAST file from AIS. In this situation the ads inserted are not monetised, that is the reason for stopping the playback." + " / " + result.failure?.message
                )
                callback(null)
            }
        }
    }
}
