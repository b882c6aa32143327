/*
 * Declares the callback that removes a recording by its list position.
 */
package com.raltalin.lamusica.ui20.fragment.offline.recordings

interface OnDeleteRecording {
    fun deleteRecording(position: Int)
}
