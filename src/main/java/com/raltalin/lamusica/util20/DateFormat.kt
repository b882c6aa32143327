package com.raltalin.lamusica.util20

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateFormat {

    // The API's dates, e.g. "2024-05-20T09:15:00.000Z"; "X" writes "Z" for UTC.
    private const val ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSX"

    /**
     * SimpleDateFormat is not thread-safe, so each call makes its own. The US locale keeps the
     * digits ASCII.
     */
    private fun isoFormat() = SimpleDateFormat(ISO_PATTERN, Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /** The current time as an ISO date in UTC; it holds no '+', so it goes into a URL as is. */
    val ISODateTZ: String
        get() = isoFormat().format(Date())

    /** Null when the text is not an ISO date. */
    fun convertToDate(date: String?): Date? {
        // Empty or null text gives null without trying to parse.
        if (date.isNullOrEmpty()) return null
        return try {
            isoFormat().parse(date)
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * True when the action happened at or after the content's last update, so what it points to
     * is still there; false when either date is missing.
     */
    fun isUpToDate(updatedAt: Date?, actionDate: Date?): Boolean {
        if (updatedAt == null || actionDate == null) return false
        // Equal dates count as up to date.
        return !actionDate.before(updatedAt)
    }

    /** The date of a time given in seconds since the epoch. */
    fun getDateTime(seconds: Long): Date = Date(seconds * 1000)
}
