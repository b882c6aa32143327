/*
 * Interface that DownloadUtil's receiver calls after each queued episode download is matched and
 * saved.
 */
package com.raltalin.lamusica.util20.downloads

interface DownloadEpisodeCallback {
    fun onDownloadComplete()
}
