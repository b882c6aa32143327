/*
 * Robolectric tests for a signed-up user's podcast subscriptions and for saved listening
 * positions. Subscriptions are made on the podcast screen or through mainActivityViewModel, then
 * checked in the settings bottom sheet. That sheet is reached by openSubscriptionsSheet: account
 * tab, then the second settings page, then the subscriptions entry. Positions go through the
 * shared PodcastSessionManager object. The tests reset its listenedPodcasts before each init so
 * that a new load can be detected.
 */
package com.raltalin.lamusica.ui20

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.SubscribedContent
import com.raltalin.lamusica.model20.UserPodcastSession
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.fragment.settings.dialog.BottomSubscriptionsSettings
import com.raltalin.lamusica.ui20.fragment.settings.fragment.AppSettingsFragment
import com.raltalin.lamusica.util20.podcasts.PodcastSessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A signed-up user's podcast subscriptions and listened positions. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class])
class SubscriptionsTest {
    /** Nobody stays signed in for the next test (the sign-in stand-in lives as long as the test process). */
    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()


    @Test
    fun aPodcastSubscribedOnItsScreenShowsInTheSettingsSheetWhichRemovesIt() {
        val main = Account.signedUpUser()
        val podcast = Screens.openPodcast(main, "pc-001")
        Screens.row(podcast, 0).findViewById<View>(R.id.podcast_subscribed).performClick()
        AppRun.waitUntil("the subscription") {
            // The icon switching to ic_notification_1 is the only sign on screen that the
            // subscription was saved.
            Screens.shows(Screens.row(podcast, 0).findViewById<ImageView>(R.id.podcast_subscribed), R.drawable.ic_notification_1)
        }

        // Back on the tab, the user icon's settings tab: its subscriptions sheet.
        main.onBackPressed()
        val list = openSubscriptionsSheet(main)
        assertEquals(listOf("Morning Talk"), AppRun.texts(list))

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<SwitchCompat>(R.id.subscription_switch).performClick()
        AppRun.waitUntil("no subscription") { sheet(main)!!.findViewById<View>(R.id.no_subscriptions_layout).visibility == View.VISIBLE }
        // The view model must agree with the sheet, so the removal reached more than the list.
        assertFalse(main.mainActivityViewModel.subscribed("pc-001"))
    }

    @Test
    fun turningOffOneOfTwoSubscriptionsInTheSheetKeepsTheOther() {
        val main = Account.signedUpUser()
        for (id in listOf("pc-001", "pc-002")) {
            // Each subscription is awaited before the next is added, so both exist before the
            // sheet opens.
            main.mainActivityViewModel.addSubscription(main.idToken, SubscribedContent(id, "podcast"))
            AppRun.waitUntil("the subscription to $id") { main.mainActivityViewModel.subscribed(id) }
        }
        val list = openSubscriptionsSheet(main)
        // Row 1 being bound means both subscriptions are listed.
        AppRun.waitUntil("both subscriptions") { list.findViewHolderForAdapterPosition(1) != null }

        // The list comes again without the first: its row is bound to the second podcast.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<SwitchCompat>(R.id.subscription_switch).performClick()
        val settled = System.currentTimeMillis() + 1_000
        // Nothing on screen marks that the removal and reload have finished, so the test waits one
        // second of wall-clock time.
        AppRun.waitUntil("the requests to settle") { System.currentTimeMillis() > settled }
        assertEquals(listOf("pc-002"), main.mainActivityViewModel.subscriptions.value!!.map { it.id })
        // The adapter holds one item, matching the single subscription left in the view model.
        assertEquals(1, list.adapter!!.itemCount)
    }

    private fun sheet(main: MainActivityV2) =
        main.supportFragmentManager.fragments.filterIsInstance<BottomSubscriptionsSettings>().firstOrNull()?.view

    /** The subscriptions sheet of the user icon's settings tab, once its first row shows. */
    private fun openSubscriptionsSheet(main: MainActivityV2): RecyclerView {
        Account.openAccountTab(main)
        val settings = Screens.screen(main) as AppSettingsFragment
        // Tab 1 is the settings page, which the pager shows as item 1.
        settings.requireView().findViewById<TabLayout>(R.id.app_settings_tabs).getTabAt(1)!!.select()
        AppRun.waitUntil("the settings tab") {
            settings.requireView().findViewById<ViewPager2>(R.id.settings_pager).currentItem == 1 &&
                settings.childFragmentManager.findFragmentByTag("f1")?.view != null
        }
        settings.childFragmentManager.findFragmentByTag("f1")!!.requireView().findViewById<View>(R.id.app_subscriptions).performClick()
        AppRun.waitUntil("the subscriptions sheet") { sheet(main) != null }
        val list = sheet(main)!!.findViewById<RecyclerView>(R.id.subscriptions_lists)
        AppRun.waitUntil("the subscriptions") { list.findViewHolderForAdapterPosition(0) != null }
        return list
    }

    @Test
    fun anEpisodesListenedPositionIsSavedAndComesBackForTheNextSession() {
        val main = Account.signedUpUser()
        // What the playback service does for the signed-in user (LaMusicaService.updateUser) and
        // for an episode played to 95 s then stopped.
        PodcastSessionManager.listenedPodcasts.value = null
        PodcastSessionManager.init(main.getIdToken()!!)
        AppRun.waitUntil("the listened podcasts") { PodcastSessionManager.listenedPodcasts.value != null }
        PodcastSessionManager.startSession(UserPodcastSession("pc-001", "ep-001-02", 0))
        // 95_000 ms stopped gives a stored duration of 95 s, which is what the wait checks.
        PodcastSessionManager.stopSession(95_000)
        AppRun.waitUntil("the saved position") { PodcastSessionManager.getEpisodeListeningDuration("pc-001", "ep-001-02") == 95 }

        // A new session of the service: the position comes from the backend.
        PodcastSessionManager.listenedPodcasts.value = arrayListOf()
        PodcastSessionManager.init(main.getIdToken()!!)
        AppRun.waitUntil("the listened podcasts") { PodcastSessionManager.listenedPodcasts.value!!.isNotEmpty() }
        // Coming back from the backend, the 95 s is given as 95_000 ms.
        assertEquals(95_000L, PodcastSessionManager.getEpisodePositionMillis("pc-001", "ep-001-02"))
    }
}
