/*
 * Stands in for the Fetch2 download library (com.tonyodev.fetch2, not served here), with the
 * members the older radio screen (ui20/fragment/radios/RadiosFragment) calls: it downloads each
 * queued request's url over OkHttp into the request's file, as many at once as the configuration's
 * concurrent limit, higher priority first.
 */
package com.tonyodev.fetch2

import android.content.Context
import okhttp3.OkHttpClient
import okhttp3.Request as HttpRequest
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class FetchConfiguration private constructor(val context: Context, val downloadConcurrentLimit: Int) {
    class Builder(context: Context) {
        private val appContext = context.applicationContext
        private var downloadConcurrentLimit = 1

        fun setDownloadConcurrentLimit(limit: Int): Builder {
            downloadConcurrentLimit = limit
            return this
        }

        fun build() = FetchConfiguration(appContext, downloadConcurrentLimit)
    }
}

enum class Priority { LOW, NORMAL, HIGH }

/** The networks a download may use; this stand-in downloads over whatever network there is. */
enum class NetworkType { ALL, WIFI_ONLY }

/** What to do when the request's file exists: this stand-in always replaces it. */
enum class EnqueueAction { REPLACE_EXISTING }

/** One download: the url into the file at the path. */
class Request(val url: String, val file: String) {
    var priority = Priority.NORMAL
    var networkType = NetworkType.ALL
    var tag: String? = null
    var enqueueAction = EnqueueAction.REPLACE_EXISTING
}

fun interface Func<R> {
    fun call(result: R)
}

class Fetch private constructor(configuration: FetchConfiguration) {
    private val client = OkHttpClient()
    private val executor: ExecutorService = Executors.newFixedThreadPool(configuration.downloadConcurrentLimit)

    /** Queues the downloads and gives the callback the queued requests. */
    fun enqueue(requests: List<Request>, func: Func<List<Request>>?): Fetch {
        val queued = requests.sortedByDescending { it.priority }
        for (request in queued) executor.execute { download(request) }
        func?.call(queued)
        return this
    }

    /** Writes the body into a part file beside the target, which replaces the target once complete. */
    private fun download(request: Request) {
        val target = File(request.file)
        val part = File(target.path + ".part")
        // Neither a failed status nor an exception is reported anywhere. Fetch itself marks such a
        // download failed and tells its listeners.
        try {
            client.newCall(HttpRequest.Builder().url(request.url).build()).execute().use { response ->
                if (!response.isSuccessful) return
                part.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
            }
            if (!part.renameTo(target)) part.delete()
        } catch (e: Exception) {
            part.delete()
        }
    }

    companion object {
        fun getInstance(fetchConfiguration: FetchConfiguration) = Fetch(fetchConfiguration)
    }
}
