package com.raltalin.lamusica.ui20

import android.app.DownloadManager
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.net.URL
import kotlin.concurrent.thread
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager

/*
 * Robolectric's DownloadManager keeps the requests it is given and downloads nothing. This shadow
 * does what the system's download service does with one: it fetches the request's URI into its
 * destination file, marks the download successful (or failed) and tells the app with
 * ACTION_DOWNLOAD_COMPLETE.
 */
@Implements(DownloadManager::class)
class ShadowDownloadingManager : ShadowDownloadManager() {
    @Implementation
    override fun enqueue(request: DownloadManager.Request): Long {
        // The shadow records the request first, so the id and its request are known before the
        // download runs.
        val id = super.enqueue(request)
        val download = Shadow.extract<ShadowRequest>(request)
        // The fetch runs off the main thread, so enqueue returns the id right away, as the
        // system's does.
        thread {
            val status = try {
                URL(download.uri.toString()).openStream().use { input ->
                    File(download.destination.path!!).outputStream().use { input.copyTo(it) }
                }
                DownloadManager.STATUS_SUCCESSFUL
            } catch (e: IOException) {
                DownloadManager.STATUS_FAILED
            }
            // The status is set and the broadcast sent on the main looper, where the app's
            // receiver runs.
            Handler(Looper.getMainLooper()).post {
                download.status = status
                val app = RuntimeEnvironment.getApplication()
                app.sendBroadcast(
                    Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)
                        .setPackage(app.packageName)
                )
            }
        }
        return id
    }
}
