/*
 * Every field has a default, so a Recording can be built with no arguments; date defaults to a
 * format pattern, not a real time.
 */
package com.raltalin.lamusica.util20.downloads

data class Recording(
    val id:String = "",
    val new: Boolean = true,
    val date: String = "MM-dd-yyyy HH:mm:ss",
    val size:String = "0 KB",
    val fileName:String = "",
    val title: String = "",
    val timeMillis: String = "",
    val stationId: String = "",
    val callSign:String = "",
    val stationTitle: String = "",
    val imageUrl: String = ""
)
