/*
 * For a queued download, fileUrl holds the local file path rather than the remote URL.
 */
package com.raltalin.lamusica.util20.downloads

data class Episode(
    val id:String = "",
    val fileName: String = "",
    val episodeTitle: String = "",
    val episodeDate: String = "",
    val episodeDuration: String = "",
    val imageUrl: String = "",
    val fileUrl: String = ""
)
