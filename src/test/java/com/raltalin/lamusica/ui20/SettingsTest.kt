/*
 * Checks the settings screen reached from the toolbar's user icon while signed out. Setup uses
 * Account to start signed out and open the account tab, then keeps the AppSettingsFragment. Its
 * two tabs are ViewPager2 pages, found in the fragment's child fragment manager by the tags "f0"
 * and "f1" that FragmentStateAdapter gives its pages. showTab selects a tab and waits until the
 * pager's current item matches it and that page has a view. Tests then tap views inside the pages
 * and check the dialogs shown, the saved preferences or the started activities.
 */
package com.raltalin.lamusica.ui20

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.dialog.auth.LoginDialogFragment
import com.raltalin.lamusica.ui20.fragment.settings.dialog.BottomNotificationsSettings
import com.raltalin.lamusica.ui20.fragment.settings.fragment.AppSettingsFragment
import com.raltalin.lamusica.ui20.fragment.settings.fragment.SettingsTabFragment
import com.raltalin.lamusica.ui20.fragment.settings.fragment.UserAuthTabFragment
import com.raltalin.lamusica.util20.PersistentStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.util.Locale
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The user icon of the tabs' toolbar: the settings screen, its account and settings tabs. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class])
class SettingsTest {
    private lateinit var main: MainActivityV2
    /**
     * Set in setup; the cast fails the setup if anything but the settings screen shows.
     */
    private lateinit var settings: AppSettingsFragment

    @Before
    fun openTheSettings() {
        main = Account.startSignedOut()
        Account.openAccountTab(main)
        settings = Screens.screen(main) as AppSettingsFragment
    }

    /**
     * Gives null until the pager has created that page.
     */
    private fun page(position: Int): Fragment? = settings.childFragmentManager.findFragmentByTag("f$position")

    private fun showTab(position: Int) {
        val tabs = settings.requireView().findViewById<TabLayout>(R.id.app_settings_tabs)
        // The tabs are added after the view exists, so selecting one any earlier would find no tab
        // to select.
        AppRun.waitUntil("the tabs") { tabs.tabCount == 2 }
        tabs.getTabAt(position)!!.select()
        AppRun.waitUntil("tab $position") {
            settings.requireView().findViewById<ViewPager2>(R.id.settings_pager).currentItem == position && page(position)?.view != null
        }
    }

    @Test
    fun theUserIconOpensTheSettingsWithTheSignInTabWhenSignedOut() {
        val tabs = settings.requireView().findViewById<TabLayout>(R.id.app_settings_tabs)
        AppRun.waitUntil("the tabs") { tabs.tabCount == 2 }
        // The tab order is fixed: 0 is the account tab, labelled Profile, and 1 is the settings
        // tab.
        assertEquals(listOf("Profile", "Settings"), (0 until 2).map { tabs.getTabAt(it)!!.text.toString() })

        showTab(0)
        assertTrue(page(0) is UserAuthTabFragment)
        page(0)!!.requireView().findViewById<View>(R.id.login).performClick()
        // The login dialog is found under the tag "UserAuth" in the activity's fragment manager,
        // not in the settings' child manager.
        AppRun.waitUntil("the login dialog") { main.supportFragmentManager.findFragmentByTag("UserAuth") is LoginDialogFragment }
    }

    @Test
    fun theNotificationsSwitchSavesTheChoice() {
        showTab(1)
        assertTrue(page(1) is SettingsTabFragment)
        page(1)!!.requireView().findViewById<View>(R.id.app_notifications).performClick()
        AppRun.waitUntil("the notifications sheet") {
            // The sheet is found among the activity's fragments by its type, and only once its
            // view exists.
            main.supportFragmentManager.fragments.any { it is BottomNotificationsSettings && it.view != null }
        }
        val sheet = main.supportFragmentManager.fragments.first { it is BottomNotificationsSettings }
        val switch = sheet.requireView().findViewById<SwitchCompat>(R.id.grant_notifications_permission)
        assertTrue(switch.isChecked)

        switch.performClick()
        val storage = PersistentStorage.getInstance(main)
        // Each default passed here is the opposite of the expected value, so the assertion fails
        // if the tap wrote nothing.
        assertFalse(storage.getBooleanPreference("post_notifications_permission_granted", true))
        switch.performClick()
        assertTrue(storage.getBooleanPreference("post_notifications_permission_granted", false))
    }

    @Test
    fun theFeedbackPageOpensInTheDevicesSpanish() {
        showTab(1)
        // The default locale is process-wide, so it is saved and restored in finally to keep it
        // from leaking into later tests.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("es", "US"))
        try {
            page(1)!!.requireView().findViewById<View>(R.id.send_feedback).performClick()
            // peekNextStartedActivity checks without taking the intent, and nextStartedActivity
            // then takes it.
            AppRun.waitUntil("the feedback page") { shadowOf(main).peekNextStartedActivity() != null }
            val page = shadowOf(main).nextStartedActivity.data.toString()
            // The page's URI is used as the assertion message, so a failure shows it.
            assertTrue(page, page.contains("language=es"))
        } finally {
            Locale.setDefault(locale)
        }
    }
}
