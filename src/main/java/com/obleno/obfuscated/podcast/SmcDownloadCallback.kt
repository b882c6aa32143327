/*
 * Turns a downloaded SMC JSON payload into VAST for the download flow. The success body is parsed
 * with Moshi into smcModel and converted by the manager's vastFromScmFile, and the result is
 * handed to callback. A parse failure, a null conversion or a failed request is logged with the
 * request URI, and callback gets null. A success carrying no value returns without calling
 * callback.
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

internal class SmcDownloadCallback(
    private val manager: OblenoAdPodcastManager,
    private val callback: (Any?) -> Unit,
    private val uri: Uri
) :
    Function2<URLDataTask, ResultIO, Unit> {
    override fun invoke(t: URLDataTask, r: ResultIO) {
        when (r) {
            is ResultIO.Success -> {
                // Only the first component of the success value is used as the body.
                val (loadedObject) = r.success ?: return
                val moshi = Moshi.Builder().build()
                val adapter: JsonAdapter<smcModel> = moshi.adapter(smcModel::class.java)
                // A payload that does not parse is treated as having no SMC model
                val model: smcModel? = try {
                    // A non-string body fails the cast inside the try and is treated like
                    // malformed JSON.
                    adapter.fromJson(loadedObject as String?)
                } catch (e: Exception) {
                    println("Not quite a smc file")
                    null
                }

                val vastString = model?.let { manager.vastFromScmFile(it) }
                if (vastString != null) {
                    println("Vast string ${vastString.xmlString}")
                    // The converted VAST object itself is passed on here, not loaded into ad
                    // breaks as the playback variant does.
                    callback(vastString)
                } else {
                    manager.logErrorFetchingVast(
                        uri.toString(),
                        "Download stopped due to an error in receiving the VAST file from AIS. In this situation the ads inserted are not monetised, that is the reason for stopping the download."
                    )
                    callback(null)
                }
            }
            else -> {
                // The failure message follows the ' / ' separator; a null failure adds the text
                // null.
                manager.logErrorFetchingVast(
                    uri.toString(),
                    "Download stopped due to an error in receiving the VAST file from AIS. In this situation the ads inserted are not monetised, that is the reason for stopping the download." + " / " + r.failure?.message
                )
                callback(null)
            }
        }
    }
}
