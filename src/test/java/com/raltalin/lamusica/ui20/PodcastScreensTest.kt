package com.raltalin.lamusica.ui20

import android.support.v4.media.MediaMetadataCompat
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.PodcastEpisodeV2
import com.raltalin.lamusica.service20.ShadowDispatchingMediaSession
import com.raltalin.lamusica.service20.ShadowListeningMediaController
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.fragment.player.audio.PodcastPlayerFragment
import com.raltalin.lamusica.ui20.fragment.podcasts.PodcastsFragment
import com.raltalin.lamusica.ui20.fragment.podcasts.PodcastsItemsAdapter
import com.raltalin.lamusica.ui20.fragment.podcasts.podcast.PodcastEpisodesAdapter
import com.raltalin.lamusica.ui20.fragment.podcasts.podcast.SinglePodcastFragment
import com.raltalin.lamusica.ui20.fragment.podcasts.podcast.episode.EpisodeDetailDialogFragment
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
    private lateinit var main: MainActivityV2

    @Before
    fun openTheMainScreen() {
        main = AppRun.openMainScreen()
    }

    private fun screen() = main.supportFragmentManager.findFragmentById(R.id.main_container)

    /** Picks the podcast on the podcasts tab; gives the list of the screen that opens. */
    private fun openPodcast(id: String): RecyclerView {
        main.findViewById<View>(R.id.navigation_podcasts).performClick()
        AppRun.waitUntil("the podcasts tab") { screen() is PodcastsFragment && screen()!!.view != null }
        val row = screen()!!.requireView().findViewById<RecyclerView>(R.id.podcasts_row)
        val podcasts = row.adapter as PodcastsItemsAdapter
        AppRun.waitUntil("the podcasts") { podcasts.itemCount > 0 }
        val position = podcasts.podcasts.indexOfFirst { it.id == id }
        AppRun.waitUntil("the podcast's card") { row.findViewHolderForAdapterPosition(position) != null }
        row.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.item_list_image).performClick()
        AppRun.waitUntil("the podcast's screen") { screen() is SinglePodcastFragment && screen()!!.view != null }
        val list = screen()!!.requireView().findViewById<RecyclerView>(R.id.podcast_episodes)
        AppRun.waitUntil("the episodes") { list.adapter!!.itemCount > 1 && list.findViewHolderForAdapterPosition(1) != null }
        return list
    }

    private fun episodeRow(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        AppRun.waitUntil("the episode's row") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun aPodcastPickedOnThePodcastsTabOpensItsScreenWithItsEpisodes() {
        val list = openPodcast("pc-001")
        val episodes = (list.adapter as PodcastEpisodesAdapter).podcastElements.drop(1).map { (it as PodcastEpisodeV2).id }
        assertEquals(listOf("ep-001-03", "ep-001-02", "ep-001-01"), episodes)
        assertEquals("Rain Over the Causeway", episodeRow(list, 1).findViewById<TextView>(R.id.podcast_episode_title).text.toString())
    }

    @Test
    @Config(shadows = [ShadowDispatchingMediaSession::class, ShadowListeningMediaController::class, ShadowUriTransportControls::class])
    fun anEpisodePickedThereRunsInThePodcastPlayer() {
        val list = openPodcast("pc-001")
        val info = episodeRow(list, 2).findViewById<View>(R.id.episode_data_info)
        // The row takes taps once the episode's cover has loaded.
        AppRun.waitUntil("the episode's cover") { info.hasOnClickListeners() }
        info.performClick()
        AppRun.waitUntil("the podcast player") {
            main.supportFragmentManager.findFragmentById(R.id.test_fragment_placeholder) is PodcastPlayerFragment
        }
        val connection = main.mainActivityViewModel.musicServiceConnection
        AppRun.waitUntil("the episode to play") {
            connection.nowPlaying.value?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == "ep-001-02"
        }
    }

    @Test
    fun theEpisodeScreenOpensForAnEpisode() {
        val list = openPodcast("pc-001")
        episodeRow(list, 3).findViewById<View>(R.id.episode_detail_dots).performClick()
        fun dialog() = main.supportFragmentManager.fragments.filterIsInstance<EpisodeDetailDialogFragment>().firstOrNull()
        AppRun.waitUntil("the episode screen") { dialog()?.view != null }
        assertEquals("Wake Up Miami", dialog()!!.requireView().findViewById<TextView>(R.id.episode_title).text.toString())
    }
}
