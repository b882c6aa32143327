/*
 * Keeps process-wide media navigation state in a singleton. It holds bundle key constants, a
 * shared extras Bundle, a podcast episode index that wraps at the episode count, and the last
 * ContentBase set.
 */
package com.raltalin.lamusica.util20

import android.os.Bundle
import com.raltalin.lamusica.model20.ContentBase

object MediaNavigationUtil {
    const val MEDIA_ID = "com.raltalin.lamusica.MEDIA_ID"
    const val MEDIA_SLUG = "com.raltalin.lamusica.MEDIA_SLUG"
    const val MEDIA_PARENT_ID = "com.raltalin.lamusica.MEDIA_PARENT_ID"
    const val MEDIA_TYPE = "com.raltalin.lamusica.MEDIA_TYPE"
    const val MEDIA_RESUMED = "com.raltalin.lamusica.MEDIA_RESUMED"
    const val MEDIA_NEW_SESSION = "com.raltalin.lamusica.MEDIA_NEW_SESSION"
    const val MEDIA_START_POSITION = "com.raltalin.lamusica.MEDIA_START_POSITION"

    var extras = Bundle()
    var podcastIndexPosition = 0
    private var podcastTotalEpisodes = 0

    private var contentBase: ContentBase? = null

    fun setPodcastTotalEpisodes(totalEpisodes: Int) {
        podcastTotalEpisodes = totalEpisodes
    }

    fun setIndexPosition(indexPosition: Int) {
        podcastIndexPosition = indexPosition
    }

    fun getIndexPosition(): Int {
        return podcastIndexPosition
    }

    /**
     * Wraps to 0 at the end. With 3 episodes, index 2 becomes 3 and resets to 0. If the count was
     * never set and is still 0, every call resets the index to 0.
     */
    fun increaseIndexPosition() {
        podcastIndexPosition++
        if (podcastIndexPosition >= podcastTotalEpisodes ) {
            podcastIndexPosition = 0
        }
    }

    fun setContentBase(contentBase: ContentBase) {
        this.contentBase = contentBase
    }

    /**
     * Null until setContentBase is first called.
     */
    fun getContentBase(): ContentBase? {
        return contentBase
    }
}
