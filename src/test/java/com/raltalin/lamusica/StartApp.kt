package com.raltalin.lamusica

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.raltalin.lamusica.ui20.AppRun
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.activity.StartActivityV2
import com.raltalin.lamusica.ui20.fragment.VideoSplashFragment
import com.raltalin.lamusica.ui20.fragment.home.HomeFragment
import com.raltalin.lamusica.ui20.fragment.home.adapters.HomeContentAdapter
import com.raltalin.lamusica.util20.PersistentStorage
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Starts the app (README: `mvn -B -o test -Dtest=StartApp`): the launcher on a first run, with the
 * stand-in backend up, to the main screen; prints what it shows and saves target/start-app.png
 * (drawn with Robolectric's native graphics, which pom.xml turns on where it runs: x86-64).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class StartApp {

    @Test
    fun startsOnTheMainScreenWithTheHomeRowsOfTheUsersLocation() {
        // Touching the stub starts the backend before the app makes its first request.
        Backend.stub
        // Bound before the launcher starts, so the app's connection reaches this service.
        AppRun.bindPlaybackService()
        // A user whose profile has recommendations (stubs/backend/data.json).
        PersistentStorage.getInstance(RuntimeEnvironment.getApplication())
            .setStringPreference("user_profile_id", "user-0001")

        // setup() creates, starts and resumes the launcher.
        val start = Robolectric.buildActivity(StartActivityV2::class.java).setup()
        // The network comes up after the launcher registered its network callbacks, so they are
        // told of it.
        AppRun.networkUp()
        // A first run plays the video splash; the config is loaded once it ends.
        AppRun.waitUntil("the video splash") {
            start.get().supportFragmentManager.fragments.any { it is VideoSplashFragment }
        }
        val splash = start.get().findViewById<VideoView>(R.id.videoView)
        // Ends the splash by calling its completion listener, as the finished video would.
        shadowOf(splash).onCompletionListener.onCompletion(null)

        // The main screen is the activity the launcher started, built from the launcher's intent.
        val main = AppRun.next(start.get(), MainActivityV2::class.java).get()
        val home = main.supportFragmentManager.findFragmentById(R.id.main_container) as HomeFragment
        val list = home.requireView().findViewById<RecyclerView>(R.id.home_content)
        val adapter = list.adapter as HomeContentAdapter
        // Waits for laid-out children too, not only adapter items, so the printed texts and the
        // screenshot include the rows.
        AppRun.waitUntil("the home rows") { adapter.itemCount > 0 && list.childCount > 0 }

        // The IP geolocation of 127.0.0.1 is Miami: its rows, after the live row.
        assertEquals(
            listOf("live_now", "cards", "circular", "recommendation", "carousel", "moments"),
            adapter.homeRows.map { it.type }
        )
        assertEquals(listOf("ls-mia-01"), adapter.homeRows[0].liveNow.map { it.id })
        assertEquals(listOf("pl-002"), adapter.homeRows[3].items.map { it.contentId })
        // Once the first run is done, the first_run preference is false.
        assertFalse(PersistentStorage.getInstance(main).getBooleanPreference("first_run", true))
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertEquals(R.id.navigation_home, nav.selectedItemId)

        val shown = AppRun.texts(main.window.decorView)
        println("The screen shows (${main.javaClass.simpleName}):")
        shown.forEach { println("  $it") }
        assertTrue(shown.containsAll(listOf("Stations", "Home")))

        val decor = main.window.decorView
        // The decor has the size the qualifiers give. At xhdpi, 2 px per dp, 400 by 800 dp is 800
        // by 1600 px.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/start-app.png")
        // PNG is lossless, so the quality of 100 has no effect.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }
}
