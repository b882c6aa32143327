/*
 * Listener contract the player uses to report playback, ad, error, fullscreen, live-audio
 * metadata, source, config and cast events to the app. No method has a default body, so each
 * implementer must override all of them.
 */
package am.mediastre.mediastreamplatformsdkandroid

import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent

import org.json.JSONObject

interface MediastreamPlayerCallback {
    fun onPlay()
    fun onPause()
    fun onBuffering()
    fun onEnd()
    fun onPrevious()
    fun onNext()
    fun onAdEvents(event: AdEvent.AdEventType)
    fun onAdErrorEvent(adErrorEvent: AdError)
    fun onPlaybackErrors(exception: JSONObject?)
    fun onEmbedErrors(errorMessage: JSONObject?)
    fun onReady()
    fun onFullscreen()
    fun offFullscreen()
    /**
     * Called by handleMetadataUpdate once per registered callback, and only when the song code
     * changes.
     */
    fun onLiveAudioCurrentSongChanged(metadata: JSONObject?)
    fun onError(message: String?)
    fun onNewSourceAdded()
    fun onLocalSourceAdded()
    fun onConfigChange(config: MediastreamMiniPlayerConfig?)
    fun onCastSessionStarting()
    fun onCastSessionStarted()
    fun onCastSessionStartFailed()
    fun onCastSessionResuming()
    fun onCastSessionResumed()
    fun onCastSessionResumeFailed()
    fun onCastSessionEnding()
    fun onCastSessionEnded()
    fun onCastSessionSuspended()
    fun onCastAvailable(state : Boolean?)
}
