/*
 * Opens the playlists tab of MainActivityV2 before each test and checks its two lists. One is the
 * categories row, whose first entry is the chart and opens TopDialogFragment. The other is the
 * playlists grid, which shows the picked category's playlists and plays a tapped one in the
 * playlist player. The setup keeps both RecyclerViews in fields, so each test only has to wait for
 * their adapters to fill.
 */
package com.raltalin.lamusica.ui20

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.dialog.charts.TopDialogFragment
import com.raltalin.lamusica.ui20.dialog.charts.TracksListAdapter
import com.raltalin.lamusica.ui20.fragment.player.audio.PlaylistPlayerFragment
import com.raltalin.lamusica.ui20.fragment.playlists.PlaylistsCategoriesAdapter
import com.raltalin.lamusica.ui20.fragment.playlists.PlaylistsFragment
import com.raltalin.lamusica.ui20.fragment.playlists.PlaylistsItemsAdapter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The playlists tab: the categories with their playlists, and the chart's dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class])
class PlaylistsTabTest {
    private lateinit var main: MainActivityV2
    private lateinit var categories: RecyclerView
    private lateinit var playlists: RecyclerView

    @Before
    fun openThePlaylistsTab() {
        main = AppRun.openMainScreen()
        main.findViewById<View>(R.id.navigation_playlists).performClick()
        fun tab() = main.supportFragmentManager.findFragmentById(R.id.main_container)
        AppRun.waitUntil("the playlists tab") { tab() is PlaylistsFragment && tab()!!.view != null }
        categories = tab()!!.requireView().findViewById(R.id.categories_row)
        // Both lists live in the tab's view, so they can be looked up only after the wait for that
        // view.
        playlists = tab()!!.requireView().findViewById(R.id.playlists_row)
    }

    /** The ids of the playlists that the grid shows, once it shows some. */
    private fun shownPlaylists(): List<String> {
        // Waits until the grid has items, so an empty list is never returned.
        AppRun.waitUntil("the playlists") { (playlists.adapter?.itemCount ?: 0) > 0 }
        return (playlists.adapter as PlaylistsItemsAdapter).playlistsItems.map { it.id }
    }

    /**
     * Taps a category row that is already bound, and the !! throws if that row is not laid out.
     */
    private fun tapCategory(position: Int) =
        categories.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.category_image).performClick()

    @Test
    fun theTabListsTheCategoriesAndThePickedOnesPlaylists() {
        AppRun.waitUntil("the categories") { (categories.adapter?.itemCount ?: 0) > 0 }
        // cat-top comes first because it is the chart entry that the last test opens.
        assertEquals(listOf("cat-top", "cat-001", "cat-002"),
            (categories.adapter as PlaylistsCategoriesAdapter).playlistsCategories.map { it.id })
        // The first category after the chart is picked at the start.
        assertEquals(listOf("pl-001"), shownPlaylists())
        // Each row bound before those came asked for them too: their answers come in first.
        val settled = System.currentTimeMillis() + 1000
        // A fixed one-second pause by the clock, so the earlier answers have landed before the tap
        // and cannot overwrite its result.
        AppRun.waitUntil("the first category's answers") { System.currentTimeMillis() > settled }

        // Position 2 is cat-002, whose playlist is pl-002.
        tapCategory(2)
        AppRun.waitUntil("the urban playlists") { shownPlaylists() == listOf("pl-002") }
    }

    @Test
    fun aPickedPlaylistPlaysInThePlaylistPlayer() {
        shownPlaylists()
        AppRun.waitUntil("the playlist card") { playlists.findViewHolderForAdapterPosition(0) != null }
        // Tapping the card's image opens the player in test_fragment_placeholder.
        playlists.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_list_image).performClick()
        AppRun.waitUntil("the playlist player") {
            main.supportFragmentManager.findFragmentById(R.id.test_fragment_placeholder) is PlaylistPlayerFragment
        }
        // contentId shows that pl-001 is the content now playing.
        AppRun.waitUntil("pl-001 to play") { main.mainActivityViewModel.contentId.value == "pl-001" }
    }

    @Test
    fun theChartEntryOpensTheChartWithItsTracks() {
        AppRun.waitUntil("the chart entry") { categories.findViewHolderForAdapterPosition(0) != null }
        tapCategory(0)
        // The chart opens as a dialog fragment tagged TopDialogFragment, not as a tab screen.
        fun dialog() = main.supportFragmentManager.findFragmentByTag("TopDialogFragment") as TopDialogFragment?
        AppRun.waitUntil("the chart dialog") { dialog()?.view != null }
        val tracks = dialog()!!.requireView().findViewById<RecyclerView>(R.id.top_tracks).adapter as TracksListAdapter
        AppRun.waitUntil("the chart's tracks") { tracks.itemCount > 0 }
        // The chart is expected to list its tracks in exactly this order.
        assertEquals(listOf("tr-001", "tr-002"), tracks.tracks.map { it.id })
    }
}
