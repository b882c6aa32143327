package com.raltalin.lamusica.service20

import android.os.Bundle
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.widget.Toast
import androidx.media.MediaBrowserServiceCompat
import com.google.android.exoplayer2.Player
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.model20.PlaylistContent
import com.raltalin.lamusica.model20.Track
import com.raltalin.lamusica.network20.v2.repository.PlaylistApiRepository
import com.raltalin.lamusica.network20.v2.repository.SearchRepository
import com.raltalin.lamusica.util20.MediaNavigationUtil
import com.raltalin.lamusica.util20.PersistentStorage
import com.raltalin.lamusica.util20.ShareUtil
import com.raltalin.lamusica.util20.TrackSkipUtil
import com.raltalin.lamusica.util20.ads.AdsManager
import com.raltalin.lamusica.util20.podcasts.PodcastSessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LaMusicaService : MediaBrowserServiceCompat() {
    var currentPlaylist: String? = null
    private lateinit var currentPlaylistContent: PlaylistContent
    private var mediaRootId: String? = null

    // Media Session
    private lateinit var mediaSession: MediaSessionCompat
    lateinit var playbackPreparer: LaMuicaPlaybackPreparer
    lateinit var storage: PersistentStorage
    private var playlistIndexPosition: Int = 0
    private var playlistTracks: ArrayList<Track> = ArrayList()
    private val playlistApiRepository = PlaylistApiRepository()
    private val searchRepository = SearchRepository()

    // Authentication
    var idToken: String? = null

    private fun updateUser(firebaseUser: FirebaseUser?) {
        // Passing true forces a token refresh; a null user does nothing and keeps the previous
        // idToken.
        firebaseUser?.getIdToken(true)?.
                addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Log.d("LaMusicaService", "Authentication successful.")

                        // Only a non-null token initialises the podcast session; idToken itself
                        // may still be set to null.
                        idToken = (task.result as GetTokenResult).token
                        val token = idToken
                        if(token != null) {
                            PodcastSessionManager.init(token)
                        }
                    } else {
                        // The !! assumes a failed task always carries an exception.
                        Log.d("LaMusicaService", "Authentication failed. " + task.exception!!.message)
                    }
                }
    }

    override fun onSearch(query: String, extras: Bundle?, result: Result<List<MediaBrowserCompat.MediaItem>>) {
        super.onSearch(query, extras, result)

        Log.d("SearchQuery", "onSearch - query: $query")

        search(query)
    }


    private fun search(query: String) {
        Log.d("SearchQuery", "search - query: $query")

        // The session reports connecting at position 0 before the lookup, so clients show progress
        // while the search runs.
        val playbackState = PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_CONNECTING, 0, 0f)
                .build()

        mediaSession.setPlaybackState(playbackState)

        // An empty query resumes or prepares the current content instead of searching.
        if (query.isNotEmpty()) {
            CoroutineScope(Dispatchers.Main).launch {
                val searchResponse = searchRepository.searchOnlyAudio(query)

                // Only the top result is played; a null or empty response leaves the session in
                // the connecting state.
                if (searchResponse != null && searchResponse.items.isNotEmpty()) {
                    val resultItem = searchResponse.items[0]
                    Log.d("SearchQuery", "resultItem.id: ${resultItem.id}")
                    Log.d("SearchQuery", "resultItem.type: ${resultItem.type}")

                    // These shared extras are read later by skipToNext, so MEDIA_TYPE decides the
                    // skip policy for whatever was chosen here.
                    MediaNavigationUtil.extras.putString("com.raltalin.lamusica.MEDIA_ID", resultItem.id)
                    MediaNavigationUtil.extras.putString("com.raltalin.lamusica.MEDIA_TYPE", resultItem.type)
                    MediaNavigationUtil.extras.putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)

                    playbackPreparer.onPrepareFromMediaId(resultItem.id, true, MediaNavigationUtil.extras)
                }
            }
        } else {
            playbackPreparer.onPrepare(true)
        }
    }

    fun skipToNext(player: Player) {
        // Enforce a skipping policy
        when(MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_TYPE")) {
            "station" -> {
                playNextStation()
            }
            "podcast-episode" -> {
                getNextEpisode()
            }
            "playlist" -> {
                // Skips are ignored entirely while companion ads are playing.
                if (!AdsManager.getIsPlayingCompanionAds()) {

                    val playlistId = MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_ID")

                    // The skip quota is checked per playlist id; a missing MEDIA_ID throws here.
                    // The count is raised only when the skip is allowed.
                    val canSkipTrack = TrackSkipUtil.canSkipTrack(storage, playlistId!!)

                    if (canSkipTrack) {
                        TrackSkipUtil.updateSkipCount(storage, playlistId)

                        // A negative index skips the listener report; an index past the end of
                        // playlistTracks would still throw here.
                        if (playlistIndexPosition >= 0) {

                            registerListenerAction(playlistId, playlistTracks[playlistIndexPosition].id, "skip_track")
                        }
                        AnalyticsManager.eventPropertiesExtras.putString("skippedAtSecond", player.contentPosition.toString())
                        // contentPosition is in milliseconds; only skips before 15 s (under 15000
                        // ms) send the "skip" track action, while skippedAtSecond is always set.
                        if (player.contentPosition / 1000 < 15) {
                            AnalyticsManager.sendEvent(MixPanelEvent.TrackAction, "skip")
                        }

                        // A due companion midroll ad plays in place of the next track; otherwise
                        // the next track plays directly.
                        if (
                                AdsManager.hasCompanionMidrollAd() &&
                                AdsManager.shouldRequestCompanionAd(applicationContext)
                        ) {

                            playCompanionAd(false, false)
                        } else {

                            playNextTrack(false, false)
                        }
                    } else {
                        // Report the skip limit on the session only when not in car UI mode
                        if (!isCarUiMode()) {
                            // The reported position is extrapolated so the error state does not
                            // rewind the seek bar: with position 30000 ms, 2000 ms since the last
                            // update and speed 1.0, it reports 32000. The reported speed is then
                            // 1F whatever the earlier speed was.
                            val playbackState = PlaybackStateCompat.Builder()
                                    .setState(
                                            mediaSession.controller.playbackState.state,
                                            // Extrapolate the current position while playing
                                            if (mediaSession.controller.playbackState.state == PlaybackStateCompat.STATE_PLAYING)
                                                (mediaSession.controller.playbackState.position +
                                                        (SystemClock.elapsedRealtime() - mediaSession.controller.playbackState.lastPositionUpdateTime) *
                                                        mediaSession.controller.playbackState.playbackSpeed).toLong()
                                            else
                                                mediaSession.controller.playbackState.position,
                                            1F
                                    )
                                    .setErrorMessage(PlaybackStateCompat.ERROR_CODE_SKIP_LIMIT_REACHED, resources.getString(R.string.skip_toast_playlist))
                                    .build()
                            mediaSession.setPlaybackState(playbackState)
                        }
                        Toast.makeText(applicationContext, resources.getString(R.string.skip_toast_playlist), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }


    private fun getSinglePlaylist(playlistID: String, mediaResumed: Boolean) {

        // The report for the previous session is sent before mediaRootId and the analytics content
        // change to the new playlist.
        sendAnalyticsSessionReport()

        mediaRootId = playlistID

        CoroutineScope(Dispatchers.Main).launch {
            val playlistResponse = playlistApiRepository.getSinglePlaylistInfo(playlistID)
            if (playlistResponse != null) {
                val hasPlaylistInfo = !playlistResponse.items.isEmpty()
                if (hasPlaylistInfo) {
                    // Only the first item of the response is used; the cast throws if that item is
                    // not a PlaylistContent.
                    currentPlaylistContent = playlistResponse.items[0] as PlaylistContent
                    currentPlaylist =  currentPlaylistContent.title.en
                    // Keep the latest playlist as the current content
                    MediaNavigationUtil.contentBase = currentPlaylistContent
                    AnalyticsManager.contentBase = currentPlaylistContent

                    AnalyticsManager.startSession(MixPanelEvent.PlaylistSessionStart)

                    ShareUtil.audioContentSlug = currentPlaylistContent.slug
                    AdsManager.setAdvertisementSettings(currentPlaylistContent.advertisementSettings, true)

                    // Tracks are fetched only after the playlist info has arrived and been stored,
                    // because the later steps read currentPlaylistContent.
                    getPlaylistsTracks(playlistID, mediaResumed)
                } else {
                    val playbackState = PlaybackStateCompat.Builder()
                            .setState(
                                    PlaybackStateCompat.STATE_STOPPED,
                                    if (mediaSession.controller.playbackState != null) {
                                        // The controller may have no playback state yet, so the
                                        // null check comes first and 0L is reported in that case;
                                        // a stopped or paused state keeps its stored position
                                        // unchanged.
                                        if (mediaSession.controller.playbackState.state == PlaybackStateCompat.STATE_PLAYING)
                                            (mediaSession.controller.playbackState.position +
                                                    (SystemClock.elapsedRealtime() - mediaSession.controller.playbackState.lastPositionUpdateTime) *
                                                    mediaSession.controller.playbackState.playbackSpeed).toLong()
                                        else
                                            mediaSession.controller.playbackState.position
                                    } else {
                                        0L
                                    },
                                    1F
                            )
                            .setErrorMessage(PlaybackStateCompat.ERROR_CODE_APP_ERROR, resources.getString(R.string.content_connection_error))
                            .build()
                    mediaSession.setPlaybackState(playbackState)
                }
            }
        }
    }

}
