/*
 * Checks the radios tab of the main screen under Robolectric. Setup clears the remembered station,
 * opens the main screen, taps the radios navigation item and waits until the tab's station list
 * has items. tab, list and stations look up the fragment in main_container again on every call, so
 * they follow replacements such as the station screen. pick finds a station's adapter position,
 * waits for its view holder and taps its image, which opens the station chat player in
 * test_fragment_placeholder. The recording test adds media-session shadows so the stream really
 * plays and can be written to a file.
 */
package com.raltalin.lamusica.ui20

import android.support.v4.media.MediaMetadataCompat
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.raltalin.lamusica.R
import com.raltalin.lamusica.service20.ShadowDispatchingMediaSession
import com.raltalin.lamusica.service20.ShadowDispatchingTransportControls
import com.raltalin.lamusica.service20.ShadowListeningMediaController
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.fragment.player.audio.StationChatPlayerFragment
import com.raltalin.lamusica.ui20.fragment.player.audio.StationPlayerFragmentV2
import com.raltalin.lamusica.ui20.fragment.radios.RadiosFragmentV2
import com.raltalin.lamusica.ui20.fragment.radios.adapters.StationsAdapter
import com.raltalin.lamusica.util20.PersistentStorage
import com.raltalin.lamusica.util20.UserPropertiesUtil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The radio tab: it lists the stations, a picked station plays, and its station screen records it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class])
class RadiosTabTest {
    private lateinit var main: MainActivityV2

    @Before
    fun openTheRadioTab() {
        // The app's storage outlives a test's application: no station played before.
        PersistentStorage.getInstance(RuntimeEnvironment.getApplication()).removeKey("recent_media_station")
        main = AppRun.openMainScreen()
        main.findViewById<View>(R.id.navigation_radios).performClick()
        // Both checks are needed because the fragment can sit in main_container before its view
        // exists, and list() calls requireView.
        AppRun.waitUntil("the radio tab") { tab() is RadiosFragmentV2 && tab()!!.view != null }
        // The adapter fills after loading, so an assertion made before this would see an empty
        // list.
        AppRun.waitUntil("the stations") { stations().itemCount > 0 }
    }

    /**
     * Nullable because the container can be empty; callers use !! only after a wait has passed.
     */
    private fun tab(): Fragment? = main.supportFragmentManager.findFragmentById(R.id.main_container)

    private fun list() = tab()!!.requireView().findViewById<RecyclerView>(R.id.stations_list)

    private fun stations() = list().adapter as StationsAdapter

    @Test
    fun theTabListsTheServedStations() {
        // Sorted so the assertion does not depend on the order the adapter keeps.
        assertEquals(listOf("st-lax-01", "st-mia-01", "st-mia-02", "st-nyc-01"), stations().stations.map { it.id }.sorted())
    }

    @Test
    fun aPickedStationPlaysInTheStationChatPlayer() {
        pick("st-nyc-01")
        // The activity view model's contentId changing to the id is what shows the pick reached
        // playback.
        AppRun.waitUntil("st-nyc-01 to play") { main.mainActivityViewModel.contentId.value == "st-nyc-01" }
    }

    private fun player() = main.supportFragmentManager.findFragmentById(R.id.test_fragment_placeholder)

    /** Taps the station's card: the station chat player opens. */
    private fun pick(stationId: String) {
        // indexOfFirst gives -1 for an unknown id, and no view holder has that position.
        val position = stations().stations.indexOfFirst { it.id == stationId }
        // A card has a view holder only once it has been bound and laid out.
        AppRun.waitUntil("the station's card") { list().findViewHolderForAdapterPosition(position) != null }
        (list().findViewHolderForAdapterPosition(position) as StationsAdapter.ViewHolder).image.performClick()
        AppRun.waitUntil("the station player") { player() is StationChatPlayerFragment && player()!!.view != null }
    }

    /** The station screen, opened from the playing station's mini player, records the station until tapped again. */
    @Test
    @Config(shadows = [ShadowDispatchingMediaSession::class, ShadowListeningMediaController::class, ShadowDispatchingTransportControls::class])
    fun theStationScreensRecordButtonRecordsThePlayingStation() {
        pick("st-mia-01")
        val connection = main.mainActivityViewModel.musicServiceConnection
        // Recording needs the stream actually playing, so the test waits on the session's
        // now-playing media id, not only on contentId.
        AppRun.waitUntil("st-mia-01 to play") { connection.nowPlaying.value?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == "st-mia-01" }

        // The mini player inside the chat player opens StationPlayerFragmentV2 in main_container
        // in place of the tab.
        player()!!.requireView().findViewById<View>(R.id.miniplayer_layout).performClick()
        AppRun.waitUntil("the station screen") { tab() is StationPlayerFragmentV2 && tab()!!.view != null }
        val record = tab()!!.requireView().findViewById<View>(R.id.player_recording)
        assertEquals(View.VISIBLE, record.visibility)

        // The clock stays while recording, so the station's stream does not end first.
        record.performClick()
        val app = RuntimeEnvironment.getApplication()
        // The recording is looked up each time by its file-name prefix in filesDir, and gives null
        // until the file exists.
        val recorded = { app.filesDir.listFiles { f: File -> f.name.startsWith("tropical-98-1") }?.firstOrNull() }
        val streamSize = File(javaClass.getResource("/backend/media/station1.wav")!!.toURI()).length()
        // The wait ends when the file is as long as the test stream resource, so the whole served
        // stream has been written; a partial file keeps it waiting.
        AppRun.waitUntil("the stream to be recorded", clock = false) { recorded()?.length() == streamSize }
        // The second tap stops the recording, and saving follows later, so the next wait looks for
        // the file among the downloaded recordings.
        record.performClick()
        AppRun.waitUntil("the recording to be saved", clock = false) {
            UserPropertiesUtil.getDownloadedFiles(app).recordings.any { it.fileName == recorded()!!.name }
        }
        // last() relies on the new recording being appended at the end of the list.
        assertEquals("Tropical 98.1", UserPropertiesUtil.getDownloadedFiles(app).recordings.last().stationTitle)
    }
}
