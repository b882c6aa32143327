/*
 * Holds the saved episodes and recordings; both lists start empty and can be changed.
 */
package com.raltalin.lamusica.util20.downloads

data class DownloadedFiles(
    val episodes: ArrayList<Episode> = ArrayList<Episode>(),
    val recordings: ArrayList<Recording> = ArrayList<Recording>()
)
