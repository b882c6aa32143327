/*
 * Walks through the permission onboarding that MainActivityV2 adds under the PERMISSIONS tag on a
 * first start. The helpers press the onboarding's continue button, wait for the pager's current
 * page, and answer the system permission request by calling onRequestPermissionsResult with the
 * request Robolectric recorded. One test grants location, denies notifications and accepts
 * tracking under CCPA, then checks that a second start skips the onboarding. The other grants both
 * permissions beforehand and checks that nothing is asked for and that the flow ends at the auth
 * page right after tracking.
 */
package com.raltalin.lamusica.ui20

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.fragment.permissions.LocationPermissionFragment
import com.raltalin.lamusica.ui20.fragment.permissions.NotificationsPermissionFragment
import com.raltalin.lamusica.ui20.fragment.permissions.PermissionFragment
import com.raltalin.lamusica.ui20.fragment.permissions.PrivacyFragment
import com.raltalin.lamusica.ui20.fragment.permissions.TrackingFragment
import com.raltalin.lamusica.ui20.fragment.permissions.UserAuthPage
import com.raltalin.lamusica.util20.PersistentStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** The permissions onboarding on the main screen's first start. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class])
class PermissionsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The tests set and read keys in this storage to prepare and then check the onboarding.
     */
    private val storage = PersistentStorage.getInstance(app)
    private lateinit var main: MainActivityV2
    private lateinit var onboarding: PermissionFragment

    @Before
    fun firstRun() {
        // The app's storage outlives a test's application.
        listOf("first_run", "ccpa_location", "requested_permission_allow_track_data").forEach { storage.removeKey(it) }
    }

    private fun openTheMainScreen() {
        main = AppRun.openMainScreen()
        // The cast fails if no onboarding was added under that tag.
        onboarding = main.supportFragmentManager.findFragmentByTag("PERMISSIONS") as PermissionFragment
    }

    private fun next() = onboarding.requireView().findViewById<View>(R.id.continue_button).performClick()

    private fun waitForPage(type: Class<out Fragment>) {
        val pager = onboarding.requireView().findViewById<ViewPager2>(R.id.explain_pager)
        AppRun.waitUntil("the ${type.simpleName}") {
            // FragmentStateAdapter tags each page's fragment with "f" plus its item id, taken here
            // to be the current position, so this finds the page shown now.
            type.isInstance(onboarding.childFragmentManager.findFragmentByTag("f${pager.currentItem}"))
        }
    }

    /** The system's permission dialog was asked for [permission]; the user answers it. */
    private fun answer(permission: String, granted: Boolean) {
        val request = shadowOf(main).lastRequestedPermission
        // Exactly one permission must have been asked for, and it must be this one.
        assertEquals(listOf(permission), request.requestedPermissions.toList())
        // Granting it in the shadow application makes later permission checks see it as held.
        if (granted) shadowOf(app).grantPermissions(permission)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The result is delivered with the request's own code, as the system would deliver it.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    }

    private fun waitForTheAuthPage() = AppRun.waitUntil("the auth page") {
        // Holds only when the auth page is shown and the onboarding fragment has been removed.
        main.supportFragmentManager.findFragmentByTag("PERMISSION_GRANTED") is UserAuthPage && !onboarding.isAdded
    }

    @Test
    fun theFirstStartWalksThroughThePermissionsToTheAuthPageOnce() {
        // A user where CCPA applies: the tracking page asks about their data.
        storage.setBooleanPreference("ccpa_location", true)
        openTheMainScreen()
        waitForPage(LocationPermissionFragment::class.java)
        next()
        answer(Manifest.permission.ACCESS_FINE_LOCATION, granted = true)
        waitForPage(NotificationsPermissionFragment::class.java)
        // The granted location permission is stored as a flag.
        assertTrue(storage.getBooleanPreference("location_permission_granted", false))

        next()
        answer(Manifest.permission.POST_NOTIFICATIONS, granted = false)
        waitForPage(TrackingFragment::class.java)
        // The flag is read with a default of true, so false means the denial was stored.
        assertFalse(storage.getBooleanPreference("post_notifications_permission_granted", true))

        next()
        // Under CCPA, the tracking page's continue button shows an alert dialog, and its positive
        // button accepts and moves on to the privacy page.
        val question = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitForPage(PrivacyFragment::class.java)
        next()
        waitForTheAuthPage()
        // Closing it asks for an interstitial, which the ads stand-in doesn't serve.
        (main.supportFragmentManager.findFragmentByTag("PERMISSION_GRANTED") as UserAuthPage)
            .requireView().findViewById<View>(R.id.dismiss).performClick()
        // The auth page has closed once its tag is gone.
        AppRun.waitUntil("the auth page to close") { main.supportFragmentManager.findFragmentByTag("PERMISSION_GRANTED") == null }

        val next = Robolectric.buildActivity(MainActivityV2::class.java).setup().get()
        // A second start adds no onboarding fragment, so the onboarding runs only once.
        assertNull(next.supportFragmentManager.findFragmentByTag("PERMISSIONS"))
    }

    @Test
    fun permissionsHeldAlreadyAreNotAskedForAndOutsideCcpaTrackingEndsTheOnboarding() {
        // Both permissions are held before the start, so continue on each page moves on without a
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        openTheMainScreen()
        waitForPage(LocationPermissionFragment::class.java)
        next()
        waitForPage(NotificationsPermissionFragment::class.java)
        next()
        waitForPage(TrackingFragment::class.java)
        // Without ccpa_location, the tracking page's continue button skips the question and the
        // privacy page and goes straight to the auth page.
        next()
        waitForTheAuthPage()
        assertNull(shadowOf(main).lastRequestedPermission)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // The flag is read with a default of false, so true means the permission already held was
        // stored as granted.
        assertTrue(storage.getBooleanPreference("post_notifications_permission_granted", false))
    }
}
