package com.raltalin.lamusica.ui20

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.dialog.charts.TopDialogFragment
import com.raltalin.lamusica.ui20.fragment.playlists.PlaylistsFragment
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A signed-up user's votes in the chart dialog, which the playlists tab's chart entry opens. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class])
class ChartVotesTest {
    /** Nobody stays signed in for the next test (the sign-in stand-in lives as long as the test process). */
    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()


    /** Opens the chart dialog; gives the first track's row once it shows the user's vote there (up 1, down -1). */
    private fun firstTrack(main: MainActivityV2, vote: Int): View {
        // Closes a chart dialog left from the previous round, so the tag lookup below finds the
        // newly opened one and not a stale list.
        main.supportFragmentManager.fragments.filterIsInstance<TopDialogFragment>().forEach { it.dismissNow() }
        main.findViewById<View>(R.id.navigation_playlists).performClick()
        // The view must exist as well as the fragment, since the next step looks up views inside
        // it.
        AppRun.waitUntil("the playlists tab") { Screens.screen(main) is PlaylistsFragment && Screens.screen(main)!!.view != null }
        val categories = Screens.screen(main)!!.requireView().findViewById<RecyclerView>(R.id.categories_row)
        AppRun.waitUntil("the chart entry") { categories.findViewHolderForAdapterPosition(0) != null }
        categories.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.category_image).performClick()
        fun dialog() = main.supportFragmentManager.findFragmentByTag("TopDialogFragment") as TopDialogFragment?
        AppRun.waitUntil("the chart dialog") { dialog()?.view != null }
        val tracks = dialog()!!.requireView().findViewById<RecyclerView>(R.id.top_tracks)
        fun row() = tracks.findViewHolderForAdapterPosition(0)?.itemView
        // Waits on the arrows' drawables, not on the model, so the tap that follows acts on the
        // state just shown. A vote of 0 means neither arrow is highlighted.
        AppRun.waitUntil("the first track with vote $vote") {
            row()?.let {
                Screens.shows(up(it), if (vote == 1) R.drawable.thumb_up_top_green else R.drawable.thumb_up_top) &&
                    Screens.shows(down(it), if (vote == -1) R.drawable.thumb_down_top_red else R.drawable.thumb_down_top)
            } ?: false
        }
        return row()!!
    }

    /** Waits until the backend has the user's vote for the first track. */
    private fun voted(main: MainActivityV2, vote: Int) = AppRun.waitUntil("the vote $vote") {
        // The elvis binds before ==, so a track with no entry compares as vote 0.
        main.mainActivityViewModel.chartVotes.value?.firstOrNull { it.trackId == "tr-001" }?.vote ?: 0 == vote
    }

    private fun up(row: View) = row.findViewById<ImageView>(R.id.arrow_up)
    private fun down(row: View) = row.findViewById<ImageView>(R.id.arrow_down)

    @Test
    fun aVoteIsSetChangedAndTakenBackAndShowsWhenTheChartOpensAgain() {
        val main = Account.signedUpUser()
        // Each round reopens the dialog and first waits for the last vote to show on the row.
        up(firstTrack(main, 0)).performClick()
        voted(main, 1)

        // Down on an up vote switches it to -1 rather than clearing it.
        down(firstTrack(main, 1)).performClick()
        voted(main, -1)

        // Down again on a down vote takes the vote back to 0.
        down(firstTrack(main, -1)).performClick()
        voted(main, 0)

        firstTrack(main, 0)
        // Taking a vote back removes its entry rather than keeping one with vote 0.
        assertTrue(main.mainActivityViewModel.chartVotes.value!!.isEmpty())
    }
}
