package com.raltalin.lamusica.ui20

import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.dialog.auth.CheckEmailDialogFragment
import com.raltalin.lamusica.ui20.dialog.auth.LoginDialogFragment
import com.raltalin.lamusica.ui20.dialog.auth.ResetPasswordDialog
import com.raltalin.lamusica.ui20.dialog.auth.SignUpDialogFragment
import com.raltalin.lamusica.ui20.fragment.settings.fragment.AppSettingsFragment
import com.raltalin.lamusica.ui20.fragment.settings.fragment.ProfileTabFragment
import com.raltalin.lamusica.ui20.fragment.settings.fragment.UserAuthTabFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** What a user does from the main screen to reach the account dialogs, and to sign up through them. */
object Account {
    const val PASSWORD = "Secret1@"
    private var count = 0

    /** An email that no account has yet. */
    fun newEmail() = "user${++count}-${System.nanoTime()}@example.com"

    /** The main screen of a new start, nobody signed in, with the backend stand-in and the config up. */
    fun startSignedOut(): MainActivityV2 {
        FirebaseAuth.getInstance().signOut()
        return AppRun.openMainScreen()
    }

    /** The user icon opens the settings (unless they show) on their account tab (the first). */
    fun openAccountTab(main: MainActivityV2): Fragment {
        fun userIcon() = (0 until main.toolbar.childCount).map { main.toolbar.getChildAt(it) }.firstOrNull { it is ImageButton }
        if (main.supportFragmentManager.findFragmentById(R.id.main_container) !is AppSettingsFragment) {
            AppRun.waitUntil("the user icon") { userIcon() != null }
            userIcon()!!.performClick()
        }
        AppRun.waitUntil("the settings") { main.supportFragmentManager.findFragmentById(R.id.main_container) is AppSettingsFragment }
        val settings = main.supportFragmentManager.findFragmentById(R.id.main_container) as AppSettingsFragment
        val tabs = settings.requireView().findViewById<TabLayout>(R.id.app_settings_tabs)
        AppRun.waitUntil("the tabs") { tabs.tabCount == 2 }
        tabs.getTabAt(0)!!.select()
        return accountTab(settings)
    }

    /** The settings' account tab as it shows now (it is made again when the user signs in or out). */
    fun accountTab(settings: AppSettingsFragment): Fragment {
        AppRun.waitUntil("the account tab") {
            settings.requireView().findViewById<ViewPager2>(R.id.settings_pager).currentItem == 0 &&
                settings.childFragmentManager.findFragmentByTag("f0")?.view != null
        }
        return settings.childFragmentManager.findFragmentByTag("f0")!!
    }

    /** The auth dialog shown now, which must be a [T]. */
    inline fun <reified T : DialogFragment> dialog(main: MainActivityV2): T {
        AppRun.waitUntil("the ${T::class.simpleName}") {
            main.supportFragmentManager.findFragmentByTag("UserAuth").let { it is T && it.view != null }
        }
        return main.supportFragmentManager.findFragmentByTag("UserAuth") as T
    }

    fun type(dialog: DialogFragment, id: Int, text: String) = dialog.requireView().findViewById<EditText>(id).setText(text)

    /** Signs up through the account tab's sign-up dialog, and waits for the new user's profile. */
    fun signUp(main: MainActivityV2, email: String = newEmail()): String {
        openAccountTab(main).requireView().findViewById<View>(R.id.sign_up).performClick()
        val signUp = dialog<SignUpDialogFragment>(main)
        type(signUp, R.id.input_email, email)
        type(signUp, R.id.input_password, PASSWORD)
        signUp.requireView().findViewById<View>(R.id.sign_up).performClick()
        AppRun.waitUntil("the new user's profile") { main.userProfile != null }
        return email
    }

    /** Signs out with the account tab's button, which then offers the sign-up and login again. */
    fun signOut(main: MainActivityV2) {
        openAccountTab(main).requireView().findViewById<View>(R.id.sign_out_button).performClick()
        val settings = main.supportFragmentManager.findFragmentById(R.id.main_container) as AppSettingsFragment
        AppRun.waitUntil("the signed-out account tab") { accountTab(settings) is UserAuthTabFragment }
    }

    /** Signs in through the account tab's login dialog. */
    fun signIn(main: MainActivityV2, email: String, password: String) {
        openAccountTab(main).requireView().findViewById<View>(R.id.login).performClick()
        val login = dialog<LoginDialogFragment>(main)
        type(login, R.id.input_email, email)
        type(login, R.id.input_password, password)
        login.requireView().findViewById<View>(R.id.sign_up).performClick()
    }

    /** A user who has signed up through the app, on the main screen's home tab of a new start. */
    fun signedUpUser(): MainActivityV2 {
        val main = startSignedOut()
        signUp(main)
        main.onBackPressed()
        return main
    }
}

/** Sign-up, sign-out, sign-in and the password reset, through the settings' account tab. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class])
class SignInTest {
    /** Nobody stays signed in for the next test (the sign-in stand-in lives as long as the test process). */
    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    private lateinit var main: MainActivityV2

    @Before
    fun start() {
        main = Account.startSignedOut()
    }

    private fun settings() = main.supportFragmentManager.findFragmentById(R.id.main_container) as AppSettingsFragment

    @Test
    fun signUpSignOutSignInAndResetThePassword() {
        val email = Account.signUp(main)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals(uid, main.userProfile!!.firebaseUserId)
        val oneSignalId = Class.forName("com.onesignal.OneSignal").getDeclaredField("externalUserId").apply { isAccessible = true }
        assertEquals(main.userProfile!!.id, oneSignalId.get(null))
        AppRun.waitUntil("the profile tab") { Account.accountTab(settings()) is ProfileTabFragment }
        assertEquals(email, Account.accountTab(settings()).requireView().findViewById<EditText>(R.id.input_email).text.toString())

        Account.signOut(main)
        assertNull(main.userProfile)

        Account.signIn(main, email, Account.PASSWORD)
        AppRun.waitUntil("the profile") { main.userProfile != null }
        assertEquals(uid, main.userProfile!!.firebaseUserId)
        Account.signOut(main)

        Account.accountTab(settings()).requireView().findViewById<View>(R.id.login).performClick()
        Account.dialog<LoginDialogFragment>(main).requireView().findViewById<View>(R.id.forgot_password).performClick()
        val reset = Account.dialog<ResetPasswordDialog>(main)
        Account.type(reset, R.id.input_email, email)
        reset.requireView().findViewById<View>(R.id.reset).performClick()
        Account.dialog<CheckEmailDialogFragment>(main)
        // The system makes both dialogs again, as it does when the activity is re-created.
        listOf(ResetPasswordDialog::class.java, CheckEmailDialogFragment::class.java).forEach {
            main.supportFragmentManager.fragmentFactory.instantiate(main.classLoader, it.name)
        }
    }

    @Test
    fun aWrongPasswordSignsNobodyIn() {
        val email = Account.signUp(main)
        Account.signOut(main)
        Account.signIn(main, email, "Wrong1@x")
        AppRun.waitUntil("the failure") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.auth_failed) }
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(main.userProfile)
    }

    @Test
    fun aTakenEmailCannotSignUpAgain() {
        val email = Account.signUp(main)
        Account.signOut(main)
        Account.openAccountTab(main).requireView().findViewById<View>(R.id.sign_up).performClick()
        val signUp = Account.dialog<SignUpDialogFragment>(main)
        Account.type(signUp, R.id.input_email, email)
        Account.type(signUp, R.id.input_password, Account.PASSWORD)
        signUp.requireView().findViewById<View>(R.id.sign_up).performClick()
        AppRun.waitUntil("the failure") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.auth_failed) }
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun anEmptyEmailIsRefusedByTheDialogs() {
        Account.signIn(main, "", Account.PASSWORD)
        assertEquals(main.getString(R.string.check_valid_profile_data), ShadowToast.getTextOfLatestToast())

        val login = Account.dialog<LoginDialogFragment>(main)
        login.requireView().findViewById<View>(R.id.forgot_password).performClick()
        val reset = Account.dialog<ResetPasswordDialog>(main)
        reset.requireView().findViewById<View>(R.id.reset).performClick()
        assertEquals(main.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast())

        reset.requireView().findViewById<View>(R.id.back_button).performClick()
        Account.dialog<LoginDialogFragment>(main)
        main.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { it.dismissNow() }
        Account.openAccountTab(main).requireView().findViewById<View>(R.id.sign_up).performClick()
        val signUp = Account.dialog<SignUpDialogFragment>(main)
        Account.type(signUp, R.id.input_password, Account.PASSWORD)
        signUp.requireView().findViewById<View>(R.id.sign_up).performClick()
        assertTrue(signUp.requireView().findViewById<View>(R.id.invalid_email).isShown)
        assertNull(FirebaseAuth.getInstance().currentUser)
    }
}
