/*
 * Checks the toolbar's search and bell actions from the main screen. tapToolbar waits until the
 * menu holds the item and then fires it, and screen() reads whatever fragment is in
 * main_container. The search test types queries into the toolbar's SearchView and reads the
 * results with AppRun.texts. That list holds each section header followed by its items, for
 * example "Station" and then "Salsa 104.5". The bell test reads the message list and the sponsored
 * list of the notification center.
 */
package com.raltalin.lamusica.ui20

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.fragment.notifications.NotificationCenterFragment
import com.raltalin.lamusica.ui20.fragment.search.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The toolbar's search and bell: the search screen and the notification center. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class])
class SearchAndNotificationsTest {
    private lateinit var main: MainActivityV2

    @Before
    fun openTheMainScreen() {
        main = AppRun.openMainScreen()
    }

    private fun screen(): Fragment? = main.supportFragmentManager.findFragmentById(R.id.main_container)

    private fun tapToolbar(id: Int) {
        AppRun.waitUntil("the toolbar's action") { main.toolbar.menu.findItem(id) != null }
        // performIdentifierAction runs the item's action as a tap would, without needing its view
        // in the toolbar.
        main.toolbar.menu.performIdentifierAction(id, 0)
    }

    @Test
    fun aSearchListsWhatMatchesAndAPickedStationPlays() {
        tapToolbar(R.id.search_action)
        AppRun.waitUntil("the search") {
            // Search is ready only when SearchFragment shows and the search item's action view is
            // expanded, because the SearchView read next belongs to that item.
            screen() is SearchFragment && main.toolbar.menu.findItem(R.id.action_search_access)?.isActionViewExpanded == true
        }
        val searchView = main.toolbar.menu.findItem(R.id.action_search_access).actionView as SearchView
        val results = screen()!!.requireView().findViewById<RecyclerView>(R.id.results_list)

        // With submit set to false, the query changes as typing would and the results follow the
        // text.
        searchView.setQuery("morning", false)
        AppRun.waitUntil("the podcast found") { AppRun.texts(results) == listOf("Podcast", "Morning Talk") }
        searchView.setQuery("salsa", false)
        // Waiting on the count first keeps the exact assertion from racing a partial update; the 4
        // texts are two headers, each with one item.
        AppRun.waitUntil("the station and the playlist found") { AppRun.texts(results).size == 4 }
        assertEquals(listOf("Station", "Salsa 104.5", "Playlist", "Salsa Classics"), AppRun.texts(results))

        // The first result row is tapped; it is expected to play st-mia-02 and then close the
        // search.
        results.getChildAt(0).performClick()
        AppRun.waitUntil("the station to play") { main.mainActivityViewModel.contentId.value == "st-mia-02" }
        AppRun.waitUntil("the search to close") { screen() !is SearchFragment }
    }

    @Test
    fun theBellOpensTheNotificationCenterWithTheServedMessages() {
        tapToolbar(R.id.bell_action)
        AppRun.waitUntil("the notification center") { screen() is NotificationCenterFragment }
        val center = screen()!!.requireView()
        // childCount counts the laid-out rows, so it reaches 2 only once both messages are shown.
        AppRun.waitUntil("the messages") { center.findViewById<RecyclerView>(R.id.messages_list)?.childCount == 2 }
        assertEquals(
            listOf("New playlists", "Listen to this week's new playlists", "Live tonight", "A live show starts at 8 pm"),
            AppRun.texts(center.findViewById(R.id.messages_list))
        )
        // The sponsored list fills separately from the messages, so it gets its own wait.
        AppRun.waitUntil("the sponsored message") {
            AppRun.texts(center.findViewById(R.id.sponsored_list)) == listOf("Summer concert", "Tickets on sale now")
        }
    }
}
