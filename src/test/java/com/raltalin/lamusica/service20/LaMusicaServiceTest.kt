package com.raltalin.lamusica.service20

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.PowerManager
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import androidx.media.MediaBrowserServiceCompat
import com.google.android.exoplayer2.ExoPlayer
import com.raltalin.lamusica.Backend
import com.raltalin.lamusica.R
import com.raltalin.lamusica.network20.v2.repository.AppConfigRepository
import com.raltalin.lamusica.util20.MediaNavigationUtil
import com.raltalin.lamusica.util20.PersistentStorage
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowToast

/**
 * Drives LaMusicaService the way the app's players do: through LaMusicaServiceConnection's
 * media browser and transport controls, with the content from the stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowDispatchingMediaSession::class, ShadowListeningMediaController::class, ShadowDispatchingTransportControls::class])
class LaMusicaServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val component = ComponentName(app, LaMusicaService::class.java)
    private lateinit var service: ServiceController<LaMusicaService>
    private lateinit var connection: LaMusicaServiceConnection

    /**
     * Robolectric's AudioTrack takes audio as fast as it is given, so a one-second item could end
     * before its playing state is told: here each write takes as long as its audio lasts.
     */
    private val realTimeAudio = ShadowAudioTrack.OnAudioDataWrittenListener { _, audio, format ->
        Thread.sleep(audio.size * 1000L / (format.sampleRate * format.frameSizeInBytes))
    }

    /** What the session told its controllers it plays, in turn: each item's metadata and the URI its player plays. */
    private val played = mutableListOf<Pair<MediaMetadataCompat, Uri?>>()

    @Before
    fun connect() {
        Backend.stub
        runBlocking { AppConfigRepository().fetchAppConfig()!! }
        ShadowListeningMediaController.listening.clear()
        ShadowAudioTrack.addAudioDataListener(realTimeAudio)
        // The app's storage outlives a test's application: each test starts with no playlist's
        // last played track.
        listOf("pl-001", "pl-002").forEach { PersistentStorage.getInstance(app).removeKey("playlist_id_$it") }
        service = Robolectric.buildService(LaMusicaService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            component, service.get().onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        )
        connection = LaMusicaServiceConnection(app, component)
        waitUntil { connection.mediaControllerIsInitialized() }

        // Each playing state the session tells, as it tells it: the connection's LiveData keep the last only.
        ShadowDispatchingMediaSession.onPlaying = { metadata ->
            val playing = MediaMetadataCompat.fromMediaMetadata(metadata)
            if (playing != null && played.lastOrNull()?.first?.description?.mediaId != playing.description.mediaId) {
                played += playing to playingUri()
            }
        }
    }

    @After
    fun destroy() {
        service.destroy()
        ShadowAudioTrack.removeAudioDataListener(realTimeAudio)
        ShadowDispatchingMediaSession.onPlaying = null
    }

    /**
     * Runs the main looper until [done], for at most 60 s. With [clock] the clock goes on in steps
     * of 10 ms, and the player with it; without, the player stays where it is.
     */
    private fun waitUntil(clock: Boolean = true, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            assertTrue("timed out: ${connection.playbackState.value} ${nowPlaying()}", System.currentTimeMillis() < end)
            if (clock) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) else shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(2)
        }
    }

    /** The extras the app's screens send with a media id. */
    private fun extras(mediaId: String, type: String, parentId: String = "") = Bundle().apply {
        putString(MediaNavigationUtil.MEDIA_ID, mediaId)
        putString(MediaNavigationUtil.MEDIA_TYPE, type)
        putString(MediaNavigationUtil.MEDIA_PARENT_ID, parentId)
        putBoolean(MediaNavigationUtil.MEDIA_RESUMED, false)
    }

    private fun nowPlaying(key: String = MediaMetadataCompat.METADATA_KEY_MEDIA_ID) =
        connection.nowPlaying.value?.getString(key)

    /** Waits until [mediaId] is the last item played, and gives its metadata and URI. */
    private fun waitUntilPlaying(mediaId: String): Pair<MediaMetadataCompat, Uri?> {
        waitUntil { played.lastOrNull()?.first?.description?.mediaId == mediaId }
        return played.last()
    }

    /** What the service's player plays. */
    private fun playingUri(): Uri? {
        val player = LaMusicaService::class.java.getDeclaredField("exoPlayer\$delegate")
            .apply { isAccessible = true }.get(service.get()) as Lazy<*>
        return (player.value as ExoPlayer).currentMediaItem?.localConfiguration?.uri
    }

    private fun media(file: String) = Uri.parse("${Backend.stub.url()}media/$file")

    @Test
    fun playsAStationByItsMediaIdThenTheNextStation() {
        connection.transportControls!!.playFromMediaId("st-mia-01", extras("st-mia-01", STATION))
        val (station, stream) = waitUntilPlaying("st-mia-01")
        assertEquals("Tropical 98.1", station.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
        assertEquals(media("station1.wav"), stream)
        waitUntil { nowPlaying(MediaMetadataCompat.METADATA_KEY_ARTIST) == "Tropical 98.1" }

        connection.transportControls!!.skipToNext()
        assertEquals(media("station2.wav"), waitUntilPlaying("st-mia-02").second)
    }

    @Test
    fun holdsItsWakeLockOnlyWhilePlaying() {
        val lock = LaMusicaService::class.java.getDeclaredField("wakeLock")
            .apply { isAccessible = true }.get(service.get()) as PowerManager.WakeLock
        assertFalse(lock.isHeld)
        var heldWhilePlaying = false
        val record = ShadowDispatchingMediaSession.onPlaying!!
        ShadowDispatchingMediaSession.onPlaying = { record(it); heldWhilePlaying = heldWhilePlaying || lock.isHeld }
        connection.transportControls!!.playFromMediaId("st-mia-01", extras("st-mia-01", STATION))
        waitUntilPlaying("st-mia-01")
        assertTrue(heldWhilePlaying)
        // The one-second stream ends, and the player goes idle.
        waitUntil { !lock.isHeld }
    }

    @Test
    fun playsAPlaylistInOrderAndSkipsUntilTheLimit() {
        connection.transportControls!!.playFromMediaId("pl-001", extras("pl-001", PLAYLIST))
        val (track, stream) = waitUntilPlaying("tr-001")
        assertEquals(Uri.parse("${Backend.stub.url()}content/tr-001.m4a"), stream?.buildUpon()?.clearQuery()?.build())
        assertEquals("Salsa Classics", track.getString(MediaMetadataCompat.METADATA_KEY_ALBUM))
        // A track that ends is followed by the next one.
        waitUntilPlaying("tr-002")

        // The config allows 5 skips an hour.
        for (next in listOf("tr-003", "tr-001", "tr-002", "tr-003", "tr-001")) {
            connection.transportControls!!.skipToNext()
            waitUntilPlaying(next)
        }
        // The sixth is refused: the listener is told, and the track plays on.
        connection.transportControls!!.skipToNext()
        waitUntil(clock = false) { ShadowToast.getTextOfLatestToast() == app.getString(R.string.skip_toast_playlist) }
        assertEquals("tr-001", played.last().first.description.mediaId)
    }

    @Test
    fun aPlaylistPlayedAgainGoesOnAfterItsLastPlayedTrack() {
        connection.transportControls!!.playFromMediaId("pl-001", extras("pl-001", PLAYLIST))
        waitUntilPlaying("tr-001")
        waitUntilPlaying("tr-002")
        connection.transportControls!!.playFromMediaId("pl-002", extras("pl-002", PLAYLIST))
        waitUntilPlaying("tr-004")

        // tr-001 was played to its end, tr-002 was not.
        connection.transportControls!!.playFromMediaId("pl-001", extras("pl-001", PLAYLIST))
        waitUntilPlaying("tr-002")
    }

    @Test
    fun playsAPodcastEpisodeThenTheNextEpisode() {
        // The podcast's screen tells how many episodes it has before an episode is played.
        MediaNavigationUtil.setPodcastTotalEpisodes(3)
        connection.transportControls!!.playFromMediaId("ep-001-03", extras("ep-001-03", PODCAST_EPISODE, "pc-001"))
        val (episode, audio) = waitUntilPlaying("ep-001-03")
        assertEquals("Rain Over the Causeway", episode.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
        assertEquals(media("episode1.wav"), audio)

        // The episode ends: the next one (the one published before it) plays.
        assertEquals(media("episode2.wav"), waitUntilPlaying("ep-001-02").second)
    }

    @Test
    fun browsesTheMediaTreeAndPlaysFromASearch() {
        val browser = browser(null)
        val root = children(browser, browser.root)
        assertEquals(listOf("Radios", "Podcasts", "Playlists"), root.map { it.description.title.toString() })
        assertEquals(listOf("__STATIONS__", "__PODCASTS__", "__PLAYLISTS__"), root.map { it.mediaId })

        val stations = children(browser, "__STATIONS__")
        assertTrue(stations.all { it.isPlayable } && stations.first().mediaId == "st-mia-01")
        val podcasts = children(browser, "__PODCASTS__")
        assertTrue(podcasts.all { it.isBrowsable })
        val episodes = children(browser, podcasts.first().mediaId!!)
        assertEquals("pc-001", episodes.first().description.extras!!.getString(MediaNavigationUtil.MEDIA_PARENT_ID))
        val playlists = children(browser, children(browser, "__PLAYLISTS__").first().mediaId!!)
        assertEquals(PLAYLIST, playlists.first().description.extras!!.getString(MediaNavigationUtil.MEDIA_TYPE))

        // A station is played as Android Auto plays a browsed item, then it is the recent one.
        connection.transportControls!!.playFromMediaId(stations.first().mediaId, stations.first().description.extras)
        waitUntilPlaying("st-mia-01")
        val recentBrowser = browser(Bundle().apply { putBoolean(MediaBrowserServiceCompat.BrowserRoot.EXTRA_RECENT, true) })
        assertEquals(listOf("st-mia-01"), children(recentBrowser, recentBrowser.root).map { it.mediaId })

        connection.transportControls!!.playFromSearch("reggaeton", Bundle())
        waitUntilPlaying("tr-004")
    }

    @Test
    fun anUnknownCallerGetsTheEmptyRoot() {
        val root = service.get().onGetRoot("com.example.other", 4242, null)!!
        assertEquals(LA_MUSICA_EMPTY_ROOT, root.rootId)
        assertFalse(root.extras.getBoolean(MEDIA_SEARCH_SUPPORTED))
        assertTrue(service.get().onGetRoot(app.packageName, android.os.Process.myUid(), null)!!.extras.getBoolean(MEDIA_SEARCH_SUPPORTED))
    }

    private fun browser(rootHints: Bundle?): MediaBrowserCompat {
        var connected = false
        val browser = MediaBrowserCompat(app, component, object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() {
                connected = true
            }
        }, rootHints)
        browser.connect()
        waitUntil { connected }
        return browser
    }

    private fun children(browser: MediaBrowserCompat, parentId: String): List<MediaBrowserCompat.MediaItem> {
        var loaded: List<MediaBrowserCompat.MediaItem>? = null
        browser.subscribe(parentId, object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
                loaded = children
            }
        })
        waitUntil { loaded != null }
        browser.unsubscribe(parentId)
        return loaded!!
    }
}
