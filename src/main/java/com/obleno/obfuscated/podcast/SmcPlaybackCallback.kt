/*
 * Turns a downloaded SMC JSON payload into VAST for the playback flow. The success body is parsed
 * with Moshi into smcModel and converted by the manager's vastFromScmFile. The result goes to the
 * manager's loadAdBreaks, which receives callback and so produces the final answer. A parse
 * failure, a null conversion or a failed request is logged with the request URI, and callback gets
 * null. A success carrying no value returns without calling callback.
 */
package com.obleno.obfuscated.podcast

import android.net.Uri
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.core.podcast.OblenoAdPodcastManager
import com.obleno.core.podcast.internal.model.smcModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlin.jvm.functions.Function2

internal class SmcPlaybackCallback(
    private val manager: OblenoAdPodcastManager,
    private val callback: (Any?) -> Unit,
    private val uri: Uri
) :
    Function2<URLDataTask, ResultIO, Unit> {
    override fun invoke(t: URLDataTask, r: ResultIO) {
        when (r) {
            is ResultIO.Success -> {
                val (loadedObject) = r.success ?: return
                val moshi = Moshi.Builder().build()
                val adapter: JsonAdapter<smcModel> = moshi.adapter(smcModel::class.java)
                // A payload that does not parse is treated as having no SMC model
                val model: smcModel? = try {
                    // A non-string body fails the cast inside the try and ends in the error
                    // branch.
                    adapter.fromJson(loadedObject as String?)
                } catch (e: Exception) {
                    println("Not quite a smc file")
                    null
                }

                val vastString = model?.let { manager.vastFromScmFile(it) }
                if (vastString != null) {
                    // The flag here is false, while the VAST playback path passes true; callback
                    // is forwarded rather than called here.
                    manager.loadAdBreaks(vastString, false, callback)
                } else {
                    manager.logErrorFetchingVast(
                        uri.toString(),
                        "Playback stopped due to an error in receiving the VAST file from AIS. In this situation the ads inserted are not monetised, that is the reason for stopping the playback."
                    )
                    callback(null)
                }
            }
            else -> {
                // Only this failure branch also prints the message to standard output before
                // logging it.
                println("OblenoAdPodcastManager::error fetching SMC" + " - Playback stopped due to an error in receiving the VAST file from AIS. In this situation the ads inserted are not monetised, that is the reason for stopping the playback." + " / " + r.failure?.message)
                manager.logErrorFetchingVast(
                    uri.toString(),
                    "Playback stopped due to an error in receiving the VAST file from AIS. In this situation the ads inserted are not monetised, that is the reason for stopping the playback." + " / " + r.failure?.message
                )
                callback(null)
            }
        }
    }
}
