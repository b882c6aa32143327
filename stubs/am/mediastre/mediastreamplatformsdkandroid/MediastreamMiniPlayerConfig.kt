// Stand-in for the video SDK's mini player configuration (the SDK is not served): what the SDK's
// services show in the player's notification (texts, artwork, colour, small icon) and whether its
// previous and next buttons are on. The stand-in player never changes it.
package am.mediastre.mediastreamplatformsdkandroid

import android.graphics.Color

class MediastreamMiniPlayerConfig {
    var songName: String? = null
    var description: String? = null
    var albumName: String? = null
    var imageUrl: String? = null
    var color: Int = Color.WHITE
    // a drawable resource id
    var imageIconUrl: Int = 0
    var setStatePrev: Boolean = false
    var setStateNext: Boolean = false
}
