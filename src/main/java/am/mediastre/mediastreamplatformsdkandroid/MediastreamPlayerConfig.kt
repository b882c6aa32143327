/*
 * Holds the mutable settings for one player session, with each default set by its property
 * initializer. The nested enums override toString to return a fixed string, so interpolating
 * AudioVideoFormat.DASH gives "mpd" and Environment.DEV gives its base URL. Ad targeting is built
 * by adding key/value pairs through addAdCustomAttribute and then turning them into a query string
 * with getAdQueryString.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.graphics.Color
import androidx.media3.ui.R
import java.util.ArrayList

class MediastreamPlayerConfig {
    var accountID: String? = null
    var customerID: String? = null
    var playerType: PlayerType = PlayerType.DEFAULT
    var videoFormat: AudioVideoFormat = AudioVideoFormat.DEFAULT
    var id: String? = null
    var maxProfile: String? = null
    var drmData: DrmData? = null
    var accessToken: String? = null
    var autoplay = true
    var environment: Environment = Environment.PRODUCTION
    var adURL: String? = null
    /**
     * The list can be set to null. If it is, addAdCustomAttribute does nothing and
     * getAdQueryString returns null.
     */
    var adCustomAtributtes: ArrayList<AdCustomAtributte>? = ArrayList()
    var needReload = false
    var showControls = true
    var referer: String? = null
    var src: String? = null
    var type = VideoTypes.VOD
    var windowDvr = 0
    var dvrStart: String? = null
    var dvrEnd: String? = null
    var mute: Boolean = false
    var volume: Float? = null
    var dvr = false
    var subtitles = false
    var loop = false
    var showDismissButton = false
    var initPlayerOnFullScreenMode = false
    var castAvailable = false
    var analyticsCustom: String? = null
    var appName: String? = null
    var appVersion: String? = null
    var distributorId: String? = null
    var loadNextAutomatically = false
    var trackEnable: Boolean = true
    var startAt = 0
    var nextPrevAutomatically = false
    var denyAdaptativeMode = false
    var protocol: String = "https"
    var youboraExtraParams: Array<String> = arrayOfNulls<String>(20) as Array<String>
    var isDebug: Boolean = false
    var automaticallyReconect: Boolean = true
    var tryToGetMetadataFromLiveWhenAudio: Boolean = true
    var fillAutomaticallyAudioNotification: Boolean = true
    var playlistVideoFormat: AudioVideoFormat? = null

    var notificationHasNext: Boolean = true
    var notificationHasPrevious: Boolean = true
    var notificationIconUrl: Int = R.drawable.exo_notification_small_icon
    var notificationImageUrl: String = "https://static.videoplatform.example/img/b3/default-audio.jpg"
    var notificationColor: Int = Color.WHITE
    var notificationSongName: String = ""
    var notificationDescription: String = ""
    var notificationAlbumName: String = ""

    enum class PlayerType(val typeName: String) {
        /**
         * DEFAULT and VIDEO both return "video", so their strings cannot be told apart.
         */
        AUDIO("audio"), VIDEO("video"), DEFAULT("video");

        override fun toString(): String {
            return typeName
        }
    }

    enum class VideoTypes(val typeName: String) {
        LIVE("live-stream"), VOD("video"), EPISODE("episode");

        override fun toString(): String {
            return typeName
        }
    }

    enum class AudioVideoFormat(val formatName: String) {
        /**
         * MP4 and M4A both return "mp4", and DEFAULT returns "hls".
         */
        DASH("mpd"), MP4("mp4"), M4A("mp4"), MP3("mp3"), ICECAST("icecast"), DEFAULT("hls");

        override fun toString(): String {
            return formatName
        }
    }

    class DrmData(var drmUrl: String, var drmHeaders: Map<String, String>)

    class AdCustomAtributte(var key: String, var value: String)

    /**
     * associate collapses duplicate keys so the last value wins while the first insertion order is
     * kept. For example, adding (genre, news) and then (genre, sports) gives
     * "?mobile=true&custom.genre=sports". An empty list gives just "?mobile=true".
     */
    fun getAdQueryString(): String? {
        return adCustomAtributtes?.associate {
            "custom.${it.key}" to it.value
        }?.entries?.joinToString("", prefix = "?mobile=true") { (key, value) -> "&$key=$value" }
    }

    fun addAdCustomAttribute(key: String, value: String) {
        adCustomAtributtes?.let { it.add(AdCustomAtributte(key, value)) }
    }

    /**
     * toString returns the base URL, so an Environment can be interpolated straight into request
     * addresses.
     */
    enum class Environment(val url: String) {
        DEV("https://develop.videoplatform.example"), PRODUCTION("https://videoplatform.example");

        override fun toString(): String {
            return url
        }
    }

}
