package com.ad.core.utils.common.extension

/**
 * A VAST boolean attribute: "true" in any case or "1" is true, anything else false.
 */
fun String.toBooleanPermissive(): Boolean = equals("true", ignoreCase = true) || this == "1"

/**
 * A VAST time "HH:MM:SS" or "HH:MM:SS.mmm" in seconds, e.g. "00:01:30.5" gives 90.5; null when
 * the text is not such a time.
 */
fun String.parseToDurationInDouble(): Double? {
    // Surrounding whitespace is ignored.
    val parts = trim().split(":")
    if (parts.size != 3) return null
    val hours = parts[0].toIntOrNull() ?: return null
    val minutes = parts[1].toIntOrNull() ?: return null
    val seconds = parts[2].toDoubleOrNull() ?: return null
    // Parts are not range-checked, so "00:90:00" gives 5400 and negative parts pass through.
    return hours * 3600 + minutes * 60 + seconds
}
