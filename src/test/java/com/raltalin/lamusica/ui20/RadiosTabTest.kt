package com.raltalin.lamusica.ui20

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.raltalin.lamusica.Backend
import com.raltalin.lamusica.R
import com.raltalin.lamusica.network20.v2.repository.AppConfigRepository
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.fragment.player.audio.StationChatPlayerFragment
import com.raltalin.lamusica.ui20.fragment.radios.RadiosFragmentV2
import com.raltalin.lamusica.ui20.fragment.radios.adapters.StationsAdapter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The radio tab: it lists the stations, and a picked station plays. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class])
class RadiosTabTest {
    private lateinit var main: MainActivityV2

    @Before
    fun openTheRadioTab() {
        Backend.stub
        AppRun.bindPlaybackService()
        runBlocking { AppConfigRepository().fetchAppConfig()!! }
        main = Robolectric.buildActivity(MainActivityV2::class.java).setup().get()
        main.findViewById<View>(R.id.navigation_radios).performClick()
        AppRun.waitUntil("the radio tab") { tab() is RadiosFragmentV2 && tab()!!.view != null }
        AppRun.waitUntil("the stations") { stations().itemCount > 0 }
    }

    private fun tab(): Fragment? = main.supportFragmentManager.findFragmentById(R.id.main_container)

    private fun list() = tab()!!.requireView().findViewById<RecyclerView>(R.id.stations_list)

    private fun stations() = list().adapter as StationsAdapter

    @Test
    fun theTabListsTheServedStations() {
        assertEquals(listOf("st-lax-01", "st-mia-01", "st-mia-02", "st-nyc-01"), stations().stations.map { it.id }.sorted())
    }

    @Test
    fun aPickedStationPlaysInTheStationChatPlayer() {
        val position = stations().stations.indexOfFirst { it.id == "st-nyc-01" }
        AppRun.waitUntil("the station's card") { list().findViewHolderForAdapterPosition(position) != null }
        (list().findViewHolderForAdapterPosition(position) as StationsAdapter.ViewHolder).image.performClick()

        fun player() = main.supportFragmentManager.findFragmentById(R.id.test_fragment_placeholder)
        AppRun.waitUntil("the station player") { player() is StationChatPlayerFragment && player()!!.view != null }
        AppRun.waitUntil("st-nyc-01 to play") { main.mainActivityViewModel.contentId.value == "st-nyc-01" }
    }
}
