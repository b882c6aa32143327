/*
 * Checks downloaded VAST XML for the download flow before passing it on. A VastContainer is built
 * from the body with invalid payloads accepted. When build returns a container, callback gets the
 * original string. When build returns null or the request fails, the error is logged with the
 * request URI and callback gets null. A success carrying no value returns without calling
 * callback.
 */
package com.obleno.obfuscated.podcast

import android.net.Uri
import com.ad.core.adFetcher.model.VastContainer
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.core.podcast.OblenoAdPodcastManager
import kotlin.jvm.functions.Function2

internal class VastDownloadCallback(
    private val manager: OblenoAdPodcastManager,
    private val callback: (Any?) -> Unit,
    private val uri: Uri
) :
    Function2<URLDataTask, ResultIO, Unit> {
    override fun invoke(t: URLDataTask, r: ResultIO) {
        when (r) {
            is ResultIO.Success -> {
                // The body must be a String here; the non-null cast is outside any try, so another
                // type throws.
                val (loadedObject) = r.success ?: return
                // The raw XML is only handed on when it builds into a VAST container
                val vastString = VastContainer.Builder()
                    .vastXMLContentString(loadedObject as String)
                    .acceptInvalidPayload(true)
                    .build()
                vastString?.let {
                    callback(loadedObject)
                } ?: kotlin.run {
                    manager.logErrorFetchingVast(
                        uri.toString(),
                        "Download stopped due to an error in receiving the VAST file from AIS. In this situation the ads inserted are not monetised, that is the reason for stopping the download."
                    )
                    callback(null)
                }

            }
            else -> {
                // A null failure leaves the text null after the ' / ' separator.
                manager.logErrorFetchingVast(
                    uri.toString(),
                    "Download stopped due to an error in receiving the VAST file from AIS. In this situation the ads inserted are not monetised, that is the reason for stopping the download." + " / " + r.failure?.message
                )
                callback(null)
            }
        }
    }
}
