/*
 * Buffers playback analytics events as JSON objects and periodically posts them to a metrics
 * endpoint. Each add*Event method builds an event, stamps it through fillBasicData (timestamp and
 * player ids) and addDateAndAccount (date, account, content), then appends it to eventsJsonArray.
 * The second constructor starts a Timer whose CollectorTask posts track() to the main looper every
 * 20 seconds. track adds a playing and/or buffering snapshot, copies the buffer and sends it on an
 * IO coroutine. After a successful response, removeSentEvents drops exactly those objects on the
 * main thread, and while config.src is non-null no events are recorded or sent.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.api.ApiService
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MediastreamPlayerCollector {

    /**
     * Null means no ping is scheduled; startCollectorPing creates a timer only when this is null,
     * and stopCollectorPing resets it so a later start builds a fresh Timer, since a cancelled
     * java.util.Timer cannot be scheduled again.
     */
    private var collectorTimer: Timer? = null
    /**
     * Stays empty with the no-argument constructor; only the second constructor picks the DEV or
     * PROD host, and sendData hands this value to setEvent.
     */
    var TRACK_HOST = ""
    private val TRACK_HOST_PROD = "https://metrics.example/inbound/v1/event/register/"
    private val TRACK_HOST_DEV = "https://inbound-metrics.dev.example/inbound/v1/event/register/"
    /**
     * Used as both the initial delay and the period, so 20 becomes 20000 ms.
     */
    private val PING_INTERVAL_SECONDS = 20
    /**
     * Shared buffer: the add methods append to it, track reads and copies it, and removeSentEvents
     * trims it after a successful send.
     */
    var eventsJsonArray = JSONArray()
    val TAG = "SDK-Collector"
    /**
     * Stays null with the no-argument constructor, in which case track takes no playing or
     * buffering snapshot and never sends because there is no player context.
     */
    private var mdstrm: MediastreamPlayer? = null
    private var config: MediastreamPlayerConfig? = null


    /**
     * Leaves player and config null and starts no timer; add methods still buffer events because
     * isLocalSource is false, but track returns before sending.
     */
    constructor()

    /**
     * Starts the ping timer immediately, so the first automatic track runs 20 seconds after
     * construction.
     */
    constructor(player: MediastreamPlayer, config: MediastreamPlayerConfig) {
        mdstrm = player
        this.config = config
        this.TRACK_HOST =
            if (config.environment == MediastreamPlayerConfig.Environment.DEV) TRACK_HOST_DEV else TRACK_HOST_PROD

        startCollector()
    }

    /**
     * Swaps the config read by isLocalSource, addDateAndAccount and track; TRACK_HOST is not
     * recomputed and keeps the host chosen at construction.
     */
    fun setNewConfig(config: MediastreamPlayerConfig) {
        this.config = config
    }

    /**
     * A null time leaves player_loading_time out, because org.json removes the key when put is
     * given a null value.
     */
    fun addPlayerLoadEvent(time: Long?) {
        try {
            if (isLocalSource()) return

            val event = JSONObject()
            val data = JSONObject()
            fillBasicData(data)
            data.put("player_loading_time", time)


            event.put("name", "player_loaded")
            event.put("data", data)

            addDateAndAccount(event)
            eventsJsonArray.put(event)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    fun addPlayEvent(position: Long) {
        try {
            if (isLocalSource()) return

            val event = JSONObject()
            val data = JSONObject()
            fillBasicData(data)
            // Negative positions are clamped, so -500 is reported as 0.
            data.put("position", if (position < 0) 0L else position)


            event.put("name", "play")
            event.put("data", data)

            addDateAndAccount(event)
            eventsJsonArray.put(event)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    fun addPauseEvent(position: Long) {
        try {
            if (isLocalSource()) return

            val event = JSONObject()
            val data = JSONObject()
            fillBasicData(data)
            data.put("position", if (position < 0) 0L else position)

            event.put("name", "pause")
            event.put("data", data)

            addDateAndAccount(event)
            eventsJsonArray.put(event)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    fun addContentEndEvent(position: Long?) {
        try {
            if (isLocalSource()) return

            val event = JSONObject()
            val data = JSONObject()
            fillBasicData(data)
            // A null position leaves the key out of the event.
            data.put("position", position)

            event.put("name", "content_end")
            event.put("data", data)

            addDateAndAccount(event)
            eventsJsonArray.put(event)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Records a playing snapshot unless there is no player or an ad is playing, then optionally
     * appends a pause, content-end or seek event. relative_streamed_time is the time since the
     * previous snapshot: with previousCurrentTime 40000 and currentTime 60000 it reports 20000 and
     * stores 60000 for the next call.
     */
    fun addPlayingEvent(currentTime: Long, anotherEvent: EventName) {
        try {
            if (isLocalSource()) return

            if (mdstrm == null || mdstrm?.msPlayer == null) return
            var relativeTime: Long? = null
            // Falls back to 0 when the player has no fixed time; this value is also used as the
            // pause position below.
            val fixedCurrentTime = mdstrm?.fixedCurrentTime ?: 0

            if (mdstrm?.msPlayer?.isPlayingAd() == true) return

            val event = JSONObject()
            val data = JSONObject()
            fillBasicData(data)

            // For VOD the reported position is fixedCurrentTime, not the currentTime argument,
            // which only feeds the streamed-time difference.
            if (mdstrm?.currentMediaConfig?.type == MediastreamPlayerConfig.VideoTypes.VOD) {
                data.put("position", fixedCurrentTime)
                val differentialTime = currentTime - mdstrm?.previousCurrentTime!!

                mdstrm?.previousCurrentTime = currentTime
                data.put("relative_streamed_time", differentialTime)

                data.put("duration", mdstrm?.msPlayer?.getDuration())
                data.put("content_resolution", mdstrm?.resolution)
                data.put("screen_resolution", mdstrm?.screenResolution)
            } else if (mdstrm?.currentMediaConfig?.type == MediastreamPlayerConfig.VideoTypes.LIVE) {
                // For LIVE the position is made relative to the current period: a player position
                // of 125000 with positionInWindowMs 100000 gives 25000.
                relativeTime = mdstrm?.msPlayer?.getCurrentPosition()
                val timeline = mdstrm?.msPlayer?.getCurrentTimeline()

                // With an empty timeline, a LIVE event carries no position, streamed time or
                // resolution, yet it is still sent with bitrate and bandwidth.
                if (timeline != null && !timeline.isEmpty()) {
                    if (mdstrm?.msPlayer?.getCurrentPeriodIndex() != null && mdstrm?.period != null) {
                        relativeTime = relativeTime?.minus((timeline?.getPeriod(
                            mdstrm?.msPlayer?.getCurrentPeriodIndex()!!,
                            mdstrm?.period!!
                        ))?.positionInWindowMs!!)
                    }

                    data.put("position", relativeTime)
                    val differentialTime = currentTime - mdstrm?.previousCurrentTime!!
                    mdstrm?.previousCurrentTime = currentTime
                    data.put("relative_streamed_time", differentialTime)

                    data.put("content_resolution", mdstrm?.resolution)
                    data.put("screen_resolution", mdstrm?.screenResolution)
                }
            }

            // The same bitrate value is filed under the audio or the video key depending on the
            // player type.
            if (mdstrm?.currentMediaConfig?.playerType == MediastreamPlayerConfig.PlayerType.AUDIO) {
                data.put("content_audio_bitrate", mdstrm?.bitrate)
            } else {
                data.put("content_video_bitrate", mdstrm?.bitrate)
            }
            data.put("bandwidth", mdstrm?.bandwidth)

            event.put("name", "playing")
            event.put("data", data)

            addDateAndAccount(event)
            eventsJsonArray.put(event)


            // PAUSE and ENDED append their event and flush at once through track; SEEK only
            // buffers a seek from currentTime to the player's current position until the next
            // ping.
            when (anotherEvent) {
                EventName.PAUSE -> {
                    addPauseEvent(fixedCurrentTime)
                    track()
                }
                EventName.ENDED -> {
                    addContentEndEvent(mdstrm?.msPlayer?.getDuration())
                    track()
                }
                EventName.SEEK -> addSeekEvent(
                    mdstrm?.msPlayer?.getCurrentPosition(),
                    currentTime
                )
                EventName.NONE -> {
                }
            }
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Posts to the main looper, so the timer callback and the post-send cleanup both run on the
     * main thread.
     */
    fun runOnUiThread(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }

    /**
     * bufferingTime is the elapsed milliseconds track computes from bufferingInit.
     */
    fun addBufferingEvent(position: Long?, bufferingTime: Long?) {
        try {
            if (isLocalSource()) return

            val event = JSONObject()
            val data = JSONObject()
            fillBasicData(data)
            data.put("position", position)
            data.put("buffering_time", bufferingTime)

            event.put("name", "buffering")
            event.put("data", data)

            addDateAndAccount(event)
            eventsJsonArray.put(event)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    fun addSeekEvent(position: Long?, fromPosition: Long?) {
        try {
            if (isLocalSource()) return

            val event = JSONObject()
            val data = JSONObject()
            fillBasicData(data)
            data.put("position", position)
            data.put("from_position", fromPosition)

            event.put("name", "seek")
            event.put("data", data)

            addDateAndAccount(event)
            eventsJsonArray.put(event)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Calling this again while a timer exists does nothing, because startCollectorPing checks for
     * null.
     */
    fun startCollector() {
        startCollectorPing()
    }

    fun stopCollector() {
        stopCollectorPing()
    }

    /**
     * Returns the same object it was given; timestamp records when the event was built, not when
     * it is sent.
     */
    private fun fillBasicData(json: JSONObject): JSONObject {
        try {
            json.put("timestamp", getFormatedCurrentDate())
            json.put("playback_id", mdstrm?.pBId)
            json.put("session_id", mdstrm?.sId)
            json.put("unique_id", mdstrm?.uId)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
        return json
    }

    /**
     * With a null config, account_id and content_id are omitted because their values are null.
     */
    private fun addDateAndAccount(json: JSONObject) {
        try {
            json.put("date", getFormatedCurrentDate())
            json.put("account_id", config?.accountID)
            json.put("content_id", config?.id)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    fun getFormatedCurrentDate(): String {
        val now = Calendar.getInstance().time
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe; the Z
        // pattern in UTC yields a +0000 suffix.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat.format(now)
    }

    private fun startCollectorPing() {
        try {
            if (collectorTimer == null) {
                collectorTimer = Timer()
                // The first run comes after 20000 ms and then repeats every 20000 ms.
                collectorTimer!!.schedule(
                    CollectorTask(),
                    (PING_INTERVAL_SECONDS * 1000).toLong(),
                    (PING_INTERVAL_SECONDS * 1000).toLong()
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    private fun stopCollectorPing() {
        try {
            if (collectorTimer != null) {
                collectorTimer!!.cancel() //Terminates this timer,discarding any currently scheduled tasks.
                // Purging after cancel clears the cancelled tasks from the queue before the
                // reference is dropped.
                collectorTimer!!.purge()
                collectorTimer = null
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * run executes on the Timer's own background thread, so it posts track to the main looper
     * instead of calling it directly.
     */
    inner class CollectorTask : TimerTask() {
        override fun run() {
            runOnUiThread(Runnable {
                track()
            })
        }
    }

    /**
     * Any exception counts as offline, so track keeps the events buffered for a later ping.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        return try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo!!.isConnected
        } catch (e: Exception) {
            false
        }
    }

    /**
     * A non-null src makes every add method and track return early.
     */
    private fun isLocalSource(): Boolean {
        return config?.src != null
    }

    /**
     * Names the follow-up event addPlayingEvent should append after its playing snapshot.
     */
    enum class EventName {
        PAUSE, SEEK, ENDED, NONE
    }

    fun track() {
        try {
            // Only an explicit false stops tracking; a null config passes this check.
            if (config?.trackEnable == false) return
            if(isLocalSource()) return
            val event = JSONObject()
            if (mdstrm != null) {

                if (mdstrm?.isPlaying() == true) {

                    if (mdstrm?.currentMediaConfig?.type == MediastreamPlayerConfig.VideoTypes.VOD) {
                        // For VOD the player's fixed time is passed as currentTime, so the
                        // streamed-time delta is measured on that clock.
                        addPlayingEvent(mdstrm?.fixedCurrentTime!!, EventName.NONE)
                    } else if (mdstrm?.currentMediaConfig?.type == MediastreamPlayerConfig.VideoTypes.LIVE) {
                        // Uses the same period-relative position as addPlayingEvent, and skips the
                        // snapshot when the timeline is empty or the result is null.
                        var absolatueTime: Long? = mdstrm?.msPlayer?.getCurrentPosition()
                        val timeline = mdstrm?.msPlayer?.getCurrentTimeline()

                        if (timeline != null && !timeline.isEmpty()) {
                            if (mdstrm?.msPlayer?.getCurrentPeriodIndex() != null && mdstrm?.period != null) {
                                absolatueTime = absolatueTime?.minus((timeline?.getPeriod(
                                    mdstrm?.msPlayer?.getCurrentPeriodIndex()!!,
                                    mdstrm?.period!!
                                ))?.positionInWindowMs!!)
                            }

                            if (absolatueTime != null) {
                                addPlayingEvent(absolatueTime, EventName.NONE)
                            }
                        }

                    }
                }
                // Reports the buffering time accumulated since bufferingInit, then resets it, so
                // each ping counts only new stall time: starting at T, a tick at T+20000 reports
                // 20000.
                if (mdstrm?.isBuffering() == true) {
                    val current = System.currentTimeMillis()
                    val differentialTime = current - mdstrm?.bufferingInit!!
                    addBufferingEvent(mdstrm?.currentPosition, differentialTime)
                    mdstrm?.bufferingInit = System.currentTimeMillis()
                }
            }
            Log.d(TAG, "AnalyticsTrack: $eventsJsonArray")

            if (eventsJsonArray.length() > 0) {
                val playerContext = mdstrm?.playerContext
                // Without a context or a connection, the events stay buffered and are retried at
                // the next ping.
                if (playerContext == null || !isNetworkAvailable(playerContext)) return
                updateDateField()
                val sentEvents = JSONArray()
                // A shallow copy holding the same JSONObject instances, so removeSentEvents can
                // match them by identity while the buffer keeps growing.
                for (i in 0 until eventsJsonArray.length()) sentEvents.put(eventsJsonArray.get(i))
                event.put("data", sentEvents)

                // Sending runs off the main thread, so track returns before the request completes.
                GlobalScope.launch {
                    sendData(event)
                }
            }
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    private fun updateDateField() {
        val date = getFormatedCurrentDate()
        val length = eventsJsonArray.length()
        for (i in 0 until length) {
            val jsonObject = eventsJsonArray.getJSONObject(i)
            // optString returns an empty string for a missing key, so only events without a date
            // get the send time.
            if (jsonObject.optString("date") == "") {
                jsonObject.put("date", date) // Update the date field
            }
        }
    }

    private fun removeSentEvents(sent: JSONArray) {
        // Walks backwards so removing index i does not shift the entries still to be checked.
        for (i in eventsJsonArray.length() - 1 downTo 0) {
            val item = eventsJsonArray.get(i)
            for (j in 0 until sent.length()) {
                // Identity comparison removes only the objects that were sent; an equal-looking
                // event added later stays.
                if (sent.get(j) === item) {
                    eventsJsonArray.remove(i)
                    break
                }
            }
        }
    }

    private suspend fun sendData(data: JSONObject) {
        withContext(Dispatchers.IO) {
            try {
                val requestBody = data.toString()
                    .toRequestBody("application/json".toMediaType())

                // The client is built from the environment of a freshly created default config
                // rather than this.config, while TRACK_HOST goes to setEvent together with the
                // body.
                val api = ApiService.invoke(MediastreamPlayerConfig().environment.url)

                val response = api.setEvent(
                    TRACK_HOST,
                    requestBody
                )

                if (response.isSuccessful) {
                    Log.d(TAG, response.toString())
                    // Only the events that were sent are removed, on the main thread, so events
                    // added meanwhile stay buffered for the next ping.
                    val sent = data.getJSONArray("data")
                    runOnUiThread(Runnable { removeSentEvents(sent) })
                } else {
                    Log.e(TAG, "API Error: ${response.errorBody()}")
                }
            } catch (e: Exception) {
                // Network or parsing exceptions also leave the buffer untouched for a retry.
                Log.e(TAG, "API Error: ${e}")
            }

        }
    }

}
