package com.raltalin.lamusica.service20

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.util.Log
import androidx.media.MediaBrowserServiceCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.model20.Schedule
import com.raltalin.lamusica.model20.StationContent
import com.raltalin.lamusica.model20.StreamSettings
import com.raltalin.lamusica.model20.Times
import com.raltalin.lamusica.network20.v2.repository.StationApiRepository
import com.raltalin.lamusica.util20.MediaNavigationUtil
import com.raltalin.lamusica.util20.ads.AdsManager
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LaMusicaService : MediaBrowserServiceCompat() {
    internal lateinit var currentStationContent: StationContent
    private var stationIndexPosition = 0
    internal var mediaMetadata: Bundle = Bundle()
    private var currentStationId: String? = null
    private var stations = ArrayList<StationContent>()
    private val stationApiRepository = StationApiRepository()
    private var recordingName: String? = null

    /********************
     ** PLAY [NEXT] STATION **
     ********************/
    private fun playNextStation() {
        // An empty list means the stations were never fetched, so they are loaded first. A null
        // response leaves the list empty and nothing is played. An empty item list would throw on
        // the index lookups below.
        if (stations.isEmpty()) {
            CoroutineScope(Dispatchers.Main).launch {
                val stationApiResponse = stationApiRepository.getAllRadioStations(7)

                stationApiResponse?.let { response ->
                    stations = response.items

                    // A linear scan where the last matching id wins. If currentStationId is null
                    // or absent from the list, the index keeps its previous value, which starts at
                    // 0.
                    for (index in stations.indices) {
                        if (currentStationId == stations[index].id) {
                            stationIndexPosition = index
                        }
                    }

                    AnalyticsManager.eventPropertiesExtras.putString("fromStationTitle", stations[stationIndexPosition].title.en)
                    // Advances one position and wraps to 0 after the last station, e.g. index 6 of
                    // 7 stations becomes 0. The "from" title is recorded before the move and the
                    // "to" title after it.
                    stationIndexPosition = (stationIndexPosition + 1) % stations.size
                    AnalyticsManager.eventPropertiesExtras.putString("toStationTitle", stations[stationIndexPosition].title.en)

                    loadStation(stations[stationIndexPosition], false)
                }
            }
        } else {
            AnalyticsManager.eventPropertiesExtras.putString("fromStationTitle", stations[stationIndexPosition].title.en)
            stationIndexPosition = (stationIndexPosition + 1) % stations.size
            AnalyticsManager.eventPropertiesExtras.putString("toStationTitle", stations[stationIndexPosition].title.en)

            loadStation(stations[stationIndexPosition], false)
        }
    }

    /***********************
     ** RESUME TO PLAY [CURRENT] STATION **
     ***********************/
    private fun resumeCurrentStation() {
        if (stations.isEmpty()) {
            CoroutineScope(Dispatchers.Main).launch {
                val stationApiResponse = stationApiRepository.getAllRadioStations(7)

                stationApiResponse?.let { response ->
                    stations = response.items

                    for (index in stations.indices) {
                        if (currentStationId == stations[index].id) {
                            stationIndexPosition = index
                        }
                    }

                    AnalyticsManager.eventPropertiesExtras.putString("fromStationTitle", stations[stationIndexPosition].title.en)
                    // Same modulo as in playNextStation but without the +1, so it only clamps the
                    // index into range and the "from" and "to" titles are the same station.
                    stationIndexPosition = (stationIndexPosition) % stations.size
                    AnalyticsManager.eventPropertiesExtras.putString("toStationTitle", stations[stationIndexPosition].title.en)

                    loadStation(stations[stationIndexPosition], false)
                }
            }
        } else {
            AnalyticsManager.eventPropertiesExtras.putString("fromStationTitle", stations[stationIndexPosition].title.en)
            stationIndexPosition = (stationIndexPosition) % stations.size
            AnalyticsManager.eventPropertiesExtras.putString("toStationTitle", stations[stationIndexPosition].title.en)

            loadStation(stations[stationIndexPosition], false)
        }
    }

    /*********************
     ** LOAD STATION CONTENT **
     *********************/
    private fun loadStation(stationContent: StationContent, mediaResumed: Boolean) {
        // The new-session flag and the session report are sent before currentStationId changes, so
        // the report still refers to the previous station.
        MediaNavigationUtil.extras.putBoolean("com.raltalin.lamusica.MEDIA_NEW_SESSION", true)
        sendAnalyticsSessionReport()

        currentStationId = stationContent.id

        val programming = stationContent.programming
        val timeZone = TimeZone.getTimeZone(programming.timezone)
        // Short standard-time name of the station's zone. Daylight time is not applied to the
        // label.
        val timeZoneFormat = timeZone.getDisplayName(false, TimeZone.SHORT)
        // The hour and weekday are taken in the station's own zone, not the device's, so the
        // schedule matches the station's local programming.
        val calendar = Calendar.getInstance(timeZone)
        val localHour = calendar.get(Calendar.HOUR_OF_DAY)
        val weekDay = calendar.get(Calendar.DAY_OF_WEEK)
        val schedule = getCurrentSchedule(weekDay, localHour, programming.times)
        val radioTitle = schedule.radio_name
        // The % 12 gives the displayed digits while the raw hour picks am or pm. For example, from
        // = 13 and to = 15 give "01:00pm - 03:00pm" followed by the short zone name.
        val scheduleTime = hourFormat(schedule.from, schedule.from % 12) + " - " + hourFormat(schedule.to, schedule.to % 12) + " " + timeZoneFormat

        AnalyticsManager.eventPropertiesExtras.putString("callSign", stationContent.callSign)

        try {
            val logoDark = stationContent.images.transparent.logo2x
            val logoWhite = stationContent.images.transparent.logo2x
            val context = this as Context

            // If the https logo fails, the same URL is retried over plain http. The result is
            // handed to LoadStationTarget together with the schedule text computed above.
            Glide.with(context)
                .asBitmap()
                .load(logoDark)
                .error(
                    Glide.with(context)
                        .asBitmap()
                        .load(logoDark.replace("https://", "http://"))
                )
                .placeholder(R.drawable.card_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(LoadStationTarget(this, stationContent, radioTitle, scheduleTime, logoWhite, mediaResumed))
        } catch (e: Exception) {
            Log.e("Glide logo2x loadStation", e.message.toString())
        }
    }

    /********************
     ** IS STREAM SETTINGS VALID **
     ********************/
    fun StreamSettings.isValid(): Boolean {
        // Valid only when all five fields are non-null. Their values are not checked.
        return isActive != null &&
                streamUrlaac != null &&
                streamUrlhls != null &&
                zoneId != null &&
                companionServer != null
    }

    /***************************************
     ** STREAMING MEDIA NOTIFICATION METADATA **
     ***************************************/
    private fun streamingMetadata(iTunesPlayingMetadata: String?, m3u8Metadata: String?) {
        // Metadata updates that arrive before any station has been assigned are ignored.
        if (this::currentStationContent.isInitialized) {
            val stationContent = currentStationContent
            val programming = stationContent.programming
            val timeZone = TimeZone.getTimeZone(programming.timezone)
            val timeZoneFormat = timeZone.getDisplayName(false, TimeZone.SHORT)
            val calendar = Calendar.getInstance(timeZone)
            val localHour = calendar.get(Calendar.HOUR_OF_DAY)
            val weekDay = calendar.get(Calendar.DAY_OF_WEEK)
            val schedule = getCurrentSchedule(weekDay, localHour, programming.times)
            val radioTitle = schedule.radio_name
            val scheduleTime = hourFormat(schedule.from, schedule.from % 12) + " - " + hourFormat(schedule.to, schedule.to % 12) + " " + timeZoneFormat

            recordingName = radioTitle

            try {
                val logoDark = stationContent.images.transparent.logo2x
                val portraitImage = stationContent.images.thumbnail.portrait

                Glide.with(this as Context)
                    .asBitmap()
                    .load(logoDark)
                    .error(
                        Glide.with(this as Context)
                            .asBitmap()
                            .load(logoDark.replace("https://", "http://"))
                    )
                    .placeholder(R.drawable.card_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // A fresh Bundle is built for each update, so keys from a previous
                            // track, such as the media URI, do not carry over.
                            mediaMetadata = Bundle()

                            mediaMetadata?.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, stationContent.id)
                            mediaMetadata?.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, stationContent.title.en)
                            mediaMetadata?.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, scheduleTime)
                            mediaMetadata?.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, portraitImage)

                            // Text marked "ad|main" is ad metadata, not a track title, so the
                            // schedule's radio name is shown in its place.
                            if (!iTunesPlayingMetadata.isNullOrEmpty() && !iTunesPlayingMetadata.contains("ad|main")) {
                                mediaMetadata?.putString(MediaMetadataCompat.METADATA_KEY_TITLE, iTunesPlayingMetadata)
                            } else {
                                mediaMetadata?.putString(MediaMetadataCompat.METADATA_KEY_TITLE, radioTitle)
                            }

                            if (!m3u8Metadata.isNullOrEmpty() && !iTunesPlayingMetadata.isNullOrEmpty() && iTunesPlayingMetadata.contains("ad|main")) {
                                mediaMetadata?.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, m3u8Metadata)
                            } else {
                                if (!iTunesPlayingMetadata.isNullOrEmpty() && iTunesPlayingMetadata.contains("ad|main")) {
                                    val metadata = iTunesPlayingMetadata.split("-")

                                    if (metadata.isNotEmpty()) {
                                        for (data in metadata) {
                                            if (data.contains("https://")) {
                                                mediaMetadata?.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, data)
                                            }
                                        }
                                    }
                                }
                            }

                            // The portrait image is loaded only after the logo is ready, and both
                            // bitmaps are passed on together to StreamingMetadataTarget.
                            Glide.with(this@LaMusicaService)
                                .asBitmap()
                                .load(portraitImage)
                                .error(
                                    Glide.with(this@LaMusicaService)
                                        .asBitmap()
                                        .load(portraitImage.replace("https://", "http://"))
                                )
                                .placeholder(R.drawable.card_placeholder)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .into(StreamingMetadataTarget(this@LaMusicaService, resource))
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                            // EMPTY VIEW IMPLEMENTATION
                        }
                    })
            } catch (e: Exception) {
                Log.e("Glide logo2x streamingMetadata", e.message.toString())
            }
        }
    }

    /******************************
     ** GET CURRENT PROGRAMMING DAY & TIME **
     ******************************/
    private fun getCurrentSchedule(day: Int, time: Int, times: Times): Schedule {
        // Any value other than Monday through Saturday falls through to Sunday.
        when (day) {
            Calendar.MONDAY -> {
                return getSchedule(times.monday, time)
            }
            Calendar.TUESDAY -> {
                return getSchedule(times.tuesday, time)
            }
            Calendar.WEDNESDAY -> {
                return getSchedule(times.wednesday, time)
            }
            Calendar.THURSDAY -> {
                return getSchedule(times.thursday, time)
            }
            Calendar.FRIDAY -> {
                return getSchedule(times.friday, time)
            }
            Calendar.SATURDAY -> {
                return getSchedule(times.saturday, time)
            }
            else -> {
                return getSchedule(times.sunday, time)
            }
        }
    }

    /*************************
     ** GET PROGRAMMING SCHEDULES **
     *************************/
    private fun getSchedule(dailySchedule: ArrayList<Schedule>, time: Int): Schedule {
        for (index in dailySchedule.indices) {
            val from = dailySchedule[index].from
            val to = dailySchedule[index].to

            if (from <= time && time < to) {
                return dailySchedule[index]
            }
        }

        // When no slot covers the hour, a default Schedule is returned instead of null, so callers
        // always get an object to format.
        return Schedule()
    }

    /********************
     ** 24 hours time to 12 hours time **
     ********************/
    private fun hourFormat(hour: Int, formatHour: Int): String {
        var format = ""

        when (formatHour) {
            // formatHour is already reduced modulo 12, so 0 covers both midnight and noon. Both
            // display as "00:00am", whatever the raw hour is.
            0, 24 -> {
                format = "00:00am"
            }
            else -> {
                format = when {
                    formatHour < 10 -> "0$formatHour"
                    else -> formatHour.toString()
                }

                // Hours 12–23 get "pm". For example, hour 15 with formatHour 3 gives "03:00pm".
                format += ":00" + if (hour > 11) "pm" else "am"
            }
        }

        return format
    }

    /***************************
     ** PREROLL CAMPAIGN SESSION VERIFICATION **
     ***************************/
    private fun verifySessionPreroll(): Boolean {
        // A preroll applies only when a video preroll should be requested and no companion preroll
        // is already held.
        return (AdsManager.shouldRequestVideoPrerollAd(applicationContext) && !AdsManager.hasCompanionPrerollAd())
    }

    /************************
     ** BETWEEN PAUSED & PLAYING STATE **
     ************************/
    internal fun fetchStreamUrl(awStreamUrl: String, extras: Bundle, mediaResumed: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            val playWhenReady = getPlayWhenReady(mediaResumed, true)
            // Adds the preroll flag to the stream request when a session preroll applies
            val streamUrl = when (verifySessionPreroll()) {
                // The flag is appended with "?", which assumes the URL has no existing query
                // string.
                true -> "$awStreamUrl?sw_bp=1"
                else -> awStreamUrl
            }

            playStreamUrl(streamUrl, playWhenReady, extras)
        }
    }
}
