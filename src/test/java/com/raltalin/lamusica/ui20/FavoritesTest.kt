/*
 * Drives MainActivityV2 through its tabs to check that a signed-up user's favorites can be added
 * and removed from the station player, the podcast and episode screens and the show screen, and
 * that they survive a second activity start. Each Screens helper clicks a tab, waits through
 * AppRun.waitUntil until the fragment in main_container (or the player in
 * test_fragment_placeholder) has a view, then looks items up by id in the adapter and clicks their
 * bound view holders. Each helper leaves the activity on the screen it returns, so the test's
 * calls must follow the path a user would take, one screen after another.
 */
package com.raltalin.lamusica.ui20

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.auth.FirebaseAuth
import com.raltalin.lamusica.R
import com.raltalin.lamusica.ui20.activity.MainActivityV2
import com.raltalin.lamusica.ui20.fragment.player.audio.StationChatPlayerFragment
import com.raltalin.lamusica.ui20.fragment.podcasts.PodcastsFragment
import com.raltalin.lamusica.ui20.fragment.podcasts.PodcastsItemsAdapter
import com.raltalin.lamusica.ui20.fragment.podcasts.podcast.SinglePodcastFragment
import com.raltalin.lamusica.ui20.fragment.podcasts.podcast.episode.EpisodeDetailDialogFragment
import com.raltalin.lamusica.ui20.fragment.radios.RadiosFragmentV2
import com.raltalin.lamusica.ui20.fragment.radios.adapters.StationsAdapter
import com.raltalin.lamusica.ui20.fragment.videos.ShowFragment
import com.raltalin.lamusica.ui20.fragment.videos.VideosSectionFragment
import com.raltalin.lamusica.util20.MediaNavigationUtil
import com.raltalin.lamusica.util20.PersistentStorage
import com.raltalin.lamusica.util20.SourceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** What the user screens open, from the tabs of the main screen. */
object Screens {
    /**
     * Gives whatever fragment main_container holds, or null before a tab has put one there, so
     * callers check its type and its view before using it.
     */
    fun screen(main: MainActivityV2): Fragment? = main.supportFragmentManager.findFragmentById(R.id.main_container)

    /**
     * Players open in test_fragment_placeholder, apart from the tab screens, so a station player
     * and a tab screen can both be present at once.
     */
    fun player(main: MainActivityV2): Fragment? = main.supportFragmentManager.findFragmentById(R.id.test_fragment_placeholder)

    /** Picks the media as the home rows do: the main screen opens its player. */
    fun pick(main: MainActivityV2, mediaId: String, type: String, preview: Boolean = true) =
        main.playFromMediaId(mediaId, Bundle().apply {
            // The bundle repeats mediaId under MEDIA_ID next to MEDIA_TYPE; preview defaults to
            // true and the source is always SourceType.HOME, as for a home row.
            putString(MediaNavigationUtil.MEDIA_ID, mediaId)
            putString(MediaNavigationUtil.MEDIA_TYPE, type)
        }, preview, SourceType.HOME)

    /** Picks the podcast on the podcasts tab; gives the list of its screen, with its episodes. */
    fun openPodcast(main: MainActivityV2, id: String): RecyclerView {
        main.findViewById<View>(R.id.navigation_podcasts).performClick()
        // The click only switches the tab, so the waits on the fragment's type and on its view
        // must come first, because the row below is looked up inside that view.
        AppRun.waitUntil("the podcasts tab") { screen(main) is PodcastsFragment && screen(main)!!.view != null }
        val row = screen(main)!!.requireView().findViewById<RecyclerView>(R.id.podcasts_row)
        val podcasts = row.adapter as PodcastsItemsAdapter
        AppRun.waitUntil("the podcasts") { podcasts.itemCount > 0 }
        // The index in the adapter's own podcasts list is the adapter position used below, and it
        // is -1 when no podcast has that id.
        val position = podcasts.podcasts.indexOfFirst { it.id == id }
        // A RecyclerView keeps view holders only for rows that have been laid out, so the card can
        // be clicked only once findViewHolderForAdapterPosition returns it.
        AppRun.waitUntil("the podcast's card") { row.findViewHolderForAdapterPosition(position) != null }
        row.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.item_list_image).performClick()
        AppRun.waitUntil("the podcast's screen") { screen(main) is SinglePodcastFragment && screen(main)!!.view != null }
        val list = screen(main)!!.requireView().findViewById<RecyclerView>(R.id.podcast_episodes)
        // Position 0 is the header, so more than one item means there is at least one episode, and
        // a bound row 1 means the first episode can be tapped.
        AppRun.waitUntil("the episodes") { list.adapter!!.itemCount > 1 && list.findViewHolderForAdapterPosition(1) != null }
        return list
    }

    /** The row at that position of the podcast screen's list (0 is the header). */
    fun row(list: RecyclerView, position: Int): View {
        // Scrolling brings the row into the layout, and the wait then covers the pass that binds
        // its view holder.
        list.scrollToPosition(position)
        AppRun.waitUntil("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Opens the episode screen of the podcast screen's row. */
    fun openEpisode(main: MainActivityV2, list: RecyclerView, position: Int): EpisodeDetailDialogFragment {
        row(list, position).findViewById<View>(R.id.episode_detail_dots).performClick()
        // The dialog is looked up again on each call because the click adds it to the fragment
        // manager only after the click has been handled.
        fun dialog() = main.supportFragmentManager.fragments.filterIsInstance<EpisodeDetailDialogFragment>().firstOrNull()
        AppRun.waitUntil("the episode screen") { dialog()?.view != null }
        return dialog()!!
    }

    /** Picks the station on the radio tab: it plays in the station player. */
    fun playStation(main: MainActivityV2, id: String): StationChatPlayerFragment {
        // The app's storage outlives a test's application: no station was played before (the
        // radio tab would open on it).
        PersistentStorage.getInstance(main).removeKey("recent_media_station")
        main.findViewById<View>(R.id.navigation_radios).performClick()
        AppRun.waitUntil("the radio tab") { screen(main) is RadiosFragmentV2 && screen(main)!!.view != null }
        val list = screen(main)!!.requireView().findViewById<RecyclerView>(R.id.stations_list)
        AppRun.waitUntil("the stations") { list.adapter!!.itemCount > 0 }
        // StationsAdapter.stations gives the position of the station with that id, just as the
        // podcasts list does above.
        val position = (list.adapter as StationsAdapter).stations.indexOfFirst { it.id == id }
        AppRun.waitUntil("the station's card") { list.findViewHolderForAdapterPosition(position) != null }
        (list.findViewHolderForAdapterPosition(position) as StationsAdapter.ViewHolder).image.performClick()
        // The station plays in the player placeholder and not in main_container, so the radio tab
        // stays the tab screen.
        AppRun.waitUntil("the station player") { player(main) is StationChatPlayerFragment && player(main)!!.view != null }
        return player(main) as StationChatPlayerFragment
    }

    /** Opens the show's screen from the videos tab's shows row. */
    fun openShow(main: MainActivityV2): ShowFragment {
        main.findViewById<View>(R.id.navigation_videos).performClick()
        AppRun.waitUntil("the videos tab") { screen(main) is VideosSectionFragment && screen(main)!!.view != null }
        val sections = screen(main)!!.requireView().findViewById<RecyclerView>(R.id.videos_sections)
        // Scrolls to section 2 on every call because the wait runs it repeatedly until that
        // section and its nested row_content list have bound their first card.
        fun card(): View? {
            sections.scrollToPosition(2)
            return sections.findViewHolderForAdapterPosition(2)?.itemView
                ?.findViewById<RecyclerView>(R.id.row_content)?.findViewHolderForAdapterPosition(0)?.itemView
        }
        AppRun.waitUntil("the show") { card() != null }
        card()!!.findViewById<View>(R.id.item_image).performClick()
        AppRun.waitUntil("the show's screen") { screen(main) is ShowFragment && screen(main)!!.view != null }
        return screen(main) as ShowFragment
    }

    /**
     * Robolectric's shadow records the resource id a drawable was built from, so this is true only
     * when the image shows exactly that resource, for example ic_heart_red after a station is
     * added.
     */
    fun shows(image: ImageView, drawable: Int) = shadowOf(image.drawable).createdFromResId == drawable
}

/** Favorites of a signed-up user: added and removed on the content's screens, kept for the next start. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCastContext::class])
class FavoritesTest {
    /** Nobody stays signed in for the next test (the sign-in stand-in lives as long as the test process). */
    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()


    /** The station player's options sheet: a tap on it adds or removes the station. */
    private fun tapStationOptions(player: Fragment): ImageView {
        val dots = player.requireView().findViewById<View>(R.id.station_dots)
        // The options button gets its click listener only once the player is ready, so the click
        // must wait for it.
        AppRun.waitUntil("the station's options") { dots.hasOnClickListeners() }
        dots.performClick()
        // The click shows a BottomSheetDialog, and ShadowDialog returns the latest dialog shown,
        // which is this sheet.
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        // The icon is read before the tap and returned so the caller can watch its drawable change
        // once the tap is answered; the first child of design_bottom_sheet is the sheet's content,
        // and clicking it is the add or remove tap.
        val icon = sheet.findViewById<ImageView>(R.id.station_option_favorite_icon)!!
        (sheet.findViewById<ViewGroup>(com.google.android.material.R.id.design_bottom_sheet)!!.getChildAt(0)).performClick()
        return icon
    }

    @Test
    fun aStationPodcastEpisodeAndShowAreAddedAndRemovedAndKeptForTheNextStart() {
        val main = Account.signedUpUser()
        val player = Screens.playStation(main, "st-nyc-01")
        val stationIcon = tapStationOptions(player)
        // The heart turns red once the station is added, and tapping the same sheet again takes
        // the station out and turns the heart grey.
        AppRun.waitUntil("the station among the favorites") { Screens.shows(stationIcon, R.drawable.ic_heart_red) }
        val removed = tapStationOptions(player)
        AppRun.waitUntil("the station taken out of the favorites") { Screens.shows(removed, R.drawable.ic_heart_grey) }
        // isFavorite is checked after the icon so that the activity's own state is shown to agree
        // with what the sheet displays.
        assertFalse(main.isFavorite("st-nyc-01"))
        // A third tap adds the station back, so it is among the favorites that the next start must
        // show.
        tapStationOptions(player)
        AppRun.waitUntil("the station among the favorites again") { main.isFavorite("st-nyc-01") }

        val list = Screens.openPodcast(main, "pc-001")
        // Row 0 is the podcast's header, and its favorite button adds the whole podcast pc-001.
        Screens.row(list, 0).findViewById<View>(R.id.podcast_favorited).performClick()
        AppRun.waitUntil("the podcast among the favorites") { main.isFavorite("pc-001") }
        val episode = Screens.openEpisode(main, list, 1)
        val episodeIcon = episode.requireView().findViewById<ImageView>(R.id.episode_favorited)
        // The episode screen shows the active icon because its podcast is a favorite, and tapping
        // it removes the podcast itself, as the wait on pc-001 shows.
        assertTrue(Screens.shows(episodeIcon, R.drawable.ic_favorite_active))
        episodeIcon.performClick()
        AppRun.waitUntil("the podcast taken out of the favorites") { !main.isFavorite("pc-001") }
        assertTrue(Screens.shows(episodeIcon, R.drawable.ic_favorite))
        // dismissNow closes the dialog at once, before the videos tab is opened.
        episode.dismissNow()

        val show = Screens.openShow(main).requireView()
        // The screen answers the tap itself until the show has loaded: then its header does.
        AppRun.waitUntil("the show's header") { shadowOf(show.findViewById<View>(R.id.show_favorited)).onClickListener !is ShowFragment }
        show.findViewById<View>(R.id.show_favorited).performClick()
        // ic_favorite_1 on iv_favorited marks the show as added.
        AppRun.waitUntil("the show among the favorites") { Screens.shows(show.findViewById(R.id.iv_favorited), R.drawable.ic_favorite_1) }

        // A new start: the same favorites show.
        val again = Robolectric.buildActivity(MainActivityV2::class.java).setup().get()
        // userProfile is set once the new activity has the user, so the favorites are read only
        // after that.
        AppRun.waitUntil("the favorites") { again.userProfile != null }
        // The expected order follows the order of adding, since st-nyc-01 was added back before
        // sh-001; pc-001 was removed, so it is absent.
        assertEquals(listOf("st-nyc-01", "sh-001"), again.mainActivityViewModel.favorites.value!!.map { it.id })
        assertTrue(Screens.shows(Screens.openShow(again).requireView().findViewById(R.id.iv_favorited), R.drawable.ic_favorite_1))
        assertFalse(again.isFavorite("pc-001"))

        // openShow left the show screen in main_container, so the screen is read again from there.
        val againShow = Screens.screen(again)!!.requireView()
        AppRun.waitUntil("the show's header") { shadowOf(againShow.findViewById<View>(R.id.show_favorited)).onClickListener !is ShowFragment }
        againShow.findViewById<View>(R.id.show_favorited).performClick()
        AppRun.waitUntil("the show taken out of the favorites") { !again.isFavorite("sh-001") }
        // Taking the show out during the second start leaves only the station.
        assertEquals(listOf("st-nyc-01"), again.mainActivityViewModel.favorites.value!!.map { it.id })
    }
}
