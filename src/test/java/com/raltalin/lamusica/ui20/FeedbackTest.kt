/*
 * Checks, with a signed-up user, that likes and dislikes reach the backend and come back from it.
 * It covers an episode's thumbs on its screen, a playlist track's like sent through the main
 * activity and then read back with the playlist's feedback, and a radio track's like, dislike and
 * removal through the view model. Each test waits for the answer, by icon or by callback, before
 * it reads the stored state.
 */
package com.raltalin.lamusica.ui20

import android.widget.ImageView
import com.google.firebase.auth.FirebaseAuth
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.AuthFeedback
import com.raltalin.lamusica.model20.RecEngineFollowCreator
import com.raltalin.lamusica.util20.feedback.FeedbackCallback
import com.raltalin.lamusica.util20.feedback.FeedbackUtil
import com.raltalin.lamusica.util20.feedback.UserFeedbackCallback
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Likes and dislikes of a signed-up user: made, changed and taken back, and kept by the backend. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class])
class FeedbackTest {
    /** Nobody stays signed in for the next test (the sign-in stand-in lives as long as the test process). */
    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()


    /** Like 101, dislike 100, neither 102, as FeedbackUtil keeps them. */
    private fun state(main: android.content.Context, id: String) = FeedbackUtil.hasUserLikeOrDislikeTrack(main, id)

    @Test
    fun anEpisodeIsLikedThenDislikedThenTakenBack() {
        val main = Account.signedUpUser()
        // The asserts below check the episode in row 1 by the id ep-001-03.
        val episode = Screens.openEpisode(main, Screens.openPodcast(main, "pc-001"), 1).requireView()
        val like = episode.findViewById<ImageView>(R.id.episode_thumb_up)
        val dislike = episode.findViewById<ImageView>(R.id.episode_thumb_down)

        like.performClick()
        AppRun.waitUntil("the like") { Screens.shows(like, R.drawable.ic_thumb_up_red) }
        assertEquals(101, state(main, "ep-001-03"))
        dislike.performClick()
        // A dislike replaces the like, so the thumb up goes back to its plain icon while the thumb
        // down turns red.
        AppRun.waitUntil("the dislike") { Screens.shows(dislike, R.drawable.ic_thumb_down_red) && Screens.shows(like, R.drawable.ic_thumb_up) }
        // Tapping the active dislike again takes it back, which leaves neither a like nor a
        // dislike (102).
        dislike.performClick()
        AppRun.waitUntil("the dislike taken back") { Screens.shows(dislike, R.drawable.ic_thumb_down) }
        assertEquals(102, state(main, "ep-001-03"))
    }

    @Test
    fun aPlaylistTrackLikeComesBackWithThePlaylistsFeedback() {
        val main = Account.signedUpUser()
        var done = false
        // What the playlist player's thumb up does for the track playing (PlaylistPlayerFragment.onLikeDislike).
        main.onLikeDislike("tr-002", "pl-001", "track", "like", object : FeedbackCallback {
            override fun onComplete(isSuccessful: Boolean) { done = true }
        })
        // The callback runs once the like is answered, and only then is the stored state read.
        AppRun.waitUntil("the like") { done }
        assertEquals(101, state(main, "tr-002"))

        // The playlist player loads the playlist's feedback from the backend when it opens.
        var feedback = listOf<String>()
        // The request is sent with the signed-in user's id token.
        main.mainActivityViewModel.getUserFeedback(main.getIdToken()!!, "playlist", "pl-001", object : UserFeedbackCallback {
            override fun onComplete(authFeedback: ArrayList<AuthFeedback>) {
                // Each entry is flattened into one string so that the whole answer can be compared
                // in one assert.
                feedback = authFeedback.map { "${it.resourceId} ${it.resourceParentId} ${it.resourceType} ${it.action}" }
            }
        })
        // The wait ends at the first non-empty answer, so an empty answer keeps it going.
        AppRun.waitUntil("the playlist's feedback") { feedback.isNotEmpty() }
        assertEquals(listOf("tr-002 pl-001 track like"), feedback)
    }

    @Test
    fun aRadioTrackIsLikedThenDislikedThenTakenBack() {
        val main = Account.signedUpUser()
        // Counts the answers so that each wait below ends only after that request's own answer has
        // arrived, not an earlier one.
        var done = 0
        val callback = object : FeedbackCallback {
            override fun onComplete(isSuccessful: Boolean) { done++ }
        }
        fun send(action: String) = main.mainActivityViewModel.likeDislikeRadioTrack(
            main.userProfile!!.listenerId, RecEngineFollowCreator("rt-001", "radio_tracks", action), callback)
        // radioTracks holds the user's rated radio tracks, each read as "id action".
        fun actions() = main.mainActivityViewModel.radioTracks.value!!.map { "${it.id} ${it.action}" }

        send("like")
        AppRun.waitUntil("the like") { done == 1 }
        assertEquals(listOf("rt-001 like"), actions())
        send("dislike")
        AppRun.waitUntil("the dislike") { done == 2 }
        // The dislike replaces the like instead of adding a second entry for rt-001.
        assertEquals(listOf("rt-001 dislike"), actions())
        send("remove")
        AppRun.waitUntil("the removal") { done == 3 }
        // After remove, the track has no entry at all.
        assertEquals(listOf<String>(), actions())
    }
}
