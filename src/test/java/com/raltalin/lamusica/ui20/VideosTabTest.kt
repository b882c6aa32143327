/*
 * Opens MainActivityV2 on its videos tab and checks what the backend's video sections lead to. It
 * covers the three rows with their item ids, a video card that starts the full video player, and a
 * show card that opens the show's screen, whose first episode starts the episode player. The tab's
 * current fragment lives in main_container and the player in test_fragment_placeholder. tab() and
 * player() therefore look them up again on every call, since navigation replaces them. Sections,
 * rows and playback arrive asynchronously, so every check polls through AppRun.waitUntil.
 */
package com.raltalin.lamusica.ui20

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.raltalin.lamusica.Backend
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.fragment.player.video.EpisodeVideoPlayerFragment
import com.raltalin.lamusica.ui20.fragment.player.video.FullVideoPlayerFragment
import com.raltalin.lamusica.ui20.fragment.player.video.VideoPlayerFragment
import com.raltalin.lamusica.ui20.fragment.videos.ShowFragment
import com.raltalin.lamusica.ui20.fragment.videos.VideosSectionFragment
import com.raltalin.lamusica.ui20.fragment.videos.adapter.ShowEpisodesAdapter
import com.raltalin.lamusica.ui20.fragment.videos.adapter.VideosSectionsAdapter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The videos tab: the video sections that the backend serves, whose videos play in the full video player. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class])
class VideosTabTest {
    private lateinit var main: MainActivityV2

    @Before
    fun openTheVideosTab() {
        main = AppRun.openMainScreen()
        main.findViewById<View>(R.id.navigation_videos).performClick()
        // The view check is needed because sections() calls requireView(), which throws while the
        // fragment is attached but has no view yet.
        AppRun.waitUntil("the videos tab") { tab() is VideosSectionFragment && tab()!!.view != null }
    }

    private fun tab(): Fragment? = main.supportFragmentManager.findFragmentById(R.id.main_container)

    private fun sections(): RecyclerView = tab()!!.requireView().findViewById(R.id.videos_sections)

    private fun player(): Fragment? = main.supportFragmentManager.findFragmentById(R.id.test_fragment_placeholder)

    /** The end of the URI that the video player plays, once it plays. */
    private fun playing(): String? = (player() as VideoPlayerFragment).player?.takeIf { it.isPlaying }
        ?.currentMediaItem?.localConfiguration?.uri?.toString()?.removePrefix(Backend.stub.url())

    /** The card of the row's item, once the row is scrolled to and laid out. */
    private fun card(row: Int, item: Int): View? {
        // Scrolling comes first because a RecyclerView only has view holders for laid-out rows.
        // The result stays null until a later layout pass, so callers poll card() instead of
        // calling it once.
        sections().scrollToPosition(row)
        return sections().findViewHolderForAdapterPosition(row)?.itemView
            ?.findViewById<RecyclerView>(R.id.row_content)?.findViewHolderForAdapterPosition(item)?.itemView
    }

    @Test
    fun theTabListsTheVideoSections() {
        // The cast is nullable because the adapter may not be set yet when the first polls run.
        AppRun.waitUntil("the sections") { (sections().adapter as VideosSectionsAdapter?)?.itemCount == 3 }
        val rows = (sections().adapter as VideosSectionsAdapter).rows
        assertEquals(listOf("Moments", "Latest", "Shows"), rows.map { it.title.en })
        // Each row's items carry item_id, the id that the section data names, whatever the item
        // is: moment, video or show.
        assertEquals(listOf(listOf("mt-001", "mt-002", "mt-003"), listOf("vd-002", "vd-001"), listOf("sh-001")), rows.map { row -> row.items.map { it.itemId } })
    }

    @Test
    fun pickingAVideoPlaysItInTheFullVideoPlayer() {
        // Row 1, item 0 is vd-002, the first item of the Latest row asserted in
        // theTabListsTheVideoSections.
        AppRun.waitUntil("the second row's first video") { card(1, 0) != null }
        card(1, 0)!!.findViewById<View>(R.id.item_image).performClick()

        AppRun.waitUntil("the full video player") { player() is FullVideoPlayerFragment }
        AppRun.waitUntil("vd-002 to play") { playing() == "media/video2.m3u8" }
        assertEquals("vd-002", main.mainActivityViewModel.videoContent.value!!.id)
    }

    @Test
    fun aShowOpensItsScreenWhoseEpisodePlaysInTheEpisodePlayer() {
        // Row 2 is the Shows row, whose only item is sh-001.
        AppRun.waitUntil("the show") { card(2, 0) != null }
        card(2, 0)!!.findViewById<View>(R.id.item_image).performClick()
        AppRun.waitUntil("the show's screen") { tab() is ShowFragment && tab()!!.view != null }
        val episodes = tab()!!.requireView().findViewById<RecyclerView>(R.id.videos_list)
        AppRun.waitUntil("its episodes") { episodes.findViewHolderForAdapterPosition(0) != null }
        // The episodes keep the order of the show's episodes list in the data, which is how the
        // backend builds them.
        assertEquals(listOf("vd-002", "vd-001"), (episodes.adapter as ShowEpisodesAdapter).episodes.map { it.id })

        episodes.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppRun.waitUntil("the episode player") { player() is EpisodeVideoPlayerFragment }
        AppRun.waitUntil("vd-002 to play in the episode player") { playing() == "media/video2.m3u8" }
        assertEquals("vd-002", main.mainActivityViewModel.showEpisode.value!!.id)
    }
}
