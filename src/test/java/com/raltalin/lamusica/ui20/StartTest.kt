/*
 * Drives StartActivityV2 under Robolectric against the backend at Backend.stub and checks which
 * route a launch takes. The routes are the recovery screen when the served config turns recovery
 * on, only the forced-update screen for version 0.9, the disconnected dialog while offline, and
 * the home screen of the location nearest the device's GPS fix. Each test first sets its
 * conditions (recovery flag, package version, network, location), builds the activity with
 * start(), and then usually brings the network up so the start can go on. The @Before setup makes
 * every run a returning user's, and @After turns recovery back off.
 */
package com.raltalin.lamusica.ui20

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.raltalin.lamusica.Backend
import com.raltalin.lamusica.R
import com.raltalin.lamusica.service20.ShadowDispatchingMediaSession
import com.raltalin.lamusica.service20.ShadowListeningMediaController
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.activity.MainActivityViewModel
import com.raltalin.lamusica.ui20.activity.RecoveryActivity
import com.raltalin.lamusica.ui20.activity.StartActivityV2
import com.raltalin.lamusica.ui20.dialog.DisconnectedDialogFragment
import com.raltalin.lamusica.ui20.fragment.ForceUpdateFragmentV2
import com.raltalin.lamusica.ui20.fragment.VideoSplashFragment
import com.raltalin.lamusica.ui20.fragment.home.HomeFragment
import com.raltalin.lamusica.ui20.fragment.home.adapters.HomeContentAdapter
import com.raltalin.lamusica.ui20.fragment.player.audio.StationRecoveryPlayerFragment
import com.raltalin.lamusica.ui20.fragment.radios.adapters.StationsAdapter
import com.raltalin.lamusica.util20.InjectorUtils
import com.raltalin.lamusica.util20.PersistentStorage
import org.junit.After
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

/** StartActivityV2's routes: recovery, forced update, offline, and the device's own position. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun returningUser() {
        Backend.stub
        AppRun.bindPlaybackService()
        // Not a first run: no video splash.
        PersistentStorage.getInstance(app).setBooleanPreference("first_run", false)
    }

    @After
    fun recoveryOff() {
        // The backend keeps its data in memory across tests, so a recovery flag left on would send
        // the next test's start to RecoveryActivity.
        Backend.stub.setRecoveryActive(false)
    }

    /**
     * Robolectric's setup() takes the activity through create, start, resume and visible, so the
     * start's launch logic has run before a test brings the network up.
     */
    private fun start() = Robolectric.buildActivity(StartActivityV2::class.java).setup().get()

    @Test
    @Config(shadows = [ShadowDispatchingMediaSession::class, ShadowListeningMediaController::class, ShadowUriTransportControls::class])
    fun recoveryModeListsTheRecoveryStationsAndPlaysOne() {
        // Switched on before start() so that the config the start fetches already has recovery
        // active.
        Backend.stub.setRecoveryActive(true)
        val start = start()
        AppRun.networkUp()

        val recovery = AppRun.next(start, RecoveryActivity::class.java).get()
        // Started once, and nothing else.
        AppRun.waitUntil("the start to finish") { start.isFinishing }
        // nextStartedActivity pops the start's queue of started intents, so null here means
        // RecoveryActivity was its only launch.
        assertNull(shadowOf(start).nextStartedActivity)

        val list = recovery.findViewById<RecyclerView>(R.id.stations_list)
        val stations = list.adapter as StationsAdapter
        AppRun.waitUntil("the recovery stations") { stations.itemCount > 0 && list.childCount > 0 }
        // The ids and their order come from the data's recovery_stations list, which the backend
        // answers in that same order.
        assertEquals(listOf("st-mia-01", "st-nyc-01"), stations.stations.map { it.id })

        // ViewModelProvider hands back the instance this activity already holds under this key, so
        // states here are those of the connection that the station click drives.
        val connection = ViewModelProvider(recovery, InjectorUtils.provideMainActivityViewModel(recovery))
            .get(MainActivityViewModel::class.java).musicServiceConnection
        val states = mutableListOf<Int>()
        // Every state is kept rather than only the last, because a short stream can pass through
        // STATE_PLAYING and end between two polls.
        connection.playbackState.observeForever { states += it.state }

        // The first row's image belongs to st-mia-01, the first id asserted above, which the wait
        // below expects as the media id.
        list.getChildAt(0).findViewById<ImageView>(R.id.item_list_image).performClick()
        AppRun.waitUntil("the station player") {
            recovery.supportFragmentManager.findFragmentById(R.id.root_layout) is StationRecoveryPlayerFragment
        }
        // The station's stream is one second long: it may have played to its end when looked at.
        AppRun.waitUntil("the station to play") {
            connection.nowPlaying.value?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == "st-mia-01" &&
                (PlaybackStateCompat.STATE_PLAYING in states || connection.playbackState.value!!.position > 0)
        }
    }

    @Test
    fun aVersionThatIsNotLiveShowsOnlyTheForcedUpdate() {
        // Set before start() so that the version the start reads is 0.9.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.9"
        val start = start()
        AppRun.networkUp()

        AppRun.waitUntil("the forced update") {
            start.supportFragmentManager.fragments.any { it is ForceUpdateFragmentV2 }
        }
        // Nothing was launched: the forced update is a fragment inside the start, not another
        // activity.
        assertNull(shadowOf(start).nextStartedActivity)
        start.findViewById<android.view.View>(R.id.update_here).performClick()
        val store = shadowOf(start).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Clicking update_here starts an ACTION_VIEW intent whose data ends with this app's
        // package id.
        assertTrue(store.dataString!!.endsWith("id=com.raltalin.lamusica"))
    }

    @Test
    fun offlineAtStartShowsTheDisconnectedDialogUntilTheNetworkReturns() {
        AppRun.networkDown()
        // A first run is set on purpose: the splash that a first run shows is the sign that the
        // start went on once the dialog closed.
        PersistentStorage.getInstance(app).setBooleanPreference("first_run", true)
        val start = start()
        // Read right after setup(), with no waiting, so the dialog is already up when the activity
        // is, and the splash is held back while it shows.
        val dialog = start.supportFragmentManager.findFragmentByTag("NetworkTrack")
        assertTrue(dialog is DisconnectedDialogFragment && dialog.dialog!!.isShowing)
        assertTrue(start.supportFragmentManager.fragments.none { it is VideoSplashFragment })

        AppRun.networkUp()
        AppRun.waitUntil("the dialog to close") { start.supportFragmentManager.findFragmentByTag("NetworkTrack") == null }
        // The start goes on: a first run's splash.
        assertTrue(start.supportFragmentManager.fragments.any { it is VideoSplashFragment })
    }

    @Test
    fun theDevicesLastPositionPicksTheNearestLocation() {
        // The permission, an enabled GPS provider and a fix stamped with the current time are all
        // set before start(), so that a position lookup at launch finds them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Brooklyn: New York is the nearest location.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.6782
            longitude = -73.9442
            time = System.currentTimeMillis()
        })
        val start = start()
        AppRun.networkUp()

        val main = AppRun.next(start, MainActivityV2::class.java).get()
        // The location that the start picked is kept under user_location by its id.
        assertEquals("5f1a2b3c4d5e6f7a8b9c0d02", PersistentStorage.getInstance(app).getStringPreference("user_location", ""))
        val home = main.supportFragmentManager.findFragmentById(R.id.main_container) as HomeFragment
        val adapter = home.requireView().findViewById<RecyclerView>(R.id.home_content).adapter as HomeContentAdapter
        AppRun.waitUntil("the home rows") { adapter.itemCount > 0 }
        // The second home row holds the location's content, and st-nyc-01 there shows that the New
        // York location's rows were loaded.
        assertEquals(listOf("st-nyc-01"), adapter.homeRows[1].items.map { it.contentId })
    }
}
