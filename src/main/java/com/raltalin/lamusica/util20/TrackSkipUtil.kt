/*
 * Rate-limits track skips with two rolling counters kept in PersistentStorage: one shared by all
 * playlists that resets after a day, and one per playlist that resets after an hour. canSkipTrack
 * checks both windows against limits read from the remote config. updateSkipCount records a skip
 * by adding one to both counters and setting a window start time wherever none is stored. A start
 * time of 0 means no window is open, and once a window reaches its threshold age, its count and
 * start time are both cleared back to 0.
 */
package com.raltalin.lamusica.util20

import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import java.util.Date

object TrackSkipUtil {
    /**
     * Used bare as the key of the shared daily count, and with a playlist id appended as the key
     * of that playlist's hourly count.
     */
    private const val SKIP_COUNT_KEY = "pref_skip_count_"
    private const val SKIP_START_DATE_KEY = "pref_skip_start_date_"
    /**
     * Both thresholds are in minutes, matching getElapsedTimeInMinutes: 1440 is one day and 60 is
     * one hour.
     */
    private const val SKIP_DAY_THRESHOLD = 24 * 60
    private const val SKIP_HOUR_THRESHOLD = 60

    private fun getSkipCountForPlaylist(playlistId: String): String {
        return SKIP_COUNT_KEY + playlistId
    }
 
    private fun getSkipDateForPlaylist(playlistId: String): String {
        return SKIP_START_DATE_KEY + playlistId
    }

    /**
     * Records one skip by adding one to both the shared daily count and the playlist's count. A
     * window's start time is set to now only when it is stored as 0, so an open window keeps its
     * original start.
     */
    fun updateSkipCount(storage: PersistentStorage, playlistId: String) {
        var totalSkipCountPerPlaylist = storage.getIntPreference(getSkipCountForPlaylist(playlistId),0)
        var totalSkipCount = storage.getLongPreference(getSkipDateForPlaylist(playlistId),0)
        var totalSkipPerDayDate = storage.getIntPreference(SKIP_COUNT_KEY,0)
        var totalSkipPerDay = storage.getLongPreference(SKIP_START_DATE_KEY,0)

        if(0.toLong() === totalSkipCount){
            totalSkipCount = Date().time
            storage.setLongPreference(getSkipDateForPlaylist(playlistId),totalSkipCount)
        }

        if(0.toLong() === totalSkipPerDay){
            totalSkipPerDay = Date().time
            storage.setLongPreference(SKIP_START_DATE_KEY,totalSkipPerDay)
        }

        storage.setIntPreference(getSkipCountForPlaylist(playlistId),totalSkipCountPerPlaylist.plus(1))
            totalSkipPerDayDate+=1
        storage.setIntPreference(SKIP_COUNT_KEY,totalSkipPerDayDate)
    }

    fun canSkipTrack(storage: PersistentStorage, playlistId: String): Boolean {
        // The && short-circuits, so when the daily limit is reached the playlist check does not
        // run, and neither does its possible reset.
        return canSkipPerDay(storage) && canSkipPerPlaylist(storage,playlistId)
    }

    private fun canSkipPerDay(persistentStorage: PersistentStorage): Boolean{
        // Check if the user has not exceeded the skip limit per day
        val maxTracksPerDay = LamusicaNetworkBuilder.remoteConfigResponse.playlist.tracksSkipPerDay

        var totalSkipPerDay = persistentStorage.getLongPreference(SKIP_START_DATE_KEY,0)

        if(0.toLong() === totalSkipPerDay){
            totalSkipPerDay = Date().time
            persistentStorage.setLongPreference(SKIP_START_DATE_KEY,totalSkipPerDay)
        }else{
            var timeDiffPerDay: Long = getElapsedTimeInMinutes(Date(totalSkipPerDay), Date())
            // Inside the window the stored count decides: with a limit of 10, counts 0 to 9 allow
            // a skip and 10 blocks it.
            if(timeDiffPerDay < SKIP_DAY_THRESHOLD){
                val totalSkipCount = persistentStorage.getIntPreference(SKIP_COUNT_KEY,0)
                return totalSkipCount < maxTracksPerDay
            }else{
                // Once 1440 or more minutes have passed, both daily values go to 0 and the skip is
                // allowed; the next updateSkipCount then opens a fresh window at the current time.
                resetPerDayValues(persistentStorage)
            }
        }
        return true
    }

    private fun canSkipPerPlaylist(persistentStorage: PersistentStorage,playlistId: String):Boolean{
        // Check if the user has not exceeded the skip limit per playlist per hour
        val maxTracksPerPlaylist = LamusicaNetworkBuilder.remoteConfigResponse.playlist.tracksSkipPerHour
        var totalSkipCount = persistentStorage.getLongPreference(getSkipDateForPlaylist(playlistId),0)
        if(0.toLong() === totalSkipCount){
            totalSkipCount = Date().time
            persistentStorage.setLongPreference(getSkipDateForPlaylist(playlistId),totalSkipCount)
        }else{
            var timeDiffPerHour: Long = getElapsedTimeInMinutes(Date(totalSkipCount), Date())

            // Example: a window opened at 10:00 and checked at 10:59:59 is 3,599,999 ms old, which
            // divides down to 59 minutes, so it is still inside the hour.
            if(timeDiffPerHour < SKIP_HOUR_THRESHOLD){
                var totalSkipCountPerPlaylist = persistentStorage.getIntPreference(getSkipCountForPlaylist(playlistId),0)
                return totalSkipCountPerPlaylist < maxTracksPerPlaylist
            }else{
                resetPerPlaylistValues(persistentStorage,playlistId)
            }
        }
        return true
    }

    private fun resetPerDayValues(persistentStorage: PersistentStorage){
        persistentStorage.setLongPreference(SKIP_START_DATE_KEY,0)
        persistentStorage.setIntPreference(SKIP_COUNT_KEY,0)
    }

    private fun resetPerPlaylistValues(persistentStorage: PersistentStorage,playlistId: String){
        persistentStorage.setLongPreference(getSkipDateForPlaylist(playlistId),0)
        persistentStorage.setIntPreference(getSkipCountForPlaylist(playlistId),0)
    }

    private fun getElapsedTimeInMinutes(startDate: Date, endDate: Date): Long {
        val diffInMillis = endDate.time - startDate.time
        // Integer division drops any partial minute.
        return diffInMillis / (60 * 1000)
    }
}
