package com.raltalin.lamusica.ui20

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.fragment.home.HomeFragment
import com.raltalin.lamusica.ui20.fragment.home.adapters.HomeContentAdapter
import com.raltalin.lamusica.ui20.fragment.videos.MomentsFragment
import com.raltalin.lamusica.ui20.fragment.videos.VideosSectionFragment
import com.raltalin.lamusica.ui20.fragment.videos.adapter.PlayerViewAdapter
import com.raltalin.lamusica.util20.PersistentStorage
import com.raltalin.lamusica.util20.USER_LOCATION_KEY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The moments feed: a tapped moment opens it at that moment, which plays; a swipe plays the next. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class])
class MomentsTest {
    private lateinit var main: MainActivityV2

    @Before
    fun openTheMainScreen() {
        // StartActivityV2 has stored the user's location: Miami, whose home has the moments row.
        PersistentStorage.getInstance(RuntimeEnvironment.getApplication())
            .setStringPreference(USER_LOCATION_KEY, "5b682fc8d379cb1b49a2d82e")
        main = AppRun.openMainScreen()
    }

    /** The feed's players are kept app-wide: those of a feed left open go with the test's app. */
    @After
    fun releaseThePlayers() = PlayerViewAdapter.releaseAllPlayers()

    private fun tab(): Fragment? = main.supportFragmentManager.findFragmentById(R.id.main_container)

    /** The item view of the nested row's card, once the outer list is scrolled to the row. */
    private fun card(list: RecyclerView, row: Int, item: Int): View? {
        // Scrolls first so the row gets laid out; until then there is no view holder and this
        // returns null, which is why callers poll it.
        list.scrollToPosition(row)
        return list.findViewHolderForAdapterPosition(row)?.itemView
            ?.findViewById<RecyclerView>(R.id.row_content)?.findViewHolderForAdapterPosition(item)?.itemView
    }

    private fun feed(): RecyclerView = tab()!!.requireView().findViewById(R.id.playerVideos)

    /** The moment whose player plays: the one the feed asked to play, its media loaded and playing. */
    private fun assertPlays(momentId: String, media: String) {
        AppRun.waitUntil("$momentId to play") {
            // Both the feed's chosen id and that moment's own player must agree, so another moment
            // playing does not pass; the !! throws if the feed names a moment with no player.
            PlayerViewAdapter.currentContentId == momentId && PlayerViewAdapter.getPlayerById(momentId)!!.isPlaying
        }
        // Compared by the end of the uri only, so the host the media is served from does not
        // matter.
        assertTrue(PlayerViewAdapter.getPlayerById(momentId)!!.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith(media))
    }

    /** Opens at the moment (first in the feed, the others after it), plays it, a swipe plays the next. */
    private fun theFeedOpensAtAndPlays(momentId: String, media: String, next: String, nextMedia: String) {
        AppRun.waitUntil("the moments feed") { tab() is MomentsFragment && tab()!!.view != null }
        // All three moments must be bound before the swipe, or there is no item 1 to reach.
        AppRun.waitUntil("the moments") { (feed().adapter?.itemCount ?: 0) == 3 }
        assertPlays(momentId, media)
        // The feed hides the bottom navigation; the tests check that back shows it again.
        assertEquals(View.GONE, main.findViewById<View>(R.id.bottom_navigation).visibility)

        AppRun.waitUntil("the swipe to the next moment") {
            // Re-issued on each wait step, one feed height at a time, until item 1 is the first
            // fully visible.
            feed().smoothScrollBy(0, feed().height)
            (feed().layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 1
        }
        assertPlays(next, nextMedia)
    }

    @Test
    fun aMomentOfTheHomeRowOpensTheFeedAtItAndBackReturnsHome() {
        val home = tab()!!.requireView().findViewById<RecyclerView>(R.id.home_content)
        val adapter = home.adapter as HomeContentAdapter
        // The live row comes in above the others once the livestreams load, so the row is looked up each time.
        fun row() = adapter.homeRows.indexOfFirst { it.type == "moments" }
        // Polls both the row's index and its first card, since the card exists only once the
        // nested row is bound.
        AppRun.waitUntil("the moments row") { row() >= 0 && card(home, row(), 0) != null }
        card(home, row(), 0)!!.findViewById<View>(R.id.item_image).performClick()

        // The home row's first card is mt-002; the feed puts it first and mt-001 follows.
        theFeedOpensAtAndPlays("mt-002", "media/moment2.m3u8", "mt-001", "media/moment1.m3u8")

        main.onBackPressedDispatcher.onBackPressed()
        AppRun.waitUntil("the home tab") { tab() is HomeFragment && tab()!!.view != null }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.bottom_navigation).visibility)
        // Back from the feed also brings the action bar back.
        assertTrue(main.supportActionBar!!.isShowing)
    }

    @Test
    fun aMomentOfTheVideosTabOpensTheFeedAtItAndBackReturnsToTheTab() {
        main.findViewById<View>(R.id.navigation_videos).performClick()
        AppRun.waitUntil("the videos tab") { tab() is VideosSectionFragment && tab()!!.view != null }
        val sections = tab()!!.requireView().findViewById<RecyclerView>(R.id.videos_sections)
        // Section 0's third card (index 2) is mt-003.
        AppRun.waitUntil("the moments section") { card(sections, 0, 2) != null }
        card(sections, 0, 2)!!.findViewById<View>(R.id.item_image).performClick()

        theFeedOpensAtAndPlays("mt-003", "media/moment3.m3u8", "mt-001", "media/moment1.m3u8")

        main.onBackPressedDispatcher.onBackPressed()
        AppRun.waitUntil("the videos tab") { tab() is VideosSectionFragment && tab()!!.view != null }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.bottom_navigation).visibility)
    }

    @Test
    fun aMomentLinkOpensTheFeedAtThatMoment() {
        // Registering the link alone opens nothing; verifyDeepLink then opens the feed at mt-003.
        main.setAndRegisterDeepLink("https://lamusica.example/moments/mt-003")
        main.verifyDeepLink()

        AppRun.waitUntil("the moments feed") { tab() is MomentsFragment && tab()!!.view != null }
        assertPlays("mt-003", "media/moment3.m3u8")
    }
}
