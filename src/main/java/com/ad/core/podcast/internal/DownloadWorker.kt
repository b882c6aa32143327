/*
 * Downloads the file at the URL given under FROM_URL to the path given under TO_FILE as a
 * WorkManager coroutine job, doing the blocking network and file work on the IO dispatcher. Bytes
 * are copied in 4096-byte chunks, and progress is published through setProgress under the
 * companion keys, with a status of success while copying, cancel when the job is stopped, and
 * finish once the copy loop exits.
 */
package com.ad.core.podcast.internal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DownloadWorker(appContext: Context, workerParameters: WorkerParameters)
    : CoroutineWorker(appContext, workerParameters) {

    /**
     * Key names and status values shared with any observer reading this worker's input or progress
     * data; note that the DOWNLOADED key's string is "total".
     */
    companion object {
        const val STATUS = "status"
        const val DOWNLOADED = "total"
        const val FILE_LENGTH = "fileLength"
        const val ERROR = "error"

        const val STATUS_SUCCESS = "success"
        const val STATUS_CANCEL = "cancel"
        const val STATUS_ERROR = "error"
        const val STATUS_FINISH = "finish"

        const val TAG = "DownloadWorker"

        const val FROM_URL = "from"
        const val TO_FILE = "to"
    }

    /**
     * Returns failure when either input key is missing, when the response code is not 200, or when
     * any exception is thrown while connecting or copying; otherwise returns success.
     */
    override suspend fun doWork(): Result {
        val fromUrl = inputData.getString(FROM_URL) ?: return Result.failure()
        val toFileSrc = inputData.getString(TO_FILE) ?: return Result.failure()

        return withContext(Dispatchers.IO) {
            val url = URL(fromUrl)
            try {
                val connection = url.openConnection() as HttpURLConnection
                connection.connect()
                // HttpURLConnection reports -1 when the server sends no length, so FILE_LENGTH can
                // be -1 in every progress update.
                val fileLength = connection.contentLength.toLong()
                val responseCode = connection.responseCode

                if (responseCode != 200) {
                    return@withContext Result.failure()
                }

                // The false flag truncates any existing file at the target path, and use closes
                // both streams even when an exception is thrown.
                BufferedInputStream(connection.inputStream).use { input ->
                    FileOutputStream(toFileSrc, false).use { output ->
                        setProgress(
                            workDataOf(
                                DOWNLOADED to 0,
                                FILE_LENGTH to fileLength,
                                STATUS to STATUS_SUCCESS,
                            )
                        )
                        val buffer = ByteArray(4096)
                        var total: Long = 0
                        var lastProgress: Long = 0
                        var count: Int
                        // report progress roughly every 100 KiB
                        var progressDelta = 100 * 1024L
                        // The also block stores the byte count before comparing it with -1, which
                        // marks end of stream.
                        while (input.read(buffer, 0, buffer.size).also {
                                count = it
                            } != -1) {
                            total += count.toLong()
                            lastProgress += count.toLong()
                            output.write(buffer, 0, count)
                            // The chunk just read is written before this check, so it stays in the
                            // file when the job stops.
                            if (isStopped) {
                                setProgress(
                                    workDataOf(
                                        DOWNLOADED to total,
                                        FILE_LENGTH to fileLength,
                                        STATUS to STATUS_CANCEL
                                    )
                                )
                                break
                            }
                            // Subtracting the threshold instead of resetting keeps the overshoot;
                            // for example, a running count of 103000 triggers a report and leaves
                            // 600 toward the next one.
                            if (lastProgress >= progressDelta) {
                                lastProgress -= progressDelta
                                setProgress(
                                    workDataOf(
                                        DOWNLOADED to total,
                                        FILE_LENGTH to fileLength,
                                        STATUS to STATUS_SUCCESS,
                                    )
                                )
                            }
                        }
                        output.flush()
                    }
                }
                // DOWNLOADED is set to fileLength rather than the running byte count.
                setProgress(
                    workDataOf(
                        DOWNLOADED to fileLength,
                        FILE_LENGTH to fileLength,
                        STATUS to STATUS_FINISH,
                    )
                )
                connection.disconnect()
                Result.success()
            } catch (e: Exception) {
                Result.failure()
            }
        }
    }
}
