/*
 * Checks sharing from the players. Each test registers one app that answers ACTION_SEND for
 * text/plain, then opens a station player or a podcast screen and taps its share button. share()
 * picks that app on the IntentPickerSheetView, checks that the started intent goes to the
 * registered component with ACTION_SEND and returns its EXTRA_TEXT. The expected text is built
 * from the stub backend's URL plus a share path, so it stays right wherever the stub runs.
 */
package com.raltalin.lamusica.ui20

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.support.v4.media.MediaMetadataCompat
import android.view.View
import android.widget.ListView
import com.raltalin.lamusica.Backend
import com.raltalin.lamusica.R
import com.raltalin.lamusica.service20.ShadowDispatchingMediaSession
import com.raltalin.lamusica.service20.ShadowDispatchingTransportControls
import com.raltalin.lamusica.service20.ShadowListeningMediaController
import com.raltalin.lamusica.ui.view.BottomSheetLayout
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.util.bottomsheet.IntentPickerSheetView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Sharing from a player: the picker lists the apps that take text, and the picked one gets the link. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class, ShadowDispatchingMediaSession::class, ShadowListeningMediaController::class, ShadowDispatchingTransportControls::class])
class ShareTest {
    // An app that takes shared text, as the system lists it for a send intent.
    private val target = ComponentName("com.example.messenger", "com.example.messenger.ShareActivity")

    /**
     * The resolve info goes on the activity package manager's shadow, so the picker lists the app
     * for a plain-text send intent.
     */
    private fun openMainScreenWithATextApp() = AppRun.openMainScreen().also { main ->
        shadowOf(main.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), ResolveInfo().apply {
            nonLocalizedLabel = "Messenger"
            activityInfo = ActivityInfo().apply {
                packageName = target.packageName
                name = target.className
                applicationInfo = ApplicationInfo().apply { packageName = target.packageName }
            }
        })
    }

    /** Taps the share button, picks the text app on the sheet and gives the text it was started with. */
    private fun share(main: MainActivityV2, button: View): String {
        button.performClick()
        val sheet = main.findViewById<BottomSheetLayout>(R.id.bottomsheet)
        // The picker is added as the bottom sheet's last child, and the wait covers the sheet
        // opening later.
        AppRun.waitUntil("the share picker") { sheet.getChildAt(sheet.childCount - 1) is IntentPickerSheetView }
        val picker = sheet.getChildAt(sheet.childCount - 1) as IntentPickerSheetView
        // single() fails unless the picker holds exactly one ListView.
        val apps = (0 until picker.childCount).map { picker.getChildAt(it) }.filterIsInstance<ListView>().single()
        // The position is found by component, not assumed, so other listed apps do not move the
        // tap.
        val app = (0 until apps.adapter.count).single { (apps.adapter.getItem(it) as IntentPickerSheetView.ActivityInfo).componentName == target }
        // The adapter position is also used as a child index, which holds while the list shows its
        // items from the top.
        AppRun.waitUntil("the app's item") { apps.getChildAt(app) != null }
        // performItemClick runs the list's item-click listener as a tap on that row would.
        apps.performItemClick(apps.getChildAt(app), app, apps.adapter.getItemId(app))

        // The intent is taken from the shadow's queue of started activities, so the picked app's
        // share is read.
        val shared = shadowOf(main).nextStartedActivity
        assertEquals(target, shared.component)
        assertEquals(Intent.ACTION_SEND, shared.action)
        return shared.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun aStationsLinkIsSharedWithThePickedApp() {
        val main = openMainScreenWithATextApp()
        // The returned player supplies the share button, and the wait makes sure the station is
        // playing before it is shared.
        val player = Screens.playStation(main, "st-nyc-01")
        AppRun.waitUntil("st-nyc-01 to play") {
            main.mainActivityViewModel.musicServiceConnection.nowPlaying.value?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == "st-nyc-01"
        }
        assertEquals("Listen on La Música: ${Backend.stub.url()}share/stations/urbana-97-9",
            share(main, player.requireView().findViewById(R.id.player_options_share)))
    }

    @Test
    fun aPodcastsScreenOpenedFromThePodcastsTabSharesItsOwnLink() {
        val main = openMainScreenWithATextApp()
        val list = Screens.openPodcast(main, "pc-002")
        // Row 0 of the podcast screen carries that podcast's share button, and the link ends in
        // the podcast's own path.
        assertEquals("Listen on La Música: ${Backend.stub.url()}share/podcasts/city-stories",
            share(main, Screens.row(list, 0).findViewById(R.id.podcast_share)))
    }
}
