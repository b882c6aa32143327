/*
 * Lets a dialog pause and resume the host's playback.
 */
package com.raltalin.lamusica.ui20.fragment.player.video

interface RecordVoiceNoteCallback {
    fun onPauseContent()
    fun onResumeContent()
}
