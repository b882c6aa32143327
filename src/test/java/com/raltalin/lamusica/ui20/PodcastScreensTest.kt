/*
 * Drives the main screen under Robolectric to check the single podcast screen. Each test opens
 * podcast pc-001 with Screens.openPodcast and reads the returned list's adapter and rows. The
 * episode ids, order and titles asserted here come from the data the app is served in tests. The
 * player test adds media-session shadows so that a tapped episode reaches playback and the service
 * connection's nowPlaying updates.
 */
package com.raltalin.lamusica.ui20

import android.support.v4.media.MediaMetadataCompat
import android.view.View
import android.widget.TextView
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.PodcastEpisodeV2
import com.raltalin.lamusica.service20.ShadowDispatchingMediaSession
import com.raltalin.lamusica.service20.ShadowListeningMediaController
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.fragment.player.audio.PodcastPlayerFragment
import com.raltalin.lamusica.ui20.fragment.podcasts.podcast.PodcastEpisodesAdapter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The single podcast screen, opened from the podcasts tab, and its episodes. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class])
class PodcastScreensTest {
    /**
     * Made again before each test by openTheMainScreen, so no test sees another test's screen
     * state.
     */
    private lateinit var main: MainActivityV2

    @Before
    fun openTheMainScreen() {
        main = AppRun.openMainScreen()
    }

    @Test
    fun aPodcastPickedOnThePodcastsTabOpensItsScreenWithItsEpisodes() {
        val list = Screens.openPodcast(main, "pc-001")
        // drop(1) skips element 0, so the ids line up with rows 1 onward: row 1 is ep-001-03, and
        // its title is checked next.
        val episodes = (list.adapter as PodcastEpisodesAdapter).podcastElements.drop(1).map { (it as PodcastEpisodeV2).id }
        assertEquals(listOf("ep-001-03", "ep-001-02", "ep-001-01"), episodes)
        assertEquals("Rain Over the Causeway", Screens.row(list, 1).findViewById<TextView>(R.id.podcast_episode_title).text.toString())
    }

    @Test
    @Config(shadows = [ShadowDispatchingMediaSession::class, ShadowListeningMediaController::class, ShadowUriTransportControls::class])
    fun anEpisodePickedThereRunsInThePodcastPlayer() {
        val list = Screens.openPodcast(main, "pc-001")
        // With the same offset, row 2 is ep-001-02, the id that the last wait expects to play.
        val info = Screens.row(list, 2).findViewById<View>(R.id.episode_data_info)
        // The row takes taps once the episode's cover has loaded.
        AppRun.waitUntil("the episode's cover") { info.hasOnClickListeners() }
        info.performClick()
        // The player fragment must be in test_fragment_placeholder before playback is checked.
        AppRun.waitUntil("the podcast player") {
            main.supportFragmentManager.findFragmentById(R.id.test_fragment_placeholder) is PodcastPlayerFragment
        }
        val connection = main.mainActivityViewModel.musicServiceConnection
        // Playback is proven through the connection's nowPlaying metadata, whose media id must
        // become the tapped episode's id.
        AppRun.waitUntil("the episode to play") {
            connection.nowPlaying.value?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == "ep-001-02"
        }
    }

    @Test
    fun theEpisodeScreenOpensForAnEpisode() {
        val list = Screens.openPodcast(main, "pc-001")
        // Row 3 maps to ep-001-01, whose episode screen must show the title asserted below.
        val episode = Screens.openEpisode(main, list, 3)
        assertEquals("Wake Up Miami", episode.requireView().findViewById<TextView>(R.id.episode_title).text.toString())
    }
}
