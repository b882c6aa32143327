package com.raltalin.lamusica.ui20

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media.MediaBrowserServiceCompat
import com.raltalin.lamusica.Backend
import com.raltalin.lamusica.network20.v2.repository.AppConfigRepository
import com.raltalin.lamusica.service20.LaMusicaService
import com.raltalin.lamusica.service20.LaMusicaServiceConnection
import com.raltalin.lamusica.service20.ShadowListeningMediaController
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities

/** What the tests of the start and the main screen do as the system and the user. */
object AppRun {
    /**
     * Read on every use, so it follows the application of the running test.
     */
    private val connectivity
        get() = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)

    /** The playback service, bound as the system binds it when the app connects to it. */
    fun bindPlaybackService() {
        val app = RuntimeEnvironment.getApplication()
        // A new process: no connection to the service yet.
        LaMusicaServiceConnection::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Otherwise controllers from an earlier test would still be told metadata.
        ShadowListeningMediaController.listening.clear()
        val service = Robolectric.buildService(LaMusicaService::class.java).create().get()
        // bindService for this component now gets this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, LaMusicaService::class.java),
            service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        )
    }

    /**
     * The main screen of a new start: StartActivityV2 has loaded the config before the main screen
     * starts the playback service, which builds its APIs on the config's hosts.
     */
    fun openMainScreen(): MainActivityV2 {
        Backend.stub
        // Throws if the config cannot be loaded.
        runBlocking { AppConfigRepository().fetchAppConfig()!! }
        bindPlaybackService()
        return Robolectric.buildActivity(MainActivityV2::class.java).setup().get()
    }

    private var lostNetwork: NetworkInfo? = null

    /** The device has no network: no active network, and the callbacks lose the default one. */
    fun networkDown() {
        // Taken before the active network is cleared, since afterwards there is none to name in
        // onLost.
        val network = connectivity.activeNetwork!!
        // Kept so networkUp can restore the same network.
        lostNetwork = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // Walks a copy, so callbacks that unregister themselves while being told do not change the
        // list.
        shadowOf(connectivity).networkCallbacks.toList().forEach { it.onLost(network) }
    }

    /** The default network comes up with internet: the system tells the registered callbacks. */
    fun networkUp() {
        // There is only a network to restore after networkDown. Otherwise the active network stays
        // as it is.
        lostNetwork?.let { shadowOf(connectivity).setActiveNetworkInfo(it) }
        lostNetwork = null
        val network = connectivity.activeNetwork!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // Only the internet capability is set, which is what callbacks checking for a usable
        // network look for.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
        shadowOf(connectivity).networkCallbacks.toList().forEach { it.onAvailable(network) }
    }

    /**
     * Runs the main looper in steps of 10 ms until [done], for at most 20 s. Without [clock] the
     * clock stays, and the players with it.
     */
    fun waitUntil(what: String, clock: Boolean = true, done: () -> Boolean) {
        // 20 s of wall-clock time, not looper time.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            if (clock) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) else shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** The activity that [from] started, which must be a [type], created and resumed. */
    fun <T : Activity> next(from: Activity, type: Class<T>): ActivityController<T> {
        // peek leaves the intent in place, and the next line takes it.
        waitUntil("${type.simpleName} to be started") { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertNotNull(intent)
        // Fails when the started activity is of another class.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** The texts of the shown TextViews under [view], in drawing order. */
    fun texts(view: View): List<String> = when {
        // A view that is not shown hides everything under it, so nothing below it is taken.
        !view.isShown -> emptyList()
        // Blank texts are left out.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
