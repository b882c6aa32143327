/*
 * Opens MainActivityV2 and checks that the bottom navigation swaps the fragment in main_container:
 * home at start, the podcasts tab with its podcasts loaded after a tap, and home again after the
 * next tap.
 */
package com.raltalin.lamusica.ui20

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.fragment.home.HomeFragment
import com.raltalin.lamusica.ui20.fragment.podcasts.PodcastsFragment
import com.raltalin.lamusica.ui20.fragment.podcasts.PodcastsItemsAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MainActivityV2's shell: the tabs of the bottom navigation. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Test
    fun theBottomNavigationSwitchesBetweenTheTabs() {
        val main = AppRun.openMainScreen()
        fun tab() = main.supportFragmentManager.findFragmentById(R.id.main_container)
        assertTrue(tab() is HomeFragment)

        main.findViewById<View>(R.id.navigation_podcasts).performClick()
        AppRun.waitUntil("the podcasts tab") { tab() is PodcastsFragment && tab()!!.view != null }
        val podcasts = tab()!!.requireView().findViewById<RecyclerView>(R.id.podcasts_row).adapter as PodcastsItemsAdapter
        AppRun.waitUntil("the podcasts") { podcasts.itemCount > 0 }
        // Sorting makes the check independent of the order in which the adapter lists the
        // podcasts.
        assertEquals(listOf("pc-001", "pc-002"), podcasts.podcasts.map { it.id }.sorted())

        main.findViewById<View>(R.id.navigation_home).performClick()
        AppRun.waitUntil("the home tab") { tab() is HomeFragment }
    }
}
