/*
 * Robolectric tests of the offline mode. openOfflineMode takes the network down, starts
 * StartActivityV2, clicks offline_mode in its DisconnectedDialogFragment and follows to
 * OfflineActivity. Setup clears downloaded_files, because PersistentStorage keeps them across
 * tests. The first test copies media fixtures to the paths the app uses, records them with
 * UserPropertiesUtil.saveDownloadedFiles, plays each from its tab and swipes it away, then checks
 * the reconnect banner. The second downloads an episode from the podcast screen and finds it
 * listed offline. The list, titles, player, waitUntilPlaying and swipe helpers serve both tests.
 */
package com.raltalin.lamusica.ui20

import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.raltalin.lamusica.Backend
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.activity.OfflineActivity
import com.raltalin.lamusica.ui20.activity.StartActivityV2
import com.raltalin.lamusica.ui20.dialog.DisconnectedDialogFragment
import com.raltalin.lamusica.ui20.fragment.offline.OfflineBaseFragment
import com.raltalin.lamusica.ui20.fragment.offline.home.OfflineHomeFragment
import com.raltalin.lamusica.ui20.fragment.offline.podcasts.OfflinePodcastFragment
import com.raltalin.lamusica.ui20.fragment.offline.recordings.OfflineRecordingsFragment
import com.raltalin.lamusica.ui20.fragment.offline.recordings.RadioRecordingsAdapter
import com.raltalin.lamusica.util20.PersistentStorage
import com.raltalin.lamusica.util20.UserPropertiesUtil
import com.raltalin.lamusica.util20.downloads.DownloadedFiles
import com.raltalin.lamusica.util20.downloads.Episode
import com.raltalin.lamusica.util20.downloads.Recording
import java.io.File
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowToast

/** The offline mode, opened from the disconnected dialog, and the episode downloads it lists. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class, ShadowDownloadingManager::class])
class OfflineTest {
    private val app = RuntimeEnvironment.getApplication()
    private val storage = PersistentStorage.getInstance(app)

    @Before
    fun returningUserWithNothingDownloaded() {
        Backend.stub
        storage.setBooleanPreference("first_run", false)
        // The app's storage outlives a test's application.
        storage.removeKey("downloaded_files")
    }

    /**
     * The !! throws when the fixture is missing; File(URI) accepts only file: URIs, so the
     * resources must be plain files on the test classpath.
     */
    private fun media(name: String) = File(javaClass.getResource("/backend/media/$name")!!.toURI())

    /** With no network, the start shows the disconnected dialog, whose button opens the offline mode. */
    private fun openOfflineMode(): OfflineActivity {
        AppRun.networkDown()
        val start = Robolectric.buildActivity(StartActivityV2::class.java).setup().get()
        // The cast throws when no fragment has the tag, so setup() must already have shown the
        // dialog.
        val dialog = start.supportFragmentManager.findFragmentByTag("NetworkTrack") as DisconnectedDialogFragment
        dialog.requireView().findViewById<View>(R.id.offline_mode).performClick()
        return AppRun.next(start, OfflineActivity::class.java).get()
    }

    /**
     * root_fragment holds whichever tab is shown, so the result changes after a tab switch or an
     * episode cover click.
     */
    private fun OfflineActivity.tab(): Fragment? = supportFragmentManager.findFragmentById(R.id.root_fragment)

    private fun OfflineActivity.list(type: Class<out Fragment>, id: Int): RecyclerView {
        AppRun.waitUntil("the ${type.simpleName}") { type.isInstance(tab()) && tab()!!.view != null }
        val list = tab()!!.requireView().findViewById<RecyclerView>(id)
        // Requiring childCount to equal itemCount means every row is attached. titles reads
        // children, not adapter items, so this holds only while all rows fit on screen.
        AppRun.waitUntil("its rows") { list.adapter != null && list.childCount == list.adapter!!.itemCount }
        return list
    }

    /**
     * Children are read in index order, so two recordings give e.g. ["Salsa 104.5", "Tropical
     * 98.1"].
     */
    private fun titles(list: RecyclerView, id: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    /**
     * The method is looked up on OfflineBaseFragment and invoked on the tab subclass; it fails at
     * run time if getPlayer is renamed or removed.
     */
    private fun player(tab: Fragment) = OfflineBaseFragment::class.java.getDeclaredMethod("getPlayer")
        .apply { isAccessible = true }.invoke(tab) as SimpleExoPlayer

    private fun waitUntilPlaying(tab: Fragment, file: File) {
        val player = player(tab)
        AppRun.waitUntil("${file.name} to play") {
            // The path must match the file given. A position past zero also counts, because the
            // one-second fixture may have finished, and isPlaying turned false, before a poll sees
            // it.
            player.currentMediaItem?.localConfiguration?.uri?.path == file.path && (player.isPlaying || player.currentPosition > 0)
        }
    }

    /** The user drags the row across the list, left to right. */
    private fun swipe(list: RecyclerView, position: Int) {
        // The row must be bound at that adapter position, or the !! throws.
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        val y = row.top + row.height / 2f
        val down = SystemClock.uptimeMillis()
        // All events share the down time and carry rising event times, so the list reads them as
        // one gesture.
        fun send(action: Int, x: Float, at: Long) = list.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0))
        // Starting at x = 1 on a list 1080 wide, the moves land at x = 109, 217 … 1081, 10 ms
        // apart, and the up comes at 1080 after 110 ms.
        send(MotionEvent.ACTION_DOWN, 1f, down)
        (1..10).forEach { send(MotionEvent.ACTION_MOVE, 1f + it * list.width / 10f, down + it * 10L) }
        send(MotionEvent.ACTION_UP, list.width.toFloat(), down + 110)
    }

    @Test
    fun withNoNetworkTheOfflineModePlaysAndDeletesTheDownloadsUntilTheNetworkReturns() {
        AppRun.bindPlaybackService()
        // An episode that DownloadUtil downloaded and a station that the playback service
        // recorded, each where they put it.
        val episodeFile = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ep-001-03-episode1.wav")
        // Overwriting lets a rerun replace a file left by an earlier run.
        media("episode1.wav").copyTo(episodeFile, overwrite = true)
        val recordingFile = File(app.filesDir, "tropical-98-11718000000.aac")
        media("station1.wav").copyTo(recordingFile, overwrite = true)
        val earlierRecordingFile = File(app.filesDir, "salsa-104-51717000000.aac")
        media("station2.wav").copyTo(earlierRecordingFile, overwrite = true)
        // The recordings are saved with Salsa first; the title asserts below expect that same
        // order in both tabs.
        UserPropertiesUtil.saveDownloadedFiles(app, DownloadedFiles(
            arrayListOf(Episode("ep-001-03", episodeFile.name, "Rain Over the Causeway", "June 3, 2024", "0:01", "", episodeFile.path)),
            arrayListOf(
                Recording("1717000000", fileName = earlierRecordingFile.name, title = "Salsa 104.5", stationId = "st-mia-02"),
                Recording("1718000000", fileName = recordingFile.name, title = "Tropical 98.1", stationId = "st-mia-01")
            )
        ))

        val offline = openOfflineMode()
        // The home tab lists both; an episode's cover plays it in the podcasts tab.
        val episodes = offline.list(OfflineHomeFragment::class.java, R.id.downloaded_episodes_list)
        // Read from the same home view without its own wait; it relies on both lists having been
        // laid out by the time the episode list's wait ends.
        val recordingsRow = offline.tab()!!.requireView().findViewById<RecyclerView>(R.id.radio_recordings_list)
        assertEquals(listOf("Rain Over the Causeway"), titles(episodes, R.id.item_title))
        assertEquals(listOf("Salsa 104.5", "Tropical 98.1"), titles(recordingsRow, R.id.item_title))
        // Clicking the cover is expected to switch the root to the podcasts tab, which the next
        // call waits for.
        episodes.getChildAt(0).findViewById<ImageView>(R.id.item_image).performClick()
        val podcasts = offline.list(OfflinePodcastFragment::class.java, R.id.downloaded_episodes_list)
        // tab() is re-read because the podcasts fragment has replaced the home one.
        waitUntilPlaying(offline.tab()!!, episodeFile)
        // A swipe deletes the playing episode with its file, and it stops.
        swipe(podcasts, 0)
        AppRun.waitUntil("the episode to be deleted") { !episodeFile.exists() }
        // STATE_IDLE shows the player was stopped, not merely paused, when its item was deleted.
        assertEquals(Player.STATE_IDLE, player(offline.tab()!!).playbackState)

        // The recordings tab plays a recording, and a swipe deletes one with its file: the playing
        // one moves up a row, and stops once it is deleted itself.
        offline.findViewById<View>(R.id.navigation_radios).performClick()
        val recordings = offline.list(OfflineRecordingsFragment::class.java, R.id.radio_recordings_list)
        assertEquals(listOf("Salsa 104.5", "Tropical 98.1"), titles(recordings, R.id.recording_title))
        // Row 1 is Tropical 98.1, whose file is recordingFile.
        recordings.getChildAt(1).findViewById<View>(R.id.player_play).performClick()
        waitUntilPlaying(offline.tab()!!, recordingFile)
        // Row 0 is the earlier, non-playing recording.
        swipe(recordings, 0)
        AppRun.waitUntil("the earlier recording to be deleted") { !earlierRecordingFile.exists() }
        // Removing the row above moved the playing item from position 1 to 0, and the adapter's
        // record followed it.
        assertEquals(0, (recordings.adapter as RadioRecordingsAdapter).itemPlaying.position)
        // Row 0 is now the playing recording itself.
        swipe(recordings, 0)
        AppRun.waitUntil("the recording to be deleted") { !recordingFile.exists() }
        assertEquals(Player.STATE_IDLE, player(offline.tab()!!).playbackState)
        assertEquals(0, recordings.adapter!!.itemCount)
        // Both lists are also empty in storage, not only on screen.
        assertEquals(0, UserPropertiesUtil.getDownloadedFiles(app).recordings.size)
        assertEquals(0, UserPropertiesUtil.getDownloadedFiles(app).episodes.size)

        // Offline, the banner only asks to try again; once the network is back it leads to the start.
        val banner = offline.findViewById<View>(R.id.connection_status_background_color)
        val message = offline.findViewById<TextView>(R.id.connection_status_message)
        assertEquals(offline.getString(R.string.app_tap_offline), message.text.toString())
        banner.performClick()
        assertEquals(offline.getString(R.string.err_network_try_again), ShadowToast.getTextOfLatestToast())
        // While offline, the click only toasts and starts nothing.
        assertNull(shadowOf(offline).peekNextStartedActivity())
        AppRun.networkUp()
        // The banner text changes on its own once the network returns; nothing is clicked first.
        AppRun.waitUntil("the reconnect banner") { message.text.toString() == offline.getString(R.string.app_tap_reconnect) }
        banner.performClick()
        // The click leads on to the start activity, which in turn goes on to the main screen.
        val start = AppRun.next(offline, StartActivityV2::class.java).get()
        AppRun.next(start, MainActivityV2::class.java)
    }

    @Test
    fun anEpisodeDownloadedOnThePodcastScreenArrivesAndIsListedOffline() {
        val main = AppRun.openMainScreen()
        // The list is the pc-001 podcast's episode list; row 1 is its first episode.
        val list = Screens.openPodcast(main, "pc-001")

        // The first episode, "Rain Over the Causeway" (ep-001-03), is downloaded from its row.
        val button = Screens.row(list, 1).findViewById<ImageView>(R.id.podcast_episode_download)
        assertEquals(R.drawable.ic_downloadable, shadowOf(button.drawable).createdFromResId)
        button.performClick()
        // Same name and folder as the first test's fixture, so the two tests must agree on where
        // the app stores episodes.
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ep-001-03-episode1.wav")
        // The wait ends when the button is visible; the byte comparison right after shows the file
        // arrived whole.
        AppRun.waitUntil("the download") { button.visibility == View.VISIBLE }
        assertEquals(media("episode1.wav").readBytes().toList(), file.readBytes().toList())
        assertEquals(R.drawable.ic_downloaded, shadowOf(button.drawable).createdFromResId)
        assertEquals(listOf("ep-001-03"), UserPropertiesUtil.getDownloadedFiles(app).episodes.map { it.id })

        // Asked again, it is not downloaded twice.
        button.performClick()
        // endsWith because the toast text carries more before the string resource.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(app.getString(R.string.download_already_downloaded)))
        // The second click left the stored list at one episode.
        assertEquals(1, UserPropertiesUtil.getDownloadedFiles(app).episodes.size)

        val offline = openOfflineMode()
        offline.findViewById<View>(R.id.navigation_podcasts).performClick()
        val episodes = offline.list(OfflinePodcastFragment::class.java, R.id.downloaded_episodes_list)
        // The stored episode is shown as exactly one row in the podcasts tab.
        assertEquals(1, episodes.childCount)
        assertEquals(file.path, UserPropertiesUtil.getDownloadedFiles(app).episodes[0].fileUrl)
    }
}
