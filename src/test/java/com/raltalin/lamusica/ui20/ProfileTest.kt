/*
 * Robolectric tests of the profile editor, reached through the Account helpers. Each test starts
 * signed out, signs a new user up, opens UserProfileDialogFragment from the account tab and types
 * a username. It then waits for the three username rule rows. The first test sets the birthday and
 * picture, saves, and checks the profile in that activity and in a freshly built one. The second
 * saves a username as one user, then has another user type it with different case and be refused.
 * An @After signs out, whatever the test left.
 */
package com.raltalin.lamusica.ui20

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.dialog.ProfileUpdatedDialog
import com.raltalin.lamusica.ui20.dialog.auth.UserProfileDialogFragment
import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The signed-in user's profile editor, from the settings' account tab. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class])
class ProfileTest {
    /** Nobody stays signed in for the next test (the sign-in stand-in lives as long as the test process). */
    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()


    /** Opens the profile editor and types the username; waits for the username's rules. */
    private fun editUsername(main: MainActivityV2, username: String): UserProfileDialogFragment {
        Account.openAccountTab(main).requireView().findViewById<View>(R.id.edit_profile_button).performClick()
        val editor = Account.dialog<UserProfileDialogFragment>(main)
        Account.type(editor, R.id.input_username, username)
        val rules = editor.requireView().findViewById<RecyclerView>(R.id.username_checkers)
        // Waiting for both the adapter count and the laid-out children means the three rows are
        // bound. ruleTexts and getChildAt(2) read those rows.
        AppRun.waitUntil("the username's rules") { rules.adapter!!.itemCount == 3 && rules.childCount == 3 }
        return editor
    }

    /**
     * The rule rows' texts, in list order.
     */
    private fun ruleTexts(editor: UserProfileDialogFragment) =
        AppRun.texts(editor.requireView().findViewById(R.id.username_checkers))

    @Test
    fun editTheNameDateOfBirthAndPictureAndGetTheLocation() {
        val main = Account.startSignedOut()
        Account.signUp(main)
        val editor = editUsername(main, "salsa_fan")
        // The order is length, characters, availability; the other test reads the availability row
        // as child 2.
        assertEquals(listOf("Between 3 and 20 characters", "Only letters, digits, . and _", "Available"), ruleTexts(editor))
        // The system can make the editor again, as it does when the activity is re-created.
        main.supportFragmentManager.fragmentFactory.instantiate(main.classLoader, UserProfileDialogFragment::class.java.name)

        editor.requireView().findViewById<View>(R.id.input_birthday).performClick()
        // DatePicker months start at 0, so 4 is May. The asserts below expect month 5 and "May 17,
        // 1990".
        editor.requireView().findViewById<DatePicker>(R.id.birthday_picker).updateDate(1990, 4, 17)
        editor.requireView().findViewById<View>(R.id.birthday_done).performClick()

        val picked = Uri.parse("content://media/picked/1")
        // Three bytes are registered for the URI, so the editor's read of the picked picture
        // returns data.
        shadowOf(main.contentResolver).registerInputStream(picked, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        editor.requireView().findViewById<View>(R.id.profile_photo).performClick()
        // The editor's own pick request, which receiveResult answers with the picked URI as the
        // data.
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))

        editor.requireView().findViewById<View>(R.id.save_button).performClick()
        // The confirmation takes the same "UserAuth" tag the auth dialogs use.
        AppRun.waitUntil("the confirmation") { main.supportFragmentManager.findFragmentByTag("UserAuth") is ProfileUpdatedDialog }
        AppRun.waitUntil("the saved profile") { main.userProfile!!.chat.username == "salsa_fan" }
        val profile = main.userProfile!!
        // Month 5 for the picker's 4: the saved date counts months from 1.
        assertEquals(listOf(17, 5, 1990), listOf(profile.dateOfBirth.day, profile.dateOfBirth.month, profile.dateOfBirth.year))
        // The profile had no city: the IP geolocation's location was saved in it.
        assertEquals(listOf("Miami", "FL", "US"), listOf(profile.city, profile.region, profile.countryCode))

        // A new start: the account tab shows the saved profile, with the uploaded picture.
        val again = Robolectric.buildActivity(MainActivityV2::class.java).setup().get()
        // A new activity must load the profile again, so the wait covers that load.
        AppRun.waitUntil("the profile") { again.userProfile != null }
        assertTrue(again.userProfile!!.picture.startsWith("http://127.0.0.1:8089/images/"))
        val tab = Account.openAccountTab(again).requireView()
        assertEquals("salsa_fan", tab.findViewById<TextView>(R.id.username).text.toString())
        // The saved date is shown formatted, as in the example above.
        assertEquals("May 17, 1990", tab.findViewById<EditText>(R.id.input_birthday).text.toString())
    }

    @Test
    fun aUsernameThatAnotherUserHasIsRefused() {
        val main = Account.startSignedOut()
        Account.signUp(main)
        val first = editUsername(main, "taken.name")
        first.requireView().findViewById<View>(R.id.save_button).performClick()
        // The first user's save must have finished before signing out, so the name is taken when
        // the second user checks it.
        AppRun.waitUntil("the saved profile") { main.userProfile!!.chat.username == "taken.name" }
        Account.signOut(main)

        Account.signUp(main)
        // Differs from the saved name only in case.
        val editor = editUsername(main, "Taken.Name")
        // take(2) leaves out the availability row, whose state is checked by its icon instead.
        assertEquals(listOf("Between 3 and 20 characters", "Only letters, digits, . and _"), ruleTexts(editor).take(2))
        val available = editor.requireView().findViewById<RecyclerView>(R.id.username_checkers).getChildAt(2)
        // Drawables are compared by the resource each was created from, since the instances
        // differ.
        assertEquals(
            shadowOf(main.getDrawable(R.drawable.ic_error_checker)).createdFromResId,
            shadowOf(available.findViewById<android.widget.ImageView>(R.id.username_available_checker).drawable).createdFromResId
        )
        editor.requireView().findViewById<View>(R.id.save_button).performClick()
        assertEquals(main.getString(R.string.check_valid_profile_data), ShadowToast.getTextOfLatestToast())
        // The refused save left the second user's username empty.
        assertEquals("", main.userProfile!!.chat.username)
    }
}
