package com.raltalin.lamusica.service20

import android.util.Log
import androidx.media.MediaBrowserServiceCompat
import com.raltalin.lamusica.model20.PlaylistContent
import com.raltalin.lamusica.model20.Track
import com.raltalin.lamusica.network20.v2.repository.AuthRepository
import com.raltalin.lamusica.network20.v2.repository.PlaylistApiRepository
import com.raltalin.lamusica.util20.DateFormat
import com.raltalin.lamusica.util20.LastActionUtil
import com.raltalin.lamusica.util20.PersistentStorage
import com.raltalin.lamusica.util20.ads.AdsManager
import com.raltalin.lamusica.util20.ads.OblenoVastParser
import com.raltalin.lamusica.util20.ads.InlineAd
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class LaMusicaService : MediaBrowserServiceCompat() {

    var idToken: String? = null
    private lateinit var currentPlaylistContent: PlaylistContent

    lateinit var storage: PersistentStorage
    private val playlistApiRepository = PlaylistApiRepository()
    val authRepository = AuthRepository()

    private var playlistIndexPosition = 0
    private var playlistTracks = arrayListOf<Track>()
    private val client = OkHttpClient()

    private var availableAds = arrayListOf<InlineAd>()

    private fun getPlaylistsTracks(
        playlistId: String,
        mediaResumed: Boolean
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            // A null track list ends the coroutine before any state changes, so the previous
            // position, tracks and ad state stay as they were.
            val playlistTracks = this@LaMusicaService.playlistApiRepository.getTracksList(playlistId)
                ?: return@launch

            // -1 means "no resume point"; it stays -1 unless a matching last action is found and
            // is up to date.
            this@LaMusicaService.playlistIndexPosition = -1
            // The fetched list replaces the whole field, so later index positions refer to this
            // list.
            this@LaMusicaService.playlistTracks = playlistTracks.items

            // currentPlaylistContent is lateinit; reading it before it is assigned throws
            // UninitializedPropertyAccessException.
            val updatedAt =
                DateFormat.convertToDate(this@LaMusicaService.currentPlaylistContent.updatedAt)

            // An empty token counts as anonymous, so resume data comes from local storage instead
            // of the auth repository.
            if (this@LaMusicaService.idToken.isNullOrEmpty()) {
                Log.d("ListenerProfile", "No authenticated user, get last action playlists")
                val playlistlastActionV2 = LastActionUtil.getLastAction(
                    this@LaMusicaService.storage,
                    playlistId
                )

                if (!playlistlastActionV2.trackId.isNullOrEmpty() &&
                    !playlistlastActionV2.date.isNullOrEmpty()
                ) {
                    // The saved track is used only when isUpToDate accepts the playlist's
                    // updatedAt against the action date; otherwise playback starts from -1.
                    if (DateFormat.isUpToDate(
                            updatedAt,
                            DateFormat.convertToDate(playlistlastActionV2.date)
                        )
                    ) {
                        this@LaMusicaService.playlistIndexPosition = getLastPlaylistIndexPosition(
                            playlistlastActionV2.trackId!!,
                            this@LaMusicaService.playlistTracks
                        )
                    }
                }
            } else {
                Log.d("ListenerProfile", "Authenticated user, get last action playlists")
                val playlistLastAction = this@LaMusicaService.authRepository.getLastAction(
                    this@LaMusicaService.idToken!!,
                    playlistId
                )
                // The remote last action may be null, so it is null-checked before its trackId and
                // date are read.
                if (playlistLastAction != null &&
                    !playlistLastAction.data.trackId.isNullOrEmpty() &&
                    !playlistLastAction.data.date.isNullOrEmpty()
                ) {
                    if (DateFormat.isUpToDate(
                            updatedAt,
                            DateFormat.convertToDate(playlistLastAction.data.date)
                        )
                    ) {
                        this@LaMusicaService.playlistIndexPosition = getLastPlaylistIndexPosition(
                            playlistLastAction.data.trackId!!,
                            this@LaMusicaService.playlistTracks
                        )
                    }
                }
            }
            // Companion ad flags left over from an interrupted ad are reset before the new
            // playlist starts.
            if (AdsManager.isPlayingCompanionAds) {
                Log.d(
                    "AdsManager",
                    "Is playing companion ads, restoring ads status..."
                )
                AdsManager.isPlayingCompanionAds = false
                AdsManager.setAudioTrackingEvents()
                AdsManager.setCompanionTrackingEvents()
                AdsManager.showCompanionWebView = false
            }

            // A preroll ad, when present, plays before the first track; both branches pass
            // newSession = true.
            if (AdsManager.hasCompanionPrerollAd()) {
                playCompanionAd(true, mediaResumed, true)
            } else {
                playNextTrack(true, mediaResumed)
            }
        }
    }

    /**
     * Returns 0 when the track is absent, so a stale id resumes at the first track rather than at
     * -1.
     */
    private fun getLastPlaylistIndexPosition(
        lastTrackId: String,
        tracksList: ArrayList<Track>
    ): Int {
        var index = 0
        tracksList.forEach {
            if (it.id == lastTrackId) {
                return index
            }
            index++
        }
        return 0
    }

    private fun resetAvailableAds() {
        this.availableAds.clear()
    }

    fun setAvailableAds(ads: ArrayList<InlineAd>) {
        // The caller's list is stored as is, so resetAvailableAds clears that same list.
        this.availableAds = ads
    }

    fun hasAvailableAds(): Boolean {
        return this.availableAds.size > 0
    }

    private fun getAvailableAd(): InlineAd? {
        return this.availableAds.firstOrNull()
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list; callers should check hasAvailableAds
     * first.
     */
    private fun removeAvailableAd(): InlineAd {
        return this.availableAds.removeAt(0)
    }

    private fun playCompanionAd(
        newSession: Boolean,
        mediaResumed: Boolean,
        isPreroll: Boolean = false
    ) {
        // Clears ads left from an earlier request so they are never mixed with this response.
        resetAvailableAds()

        val vastUrl = if (isPreroll) {
            AdsManager.prerollVastUrl
        } else {
            AdsManager.midrollVastUrl
        }

        if (!vastUrl.isNullOrEmpty()) {
            val request: Request = Request.Builder()
                .url(vastUrl)
                .build()

            // OkHttp runs enqueue callbacks on a background thread, so playNextTrack and
            // playOblenoAds may be called off the main thread.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    // A network failure skips the ad and goes on with the track, so playback never
                    // waits on ads.
                    playNextTrack(newSession, mediaResumed)
                }

                override fun onResponse(call: Call, response: Response) {
                    response.use {
                        try {
                            // Called with the ads parsed from the VAST response
                            val oblenoVastParser = OblenoVastParser { ads: ArrayList<InlineAd> ->
                                setAvailableAds(ads)
                                if (hasAvailableAds()) {
                                    // Parameter order differs here: mediaResumed comes before
                                    // newSession.
                                    playOblenoAds(mediaResumed, newSession, isPreroll)
                                } else {
                                    playNextTrack(newSession, mediaResumed)
                                }
                            }
                            // The body is read once as a string; response.use closes it
                            // afterwards.
                            oblenoVastParser.decodeVastXML(response.body!!.string())
                        } catch (e: Exception) {
                            Log.d(
                                "AdsManager",
                                "OblenoVastParser Failure: ${e.message}"
                            )
                            // Any parse error, including a null body, falls back to the next
                            // track.
                            playNextTrack(newSession, mediaResumed)
                        }
                    }
                }
            })
        } else {
            playNextTrack(newSession, mediaResumed)
        }

    }
}
