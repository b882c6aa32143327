/*
 * Picks a station's schedule for a Calendar weekday, either the whole day's list or the slot
 * covering an hour, and formats a slot's end hour with an am or pm suffix.
 */
package com.raltalin.lamusica.ui20.fragment.player.audio

import com.raltalin.lamusica.model20.Schedule
import com.raltalin.lamusica.model20.Times

import java.util.ArrayList
import java.util.Calendar

object StationHelpers {
    /**
     * Any day other than Monday through Saturday reads the sunday list.
     */
    fun getCurrentSchedule(
        day: Int,
        hour: Int,
        times: Times
    ) = when (day) {
        Calendar.MONDAY -> getSchedule(times.monday, hour)
        Calendar.TUESDAY -> getSchedule(times.tuesday, hour)
        Calendar.WEDNESDAY -> getSchedule(times.wednesday, hour)
        Calendar.THURSDAY -> getSchedule(times.thursday, hour)
        Calendar.FRIDAY -> getSchedule(times.friday, hour)
        Calendar.SATURDAY -> getSchedule(times.saturday, hour)
        else -> getSchedule(times.sunday, hour)
    }

    private fun getSchedule(
        dailySchedule: ArrayList<Schedule>,
        hour: Int
    ): Schedule {
        // Slots are half-open and scanned in order, so the first match wins: a 6 to 10 slot covers
        // hour 9 but not 10.
        for (i in dailySchedule.indices) {
            val from = dailySchedule[i].from
            val to = dailySchedule[i].to
            if (from <= hour && hour < to) return dailySchedule[i]
        }
        // With no covering slot, a default Schedule is returned instead of null.
        return Schedule()
    }

    fun getCurrentSchedule(
        day: Int,
        times: Times
    ) = when (day) {
        Calendar.MONDAY -> times.monday
        Calendar.TUESDAY -> times.tuesday
        Calendar.WEDNESDAY -> times.wednesday
        Calendar.THURSDAY -> times.thursday
        Calendar.FRIDAY -> times.friday
        Calendar.SATURDAY -> times.saturday
        else -> times.sunday
    }

    fun hourFormat(from: Int, to: Int): String {
        // A remainder of 0 or 24 prints "00:00am", or "00:00pm" for noon (from 12).
        if (to == 0 || to == 24) return "00:00${if (from == 12) "pm" else "am"}"
        // Only to is printed, zero-padded; from only picks the suffix, so from 8, to 9 gives
        // 09:00am.
        val hour = if (to < 10) "0$to" else "$to"
        return "$hour:00" + if (from > 11) "pm" else "am"
    }
}
