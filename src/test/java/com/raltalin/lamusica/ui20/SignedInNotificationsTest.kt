package com.raltalin.lamusica.ui20

import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.fragment.notifications.NotificationCenterFragment
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The notification center of a signed-up user: the user's own notifications from the auth API. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class])
class SignedInNotificationsTest {
    /** Nobody stays signed in for the next test (the sign-in stand-in lives as long as the test process). */
    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()


    @Test
    fun theBellShowsTheSignedInUsersNotifications() {
        val main = Account.signedUpUser()
        // The bell is waited for because the toolbar's menu is filled only after the screen opens.
        AppRun.waitUntil("the bell") { main.toolbar.menu.findItem(R.id.bell_action) != null }
        main.toolbar.menu.performIdentifierAction(R.id.bell_action, 0)
        AppRun.waitUntil("the notification center") { Screens.screen(main) is NotificationCenterFragment }
        val list = Screens.screen(main)!!.requireView().findViewById<RecyclerView>(R.id.auth_messages_list)
        // The exact titles, in the order the list shows them.
        AppRun.waitUntil("the user's notifications") {
            AppRun.texts(list) == listOf("Welcome to your account", "Your favorites now follow you")
        }
    }
}
