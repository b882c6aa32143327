/*
 * Keeps one process-wide podcast listening state: the sign-in token, the server's list of listened
 * podcasts in LiveData, the active session and the last playback position. init loads that list.
 * startSession must come before updateUserListenedPodcasts or stopSession, which send the position
 * in whole seconds and replace the list with the server's reply. The lookup methods read only the
 * cached list, so they return 0 until a load has finished.
 */
package com.raltalin.lamusica.util20.podcasts

import androidx.lifecycle.MutableLiveData
import com.raltalin.lamusica.model20.ListenedPodcast
import com.raltalin.lamusica.model20.UserPodcastSession
import com.raltalin.lamusica.network20.v2.repository.AuthRepository
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object PodcastSessionManager {

    const val TAG = "PodcastSessionManager"
    private var sessionActive = false
    private var userPodcastSession: UserPodcastSession? = null
    /**
     * When empty, both network calls below are skipped.
     */
    internal var idToken: String = ""
    internal val authRepository = AuthRepository()
    /**
     * Written only from successful server responses on the main dispatcher, and read synchronously
     * by the lookups.
     */
    internal var listenedPodcasts = MutableLiveData<ArrayList<ListenedPodcast>>()
    /**
     * Updated on every report, even when the report isn't sent because it rounds to zero seconds.
     */
    private var playBackPosition = PlayBackPosition()

    fun init(idToken: String) {
        this.idToken = idToken
        if (idToken.isNotEmpty()) {
            // Fire-and-forget on the main dispatcher, so the LiveData value can be set directly; a
            // null or unsuccessful response keeps the old list.
            CoroutineScope(Dispatchers.Main).launch {
                val response = authRepository.getUserListenedPodcasts(idToken)
                if (response != null) {
                    if (response.success) {
                        listenedPodcasts.value = response.podcasts
                    }
                }
            }
        }
    }

    /**
     * Returns the stored seconds for the first matching podcast and episode, or 0 when nothing
     * matches or the list hasn't loaded.
     */
    fun getEpisodeListeningDuration(podcastId: String, episodeId: String): Int {
        listenedPodcasts.value?.forEach { listenedPodcast ->
            if (listenedPodcast.podcastId == podcastId) {
                listenedPodcast.episodes.forEach { listenedEpisode ->
                    if (listenedEpisode.episodeId == episodeId) {
                        return listenedEpisode.duration
                    }
                }
            }
        }
        return 0
    }

    fun getEpisodePositionMillis(podcastId: String, episodeId: String): Long {
        val duration = getEpisodeListeningDuration(podcastId, episodeId)
        // Seconds to milliseconds: 90 seconds gives 90000.
        return (duration * 1000).toLong()
    }

    fun getEpisodeProgress(podcastId: String, episodeId: String, duration: Int): EpisodeProgress {
        val listenDuration = getEpisodeListeningDuration(podcastId, episodeId)
        // Percentage of the episode already listened to
        val progress = (100/duration.toDouble()) * listenDuration
        val formattedProgress = formatEpisodeProgress(listenDuration.toLong())
        return EpisodeProgress(progress.roundToInt(), formattedProgress)
    }

    private fun getCurrentPlayBackPositionInt(currentPlayBackPosition: Long): Int {
        // Integer division truncates, so 1999 ms becomes 1 second.
        return (currentPlayBackPosition / 1000).toInt()
    }

    fun updateUserListenedPodcasts(currentPlayBackPosition: Long) {
        // Does nothing until startSession has stored a session.
        userPodcastSession?.let {
            val podcastId = it.podcastId
            val episodeId = it.episodeId
            playBackPosition = PlayBackPosition(
                episodeId, currentPlayBackPosition
            )
            val duration = getCurrentPlayBackPositionInt(currentPlayBackPosition)
            val session = UserPodcastSession(podcastId, episodeId, duration)
            // Positions under one second truncate to 0 and are not sent.
            if (session.duration <= 0) return
            if (idToken.isNotEmpty()) {
                CoroutineScope(Dispatchers.Main).launch {
                    val response = authRepository.updateListenedPodcastSession(idToken, session)
                    if (response != null) {
                        if (response.success) {
                            // The reply replaces the whole cached list, so later lookups see the
                            // new duration.
                            listenedPodcasts.value = response.podcasts
                        }
                    }
                }
            }
        }
    }

    fun startSession(userPodcastSession: UserPodcastSession) {
        this.userPodcastSession = userPodcastSession
        sessionActive = true
    }

    fun stopSession(currentPlayBackPosition: Long) {
        // The flag is cleared first, but the stored session stays, so later update calls still
        // report for it.
        sessionActive = false
        updateUserListenedPodcasts(currentPlayBackPosition)
    }

    fun getIsSessionActive(): Boolean = sessionActive

    private fun formatEpisodeProgress(seconds: Long): String {
        // Hours are dropped: 3725 seconds gives 62 % 60 = 2 minutes and 5 seconds, so "02:05".
        val minutes = seconds.div(60) % 60
        val secs = seconds % 60
        return String.format("%02d:%02d", minutes, secs)
    }

    /**
     * Returns the last position recorded by updateUserListenedPodcasts, or the default
     * PlayBackPosition before any report.
     */
    fun getEpisodePlayBackPosition() = playBackPosition
}
