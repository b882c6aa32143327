/*
 * Wraps a MediaController as the single field of an event value.
 */
package am.mediastre.mediastreamplatformsdkandroid

import androidx.media3.session.MediaController

data class MessageEvent(
    val controller: MediaController,
)
