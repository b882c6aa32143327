package com.raltalin.lamusica.service20

import android.os.CountDownTimer
import android.util.Log
import android.widget.Toast
import androidx.media.MediaBrowserServiceCompat
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.model20.PodcastContent
import com.raltalin.lamusica.model20.PodcastsResponse
import com.raltalin.lamusica.model20.StationContent
import com.raltalin.lamusica.network20.v2.repository.PodcastApiRepository
import com.raltalin.lamusica.util20.MediaNavigationUtil
import com.raltalin.lamusica.util20.ShareUtil
import com.raltalin.lamusica.util20.UserPropertiesUtil
import com.raltalin.lamusica.util20.ads.AdsManager
import com.raltalin.lamusica.util20.downloads.Recording
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LaMusicaService : MediaBrowserServiceCompat() {

    private var recordingName: String = ""
    private var inputStream: InputStream? = null
    private var fileOutputStream: FileOutputStream? = null
    private var isRecording = false
    private var tempRecording: Recording? = null
    /**
     * Ten minutes in milliseconds (1000 * 60 * 10 = 600000), the countdown length and the cap for
     * one recording.
     */
    private val maxRecordingTime: Long = (1000 * 60 * 10).toLong()
    private var recordingTime = 0L
    private var countDownTimer: CountDownTimer? = null

    lateinit var currentStationContent: StationContent

    private var podcastContent: PodcastContent? = null
    private val podcastApiRepository = PodcastApiRepository()
    private var timestamp: String? = null

    private fun startRecording(streamUrl: String) {
        Log.d("RadioRecord", "startRecording - streamUrl: $streamUrl")
        startCountDownTimer()
        CoroutineScope(Dispatchers.IO).launch {
            isRecording = true

            // Temp Recording
            tempRecording = Recording()

            // Open the audio stream
            val time = System.currentTimeMillis() / 1000
            // Seconds since the epoch, prefixed with the station slug when a station is set, so
            // each recording gets its own file name.
            var fileName = time.toString()
            if (::currentStationContent.isInitialized) {
                fileName = currentStationContent.slug + time
            }
            val localFile = File(applicationContext.filesDir, "${fileName}.aac")
            val url = URL(streamUrl)
            inputStream = url.openStream()
            fileOutputStream = FileOutputStream(localFile)
            Log.d("RadioRecord", "FileOutputStream: $localFile")

            val content = currentStationContent

            tempRecording = Recording(
                time.toString(),
                true,
                "MM-dd-yyyy HH:mm:ss",
                "0 KB",
                "${fileName}.aac",
                recordingName.ifEmpty { content.title.en },
                "",
                content.id,
                content.callSign,
                content.title.en,
                content.images.thumbnail.portrait
            )

            try {
                var byteData: Int

                // Write the audio stream to the local file
                while (inputStream?.read().also { byteData = it!! } != -1) {
                    fileOutputStream!!.write(byteData)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun stopRecordingByStateChange(state: String) {
        // Only stops when a recording is running, so a state change while idle does not save an
        // entry.
        if (isRecording) {
            stopRecording()
            Log.d("RadioRecord", "Stop recording by $state")
        }
    }

    private fun stopRecording() {
        CoroutineScope(Dispatchers.IO).launch {
            isRecording = false

            // Close the audio stream
            inputStream?.close()
            Log.d("RadioRecord", "stopRecording")

            // Save the recording
            saveRecording()
            // The timer is cancelled only after saving, so the recordingTime read in saveRecording
            // is the value from the last tick.
            cancelCountDownTimer()
        }
    }

    private fun saveRecording() {
        Log.d("RadioRecord", "Save Recording")
        val userProperties = UserPropertiesUtil
        val downloadedFiles = userProperties.getDownloadedFiles(applicationContext)

        if (tempRecording != null) {
            // Entries with an empty id or fileName, or whose file is missing, are skipped, but the
            // downloaded-files list is still saved below.
            if (tempRecording!!.id.isNotEmpty() && tempRecording!!.fileName.isNotEmpty()) {
                val file = File(applicationContext.filesDir, tempRecording!!.fileName)
                if (file.exists()) {
                    Log.d("RadioRecord", "File path: ${file.path}")
                    Log.d("RadioRecord", "File size: ${getFileSize(file)}")
                    Log.d("RadioRecord", "File date: ${getDate()}")

                    val recording = Recording(
                        tempRecording!!.id,
                        true,
                        getDate(),
                        getFileSize(file)!!,
                        tempRecording!!.fileName,
                        tempRecording!!.title,
                        (maxRecordingTime - recordingTime).toString(),
                        tempRecording!!.stationId,
                        tempRecording!!.callSign,
                        tempRecording!!.stationTitle,
                        tempRecording!!.imageUrl
                    )
                    downloadedFiles.recordings.add(recording)
                }
            }
        }

        userProperties.saveDownloadedFiles(applicationContext, downloadedFiles)
    }


    private fun getDate(): String {
        val calendar = Calendar.getInstance()
        val date = calendar.time
        val dateFormat = SimpleDateFormat("MM-dd-yyyy HH:mm:ss")
        return dateFormat.format(date)
    }

    private fun getFileSize(file: File?): String? {
        // Integer division truncates at each step. For example, 2621440 bytes gives 2560 KB, which
        // is shown as "2 MB"; anything under 1024 bytes shows as "0 KB".
        val fileSizeMB = file!!.length() / 1024 // KB
        if (fileSizeMB >= 1024) {
            return "${fileSizeMB /1024} MB"
        }
        return "$fileSizeMB KB"
    }



    private fun startCountDownTimer() {
        Log.d("RadioRecord", "startCountDownTimer")
        recordingTime = 0L
        // Ticks every second to track the remaining time; onFinish stops and saves the recording
        // once the ten minutes run out.
        countDownTimer = object : CountDownTimer(maxRecordingTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Holds the milliseconds still remaining, not the elapsed time, so the saved
                // duration is maxRecordingTime minus this value.
                recordingTime = millisUntilFinished
            }

            override fun onFinish() {
                stopRecording()
            }
        }.start()
    }

    private fun cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
    }

    private fun getSinglePodcast(podcastId: String) {
        // When the same podcast is already held, no request is made and only its ad settings are
        // applied again.
        if (podcastContent != null && podcastContent?.id == podcastId) {
            AdsManager.setAdvertisementSettings(podcastContent!!.advertisementSettings)
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            val podcastsResponse = podcastApiRepository.getSinglePodcast(podcastId)
            if (podcastsResponse != null) {
                // Only the first item of the response is used, cast to PodcastContent.
                podcastContent = podcastsResponse.items[0] as PodcastContent

                podcastContent?.let { podcastContent ->

                    MediaNavigationUtil.setContentBase(podcastContent)

                    AnalyticsManager.setContentBase(podcastContent)

                    AnalyticsManager.startPodcastSession(podcastId) {
                        getCurrentPage(MediaNavigationUtil.indexPosition)
                    }

                    ShareUtil.setAudioContentSlug(podcastContent.slug)

                    // AdsManager
                    AdsManager.setAdvertisementSettings(podcastContent.advertisementSettings)
                }
            }
        }
    }



    private fun findEpisodeById(podcastId: String, episodeId: String, page: Int, mediaResumed: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            val podcastsResponse = podcastApiRepository.getEpisodes(podcastId, page, timestamp)
            if (podcastsResponse != null) {
                when (podcastsResponse) {
                    is PodcastsResponse.Success -> {
                        // Keeps the timestamp from the response so the following page requests
                        // pass the same value; a null timestamp is stored as "".
                        timestamp = if (podcastsResponse.data.pagination.timestamp != null) {
                            podcastsResponse.data.pagination.timestamp!!
                        } else {
                            ""
                        }

                        val episodes = podcastsResponse.data.items

                        getSinglePodcast(podcastId = podcastId)

                        episodes.forEachIndexed { index, podcastEpisode ->
                            if (podcastEpisode.id == episodeId) {
                                Log.d("PodcastPlayer", "$episodeId was found!!")

                                // Converts the position within the page to a position across all
                                // pages, count * (currentPage - 1) + index. For example, with 20
                                // per page, page 3 and index 4, the result is 44.
                                val episodeIndex = index + (podcastsResponse.data.pagination.count * podcastsResponse.data.pagination.currentPage - podcastsResponse.data.pagination.count)
                                MediaNavigationUtil.setIndexPosition(episodeIndex)

                                loadEpisode(podcastEpisode, mediaResumed)
                                return@launch
                            }
                        }
                        // Walks forward one page at a time until the episode is found or
                        // totalPages is reached; if it is never found, nothing is loaded.
                        if (page + 1 <= podcastsResponse.data.pagination.totalPages) {
                            Log.d("PodcastPlayer", "Search in the next page: ${page + 1}")
                            findEpisodeById(podcastId, episodeId, page + 1, mediaResumed)
                        }
                    }
                    is PodcastsResponse.Error -> {
                        Toast.makeText(applicationContext, applicationContext.resources.getString(R.string.content_connection_error), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    private fun findEpisodeByIndex(podcastId: String, episodeIndex: Int, page: Int, mediaResumed: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            // episodeIndex is looked up within this single page only, and an index outside it
            // loads nothing.
            val podcastsResponse = podcastApiRepository.getEpisodes(podcastId, page, "")
            if (podcastsResponse != null) {
                when (podcastsResponse) {
                    is PodcastsResponse.Success -> {
                        val episodes = podcastsResponse.data.items

                        getSinglePodcast(podcastId = podcastId)

                        val episode = episodes.getOrNull(episodeIndex)
                        episode?.let {
                            loadEpisode(it, mediaResumed = mediaResumed)
                        }
                    }
                    is PodcastsResponse.Error -> {
                        Toast.makeText(applicationContext, applicationContext.resources.getString(R.string.content_connection_error), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }
}
