/*
 * Robolectric tests that open the main screen before each test and pick content through Screens or
 * main.showTop. Each then polls with AppRun.waitUntil until the fragment in
 * test_fragment_placeholder is the expected player class with a view, the sliding panel has
 * settled where expected, and the view model's contentId is the picked id. The livestream test
 * also assigns livestreamContent its own value again. It then checks that the player fragment
 * swapped its mediastreamPlayer and cancelled its watcherRequest Job.
 */
package com.raltalin.lamusica.ui20

import androidx.fragment.app.Fragment
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.fragment.player.audio.ChartPlayerFragment
import com.raltalin.lamusica.ui20.fragment.player.audio.PlaylistPlayerFragment
import com.raltalin.lamusica.ui20.fragment.player.audio.StationChatPlayerFragment
import com.raltalin.lamusica.ui20.fragment.player.video.livestream.LivestreamChatPlayerFragment
import com.raltalin.lamusica.ui20.fragment.player.video.livestream.LivestreamPlayerFragment
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import kotlinx.coroutines.Job
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The player in MainActivityV2's sliding panel: what is picked opens its player there. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class])
class MiniPlayerTest {
    private lateinit var main: MainActivityV2

    @Before
    fun openTheMainScreen() {
        main = AppRun.openMainScreen()
    }

    /**
     * Looked up again on every call, so a poll sees whichever player fragment the placeholder
     * holds now; it is null until one is added.
     */
    private fun player(): Fragment? = main.supportFragmentManager.findFragmentById(R.id.test_fragment_placeholder)

    /** The panel's state once its slide has settled: each wait step draws a frame of it. */
    private fun panel(state: PanelState) =
        main.slidingUpPanelLayout.run { computeScroll(); panelState == state }

    /**
     * The id also becomes the wait's description, e.g. "pl-001 to play".
     */
    private fun waitForContent(id: String) =
        AppRun.waitUntil("$id to play") { main.mainActivityViewModel.contentId.value == id }

    @Test
    fun aPlaylistOpensExpandedAndItsHandleCollapsesItToTheMiniPlayer() {
        Screens.pick(main, "pl-001", "playlist")
        // The view check matters because a fragment can be added before its view exists, and
        // requireView below would throw.
        AppRun.waitUntil("the playlist player") { player() is PlaylistPlayerFragment && player()!!.view != null }
        AppRun.waitUntil("the panel to expand") { panel(PanelState.EXPANDED) }
        waitForContent("pl-001")

        // The handle is the player's own top view; clicking it is what sends the expanded panel
        // down.
        player()!!.requireView().findViewById<android.view.View>(R.id.top_handler).performClick()
        AppRun.waitUntil("the mini player") { panel(PanelState.COLLAPSED) }
    }

    @Test
    fun aStationOpensTheStationChatPlayer() {
        Screens.pick(main, "st-mia-01", "station", preview = false)
        AppRun.waitUntil("the station player") { player() is StationChatPlayerFragment && player()!!.view != null }
        // Unlike the playlist, the station's panel is expected to settle collapsed without any
        // click.
        AppRun.waitUntil("the mini player") { panel(PanelState.COLLAPSED) }
        waitForContent("st-mia-01")
    }

    @Test
    fun theLatestChartPlaysItsPlaylistInTheChartPlayer() {
        main.showTop()
        // The chart test picks nothing itself: showTop alone must lead to the chart player, whose
        // playlist is the same pl-001 the playlist test uses.
        AppRun.waitUntil("the chart player") { player() is ChartPlayerFragment && player()!!.view != null }
        waitForContent("pl-001")
    }

    @Test
    fun aLivestreamWithChatOpensTheChatPlayerWhoseButtonSwitchesToThePlainPlayer() {
        Screens.pick(main, "ls-mia-01", "livestream")
        AppRun.waitUntil("the livestream chat player") { player() is LivestreamChatPlayerFragment && player()!!.view != null }
        player()!!.requireView().findViewById<android.view.View>(R.id.livestream_activate_chat).performClick()
        // An exact class comparison, since an `is` check would also pass for any subclass of
        // LivestreamPlayerFragment.
        AppRun.waitUntil("the livestream player") { player()?.javaClass == LivestreamPlayerFragment::class.java }

        // The livestream coming again gets a new video player and watcher poll: the old ones stop.
        val livestream = player() as LivestreamPlayerFragment
        val firstPlayer = livestream.mediastreamPlayer!!
        // Reflection on the private field: renaming watcherRequest fails this test at run time
        // with NoSuchFieldException, not at compile time.
        val watcherPoll = LivestreamPlayerFragment::class.java.getDeclaredField("watcherRequest").apply { isAccessible = true }
        val firstPoll = watcherPoll.get(livestream) as Job
        // The value is unchanged, so what follows comes from the assignment itself. The asserts
        // run with no wait, so they rely on the fragment reacting during this assignment.
        main.mainActivityViewModel.livestreamContent.value = main.mainActivityViewModel.livestreamContent.value
        assertNotSame(firstPlayer, livestream.mediastreamPlayer)
        // The replaced wrapper must have let go of its inner player, not just been swapped out.
        assertNull(firstPlayer.msPlayer)
        assertTrue(firstPoll.isCancelled)
    }
}
