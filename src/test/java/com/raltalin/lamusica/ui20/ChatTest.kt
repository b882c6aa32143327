/*
 * Drives the station and livestream chat screens end to end under Robolectric. Each test starts
 * from a signed-out main activity, signs a user up through the activity's own methods, opens a
 * player by picking content, acts on the views, and waits with AppRun.waitUntil for asynchronous
 * results. Effects are checked from outside the app: extra PubNub clients publish as other users
 * and fetch a room's stored history, and the backend stub is read for voice notes or posted to for
 * reports. All helpers work on the shared main field, and the After hook signs out again so no
 * test inherits a user.
 */
package com.raltalin.lamusica.ui20

import android.Manifest
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import com.raltalin.lamusica.Backend
import com.raltalin.lamusica.PubNub
import com.raltalin.lamusica.R
import com.raltalin.lamusica.model20.Chat
import com.raltalin.lamusica.model20.DateOfBirth
import com.raltalin.lamusica.model20.User
import com.raltalin.lamusica.model20.UserProfile
import com.raltalin.lamusica.model20.UserProfileInfo
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.dialog.auth.AuthCallback
import com.raltalin.lamusica.ui20.dialog.auth.EditProfileDialogFragment
import com.raltalin.lamusica.ui20.dialog.BottomContestFormDialog
import com.raltalin.lamusica.ui20.dialog.HasParticipatedDialog
import com.raltalin.lamusica.ui20.dialog.SuccessDialog
import com.raltalin.lamusica.ui20.dialog.livestream.UserChatDialog
import com.raltalin.lamusica.ui20.dialog.record.RecordVoiceNoteDialog
import com.raltalin.lamusica.ui20.dialog.record.RemainingTimeVoiceNote
import com.raltalin.lamusica.ui20.fragment.player.audio.StationChatPlayerFragment
import com.raltalin.lamusica.ui20.fragment.player.video.livestream.ChatMessage
import com.raltalin.lamusica.ui20.fragment.player.video.livestream.ChatMessagesAdapter
import com.raltalin.lamusica.ui20.fragment.player.video.livestream.LivestreamChatPlayerFragment
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The chat of the station player (st-lax-01's room) and of the livestream player (ls-mia-01's),
 * with its contest and voice notes, against the backend and PubNub stand-ins. Another user's app
 * is a second PubNub client.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class])
class ChatTest {
    /**
     * Set afresh before each test; every helper reads the activity through this field.
     */
    private lateinit var main: MainActivityV2
    /**
     * The station room's channel; the livestream test builds its own room name locally.
     */
    private val stationRoom = "messages.room-st-lax-01"

    @Before
    fun openTheMainScreen() {
        // PubNub.stub is read only for the effect of reading it, before the activity starts; the
        // value itself is discarded.
        PubNub.stub
        main = Account.startSignedOut()
    }

    /** The next tests start as they found the app: nobody signed in. */
    @After
    fun signOut() = main.signOutProfile()

    /**
     * Signs a new user up as the sign-up dialog does, then saves a chat name, gender and birth date
     * as the profile editor does; gives the profile that the app loaded.
     */
    private fun signUp(name: String, gender: String = "female", beforeCompleting: (UserProfile) -> Unit = {}): UserProfile {
        // No callback methods are overridden: sign-up and the profile save are both observed by
        // polling main.userProfile, not through the callback.
        val quiet = object : AuthCallback {}
        main.createUserWithEmailAndPassword(Account.newEmail(), Account.PASSWORD, quiet)
        // The profile appears asynchronously after account creation, so beforeCompleting cannot
        // run until it is loaded.
        AppRun.waitUntil("the new user's profile") { main.userProfile != null }
        // This hook runs after sign-up but before the chat name is saved; the banned-user test
        // uses it to file reports first.
        beforeCompleting(main.userProfile!!)
        // Appending the account's firebaseUserId makes the username unique per account, so the
        // wait below is satisfied only by this save and not by an earlier user's.
        val username = "$name.${main.userProfile!!.firebaseUserId}"
        main.updateUserProfile(UserProfileInfo(User(Chat(username = username), gender, DateOfBirth(1, 1, 1990))), quiet)
        AppRun.waitUntil("the completed profile") { main.userProfile?.chat?.username == username }
        return main.userProfile!!
    }

    /**
     * The player screens are placed in the test placeholder container, so this returns whichever
     * one is showing, or null.
     */
    private fun player(): Fragment? = main.supportFragmentManager.findFragmentById(R.id.test_fragment_placeholder)

    private fun openStationChat(): StationChatPlayerFragment {
        Screens.pick(main, "st-lax-01", "station")
        // Both the fragment's type and its view are awaited, because the callers go straight to
        // finding views.
        AppRun.waitUntil("the station chat") { player() is StationChatPlayerFragment && player()!!.view != null }
        return player() as StationChatPlayerFragment
    }

    /** The rooms that the station chat has seen itself connected to. */
    @Suppress("UNCHECKED_CAST")
    private fun StationChatPlayerFragment.connectedRooms(): List<String> =
        StationChatPlayerFragment::class.java.getDeclaredField("channelsID")
            .apply { isAccessible = true }.get(this) as List<String>? ?: emptyList()

    /**
     * A new user opens the station chat: it connects as a guest (and shows its welcome) until the
     * user signs up and completes the profile, then joins the user's room (named by the profile's
     * id), which lets the user send. Joining only once the guest's connection is announced keeps
     * clear of a race in the PubNub SDK (6.4.5), where a subscription made while the previous one
     * is being announced is never announced.
     */
    private fun openStationChatAs(name: String, beforeCompleting: (UserProfile) -> Unit = {}): StationChatPlayerFragment {
        // The chat connects as a guest first, and the welcome text marks that this connection is
        // in place.
        val chat = openStationChat()
        val welcome = main.getString(R.string.video_chat_welcome_message)
        AppRun.waitUntil("the guest's welcome") { chat.texts().contains(welcome) }
        val profile = signUp(name, beforeCompleting = beforeCompleting)
        // The user's room is named "user.blockGlobal." followed by the profile's id.
        AppRun.waitUntil("the user's room") { chat.connectedRooms().contains("user.blockGlobal.${profile.id}") }
        // The chat reloads the room's history on joining
        val loaded = System.currentTimeMillis() + 1000
        // There is no event to wait for here, so a fixed second is let pass, with waitUntil used
        // to poll the wall clock.
        AppRun.waitUntil("the room's history") { System.currentTimeMillis() > loaded }
        return chat
    }

    private fun Fragment.list(id: Int) = requireView().findViewById<ListView>(id)

    /**
     * toList copies the adapter's messages, so later updates to the adapter cannot change a list
     * the test has already taken.
     */
    private fun Fragment.messages(id: Int): List<ChatMessage> = (list(id).adapter as ChatMessagesAdapter).chatMessages.toList()

    private fun StationChatPlayerFragment.texts() = messages(R.id.portrait_chat_messages).map { it.text }

    /**
     * Fills the given text box and clicks the given send view; the station and livestream screens
     * pass different ids.
     */
    private fun Fragment.send(boxId: Int, sendId: Int, text: String) {
        requireView().findViewById<EditText>(boxId).setText(text)
        requireView().findViewById<View>(sendId).performClick()
    }

    private fun StationChatPlayerFragment.send(text: String) = send(R.id.potrait_message_box, R.id.portrait_send_message, text)

    /**
     * The JSON shape published by the other clients: username, id and text, where the chat shows
     * the text.
     */
    private fun entry(username: String, id: String, text: String) = JsonObject().apply {
        addProperty("username", username)
        addProperty("id", id)
        addProperty("text", text)
    }

    /** The texts stored in a room, as another client fetches them. */
    private fun history(channel: String): List<String> {
        // A separate client does the reading, so the check does not pass through the app's own
        // connection; it is destroyed once the fetch is done.
        val client = PubNub.client("reader")
        val result = client.fetchMessages().channels(listOf(channel)).maximumPerChannel(100).sync()
        client.destroy()
        // A room with no history gives an empty list, and a message without text counts as "".
        return result?.channels?.get(channel).orEmpty().map { it.message.asJsonObject["text"]?.asString ?: "" }
    }

    /**
     * Only dialogs that are actually showing count; a dismissed fragment that the manager still
     * holds does not.
     */
    private inline fun <reified T : DialogFragment> dialog(): T? =
        main.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull { it.dialog?.isShowing == true }

    private inline fun <reified T : DialogFragment> waitForDialog(): T {
        AppRun.waitUntil("${T::class.java.simpleName}") { dialog<T>() != null }
        return dialog<T>()!!
    }

    private fun confirm() {
        // This waits for the appcompat AlertDialog, unlike the framework AlertDialog that the
        // complete-profile test waits for.
        AppRun.waitUntil("the confirmation") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun theStationChatRoomShowsItsPastMessagesAndCarriesNewOnesBothWays() {
        // The client's id matches the id field inside its entries, so the app sees one consistent
        // sender.
        val other = PubNub.client("uid-luis")
        // The nanoTime suffix makes each text unique, so a message left in the room by an earlier
        // run cannot satisfy the wait.
        val past = "Before you came ${System.nanoTime()}"
        other.publish().channel(stationRoom).message(entry("luis", "uid-luis", past)).sync()
        val chat = openStationChatAs("ana")
        // This message was published before the chat opened, so it can only reach the screen
        // through the room's history.
        AppRun.waitUntil("the past message") { chat.texts().contains(past) }

        val mine = "Hola ${System.nanoTime()}"
        chat.send(mine)
        AppRun.waitUntil("the sent message in the room") { chat.texts().contains(mine) }
        // The message reached the screen first, so the stored history is checked once, without
        // waiting.
        assertTrue(history(stationRoom).contains(mine))

        val live = "Saludos ${System.nanoTime()}"
        other.publish().channel(stationRoom).message(entry("luis", "uid-luis", live)).sync()
        AppRun.waitUntil("the other user's message") { chat.texts().contains(live) }
        other.destroy()
    }

    @Test
    fun aUserReportedAndBlockedFromTheUserDialogIsNoLongerShown() {
        val rude = PubNub.client("uid-rude")
        val polite = PubNub.client("uid-polite")
        val chat = openStationChatAs("bea")
        val first = "Rude ${System.nanoTime()}"
        rude.publish().channel(stationRoom).message(entry("rude", "uid-rude", first)).sync()
        AppRun.waitUntil("the rude message") { chat.texts().contains(first) }

        fun openUserDialog(): UserChatDialog {
            // The last occurrence of the text in the list gives the row position that
            // performItemClick targets.
            val position = chat.texts().lastIndexOf(first)
            chat.list(R.id.portrait_chat_messages).performItemClick(null, position, 0)
            return waitForDialog()
        }

        openUserDialog().btnVideoChatReport.performClick()
        confirm()
        AppRun.waitUntil("the report to be taken") { dialog<UserChatDialog>() == null }
        // After one report in the session, reopening the user dialog shows the report button
        // disabled.
        assertFalse("a second report in the session", openUserDialog().btnVideoChatReport.isEnabled)

        dialog<UserChatDialog>()!!.btnVideoChatBlock.performClick()
        confirm()
        AppRun.waitUntil("the block to be taken") { dialog<UserChatDialog>() == null }
        // The system can make the user dialog again, as it does when the activity is re-created.
        main.supportFragmentManager.fragmentFactory.instantiate(main.classLoader, UserChatDialog::class.java.name)

        val blocked = "Rude again ${System.nanoTime()}"
        val after = "Polite ${System.nanoTime()}"
        // The blocked user publishes first, and the polite message after it then marks the point
        // by which the blocked message would already have arrived.
        rude.publish().channel(stationRoom).message(entry("rude", "uid-rude", blocked)).sync()
        polite.publish().channel(stationRoom).message(entry("polite", "uid-polite", after)).sync()
        AppRun.waitUntil("the next message") { chat.texts().contains(after) }
        // The blocked message is missing even though a later message did arrive.
        assertFalse(chat.texts().contains(blocked))
        rude.destroy()
        polite.destroy()
    }

    /** Two other users' apps report the user in the room, as UserChatDialog sends a report. */
    private fun reportedByTwo(uid: String) {
        val client = OkHttpClient()
        for (by in listOf("uid-witness-1", "uid-witness-2")) {
            // Each report names the same reported user but a different sender, so the backend
            // receives two separate reports.
            val report = JSONObject().put("reported_user_id", uid).put("by_user", by).put("room", "room-st-lax-01")
                .put("messages", org.json.JSONArray()).put("reported_date", "2026-01-01T00:00:00.000Z")
            val request = Request.Builder().url(Backend.stub.url() + "chat/reports")
                .post(report.toString().toRequestBody("application/json".toMediaType())).build()
            // Both reports are posted straight to the backend stub's chat/reports path, and each
            // must be answered with 200.
            client.newCall(request).execute().use { assertEquals(200, it.code) }
        }
    }

    @Test
    fun aUserReportedByEnoughOthersIsBannedInTheRoomAndOnlySeesTheirOwnMessages() {
        // The reports are filed before the profile is completed, so the ban is already in place
        // when the user joins the room.
        val chat = openStationChatAs("carl") { reportedByTwo(it.id) }

        val text = "Can anyone hear me ${System.nanoTime()}"
        chat.send(text)
        AppRun.waitUntil("the message on the sender's screen") { chat.texts().contains(text) }
        // The text appears exactly once on screen, flagged as the sender's own message.
        assertTrue(chat.messages(R.id.portrait_chat_messages).single { it.text == text }.myMessages)
        // The banned user's message never reaches the room's stored history.
        assertFalse(history(stationRoom).contains(text))
    }

    @Test
    fun aMessageRepeatedMoreThanTheConfigAllowsStaysWithItsSender() {
        val chat = openStationChatAs("dani")

        val text = "Again and again ${System.nanoTime()}"
        // Four sends of the same text, one more than the limit the config allows.
        repeat(4) { chat.send(text) }
        // max_amount_repeated_messages is 3: the fourth is shown to its sender only
        AppRun.waitUntil("the fourth shown to its sender") {
            chat.messages(R.id.portrait_chat_messages).count { it.text == text && it.myMessages } == 1
        }
        // The wait lets the room's history catch up, expecting exactly three copies of the text.
        AppRun.waitUntil("three in the room") { history(stationRoom).count { it == text } == 3 }
        // The sender still sees every one of the four copies on screen.
        AppRun.waitUntil("them on the sender's screen") { chat.texts().count { it == text } >= 4 }
        // Asserted once more after both waits, so the room holds three copies and not more.
        assertEquals(3, history(stationRoom).count { it == text })
    }

    private fun StationChatPlayerFragment.contestCard(): View {
        val card = requireView().findViewById<View>(R.id.portrait_contest)
        // The card only becomes visible once the contest has loaded, so this helper waits for it.
        AppRun.waitUntil("the contest card") { card.visibility == View.VISIBLE }
        return card
    }

    @Test
    fun aContestFormSendsTheParticipationAndTheNextTryShowsTheUserTookPart() {
        val chat = openStationChatAs("eva")
        val card = chat.contestCard()
        // The description shown on the card is the contest's text as the backend stub serves it.
        assertEquals("Two concert tickets", chat.requireView().findViewById<TextView>(R.id.contest_description).text.toString())

        card.performClick()
        val form = waitForDialog<BottomContestFormDialog>().requireView()
        val submit = form.findViewById<Button>(R.id.submit_button)
        // The submit button stays disabled until the terms switch is on.
        assertFalse("submit before agreeing to the terms", submit.isEnabled)
        form.findViewById<SwitchCompat>(R.id.agreeing_switch).isChecked = true
        assertTrue(submit.isEnabled)
        // The submit button only gets its click listener once the form's id token has arrived, so
        // an earlier click would do nothing.
        AppRun.waitUntil("the id token for the form") { submit.hasOnClickListeners() }
        submit.performClick()
        // A success dialog confirms the participation; it is dismissed so that the card can be
        // tapped again.
        waitForDialog<SuccessDialog>().dismiss()

        card.performClick()
        // On the second tap the user has already taken part, so the participation dialog opens
        // instead of the form.
        waitForDialog<HasParticipatedDialog>()
        assertTrue(dialog<BottomContestFormDialog>() == null)
    }

    @Test
    fun aUserWithoutGenderIsAskedToCompleteTheProfileInsteadOfTheContestFormAndCompletesIt() {
        // An empty gender leaves the profile incomplete, which is the case under test.
        signUp("flor", gender = "")
        val chat = openStationChat()
        chat.contestCard().performClick()
        AppRun.waitUntil("the complete profile question") {
            (ShadowDialog.getLatestDialog() as? android.app.AlertDialog)?.isShowing == true
        }
        // The question is a framework AlertDialog, unlike the appcompat one that confirm waits
        // for.
        val question = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals(main.getString(R.string.complete_profile_title), shadowOf(question).title.toString())
        assertTrue(dialog<BottomContestFormDialog>() == null)

        // The gender picked in the profile editor is what lets it save.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive answer opens the profile editor.
        val editor = waitForDialog<EditProfileDialogFragment>().requireView()
        // The system can make the editor again, as it does when the activity is re-created.
        main.supportFragmentManager.fragmentFactory.instantiate(main.classLoader, EditProfileDialogFragment::class.java.name)
        // Opening the gender picker and pressing its done button sets a gender; only then does the
        // save go through.
        editor.findViewById<View>(R.id.input_gender).performClick()
        editor.findViewById<View>(R.id.gender_done).performClick()
        editor.findViewById<View>(R.id.save_button).performClick()
        // The save is done once the loaded profile has a non-empty gender.
        AppRun.waitUntil("the saved gender") { !main.userProfile?.gender.isNullOrEmpty() }
    }

    @Test
    fun aVoiceNoteIsRecordedAndSentAndTheNextOneWaitsForItsTime() {
        val uid = signUp("gabi").firebaseUserId
        // The record-audio permission is granted before the chat opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val chat = openStationChat()
        val station = chat.requireView().findViewById<TextView>(R.id.contest_station)
        // The station's name appearing shows that the station's data has loaded.
        AppRun.waitUntil("the station") { station.text.toString() == "Regional 101.9" }

        chat.requireView().findViewById<View>(R.id.voice_note_icon).performClick()
        val recorder = waitForDialog<RecordVoiceNoteDialog>().requireView()
        // The system can make the recorder again, as it does when the activity is re-created.
        main.supportFragmentManager.fragmentFactory.instantiate(main.classLoader, RecordVoiceNoteDialog::class.java.name)
        val record = recorder.findViewById<View>(R.id.record_button)
        // Pressing down on the record button starts the recording, and the matching release below
        // stops it.
        record.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // Robolectric's recorder records nothing: the voice goes into the file it was given
        val voice = ByteArray(4096) { (it % 251).toByte() }
        // The bytes are written to voice_note.m4a in the external cache, the file that the
        // recorder writes to.
        File(main.externalCacheDir, "voice_note.m4a").writeBytes(voice)
        record.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0))
        val sendLayout = recorder.findViewById<View>(R.id.send_layout)
        // The send controls become visible once the recording stops.
        AppRun.waitUntil("the recording to stop") { sendLayout.visibility == View.VISIBLE }

        recorder.findViewById<View>(R.id.send_button).performClick()
        AppRun.waitUntil("the voice note to arrive") { Backend.stub.voiceNotes().any { it.asJsonObject["user_id"].asString == uid } }
        val note = Backend.stub.voiceNotes().single { it.asJsonObject["user_id"].asString == uid }.asJsonObject
        assertEquals("st-lax-01", note["content_id"].asString)
        assertEquals("station", note["content_type"].asString)
        // The size reported to the backend equals the bytes written, 4096.
        assertEquals(voice.size, note["size"].asInt)
        // Going back to the station lets the voice-note button be tapped again.
        recorder.findViewById<View>(R.id.back_to_station).performClick()

        // voicenotes.frequency is 900 s
        chat.requireView().findViewById<View>(R.id.voice_note_icon).performClick()
        val remaining = waitForDialog<RemainingTimeVoiceNote>().requireView().findViewById<TextView>(R.id.remaining_time).text
        // 900 seconds is 15:00, and a few seconds after sending the remaining time reads 00:15:00
        // or 00:14:ss, which is what the regex allows at the end.
        assertTrue(remaining.toString(), Regex("00:1[45]:\\d\\d$").containsMatchIn(remaining))
    }

    @Test
    fun theLivestreamChatCarriesMessagesBothWaysAndShowsItsWatchers() {
        val room = "messages.room-ls-mia-01"
        val uid = signUp("hugo").id
        Screens.pick(main, "ls-mia-01", "livestream")
        AppRun.waitUntil("the livestream chat") { player() is LivestreamChatPlayerFragment && player()!!.view != null }
        val chat = player() as LivestreamChatPlayerFragment

        // The watcher counter only becomes visible once the count has loaded.
        val watchers = chat.requireView().findViewById<TextView>(R.id.portrait_counter_holder)
        AppRun.waitUntil("the watchers") { watchers.visibility == View.VISIBLE }
        // The count is shown in short form, as 1.2K.
        assertEquals("1.2K", watchers.text.toString())

        // The user's client joins the room under the user's id once the user is known
        val reader = PubNub.client("reader")
        AppRun.waitUntil("the user in the room") {
            // The "-pnpres" channel carries PubNub's presence events, and the check looks for an
            // event whose uuid is the profile's id.
            reader.fetchMessages().channels(listOf("$room-pnpres")).maximumPerChannel(100).sync()
                ?.channels?.get("$room-pnpres").orEmpty().any { it.message.asJsonObject["uuid"]?.asString == uid }
        }
        reader.destroy()

        val mine = "Que buen show ${System.nanoTime()}"
        // The livestream screen has its own text box and send button, with different ids from the
        // station chat.
        chat.send(R.id.chat_message_box, R.id.chat_send_message, mine)
        AppRun.waitUntil("the message in the room") { history(room).contains(mine) }
        // The sent message also shows up on the user's own screen.
        AppRun.waitUntil("the message on screen") { chat.messages(R.id.chat_messages).any { it.text == mine } }

        val other = PubNub.client("uid-ivan")
        val theirs = "Desde Miami ${System.nanoTime()}"
        other.publish().channel(room).message(entry("ivan", "uid-ivan", theirs)).sync()
        // A message published by another client reaches the livestream chat's list.
        AppRun.waitUntil("the other user's message") { chat.messages(R.id.chat_messages).any { it.text == theirs } }
        other.destroy()
    }
}
