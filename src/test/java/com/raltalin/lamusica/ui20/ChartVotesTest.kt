package com.raltalin.lamusica.ui20

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.dialog.charts.TopDialogFragment
import com.raltalin.lamusica.ui20.fragment.playlists.PlaylistsFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A signed-up user's votes in the chart dialog, which the playlists tab's chart entry opens. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class])
class ChartVotesTest {

    /** Opens the chart dialog; gives the first track's row once the user's votes are on it. */
    private fun firstTrack(main: MainActivityV2, vote: Int): View {
        main.supportFragmentManager.fragments.filterIsInstance<TopDialogFragment>().forEach { it.dismissNow() }
        main.findViewById<View>(R.id.navigation_playlists).performClick()
        AppRun.waitUntil("the playlists tab") { Screens.screen(main) is PlaylistsFragment && Screens.screen(main)!!.view != null }
        val categories = Screens.screen(main)!!.requireView().findViewById<RecyclerView>(R.id.categories_row)
        AppRun.waitUntil("the chart entry") { categories.findViewHolderForAdapterPosition(0) != null }
        categories.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.category_image).performClick()
        fun dialog() = main.supportFragmentManager.findFragmentByTag("TopDialogFragment") as TopDialogFragment?
        AppRun.waitUntil("the chart dialog") { dialog()?.view != null }
        val tracks = dialog()!!.requireView().findViewById<RecyclerView>(R.id.top_tracks)
        AppRun.waitUntil("the first track with vote $vote") {
            main.mainActivityViewModel.chartVotes.value?.firstOrNull { it.trackId == "tr-001" }?.vote ?: 0 == vote &&
                tracks.findViewHolderForAdapterPosition(0) != null
        }
        return tracks.findViewHolderForAdapterPosition(0)!!.itemView
    }

    /** Waits until the backend has the user's vote for the first track. */
    private fun voted(main: MainActivityV2, vote: Int) = AppRun.waitUntil("the vote $vote") {
        main.mainActivityViewModel.chartVotes.value?.firstOrNull { it.trackId == "tr-001" }?.vote ?: 0 == vote
    }

    private fun up(row: View) = row.findViewById<ImageView>(R.id.arrow_up)
    private fun down(row: View) = row.findViewById<ImageView>(R.id.arrow_down)

    @Test
    fun aVoteIsSetChangedAndTakenBackAndShowsWhenTheChartOpensAgain() {
        val main = Account.signedUpUser()
        up(firstTrack(main, 0)).performClick()
        voted(main, 1)

        val liked = firstTrack(main, 1)
        assertTrue(Screens.shows(up(liked), R.drawable.thumb_up_top_green))
        down(liked).performClick()
        voted(main, -1)

        val disliked = firstTrack(main, -1)
        assertTrue(Screens.shows(down(disliked), R.drawable.thumb_down_top_red))
        down(disliked).performClick()
        voted(main, 0)

        val none = firstTrack(main, 0)
        assertTrue(main.mainActivityViewModel.chartVotes.value!!.isEmpty())
        assertTrue(Screens.shows(up(none), R.drawable.thumb_up_top) && Screens.shows(down(none), R.drawable.thumb_down_top))
    }
}
