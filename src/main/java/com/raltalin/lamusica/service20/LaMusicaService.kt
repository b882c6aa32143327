/*
 * Runs the app's media browser service. It owns one ExoPlayer and one MediaSessionCompat,
 * publishes a browse tree built from a fetched catalog, and turns prepare requests into playback
 * of radio stations, playlists or podcast episodes. Requests enter through
 * LaMuicaPlaybackPreparer, which stores the request extras in the shared
 * MediaNavigationUtil.extras and hands off by media type to fetch methods; these load artwork with
 * Glide and pass it to target classes. For playlists, VAST companion ads fetched with OkHttp are
 * queued in availableAds and played before tracks, and station streams can be routed through an
 * OblenoAdStreamManager. PlayerEventListener reacts to player state by handling the wake lock, the
 * foreground notification, analytics timers, podcast positions and auto-advance. Mutable fields
 * such as mediaMetadata, the playlist and station indexes, the ad queue and the recording streams
 * are shared between main-thread coroutines, OkHttp callback threads and IO coroutines.
 */
package com.raltalin.lamusica.service20

import android.app.ForegroundServiceStartNotAllowedException
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.PowerManager
import android.os.ResultReceiver
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.Html
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.media.MediaBrowserServiceCompat
import com.ad.core.streaming.AdManagerStreamingSettings
import com.ad.core.streaming.AdStreamManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult
import com.google.gson.Gson
import com.obleno.core.adFetcher.OblenoAdRequest
import com.obleno.core.streaming.AfrConfig
import com.obleno.core.streaming.OblenoAdStreamManager
import com.obleno.sdk.OblenoSDK
import com.obleno.sdk.OblenoSDKConfig
import com.raltalin.lamusica.R
import com.raltalin.lamusica.analytics20.AnalyticsManager
import com.raltalin.lamusica.analytics20.MixPanelEvent
import com.raltalin.lamusica.listener20.LaMusicaNotificationManager
import com.raltalin.lamusica.model20.Catalog
import com.raltalin.lamusica.model20.CatalogApiResponse
import com.raltalin.lamusica.model20.PlaylistContent
import com.raltalin.lamusica.model20.PodcastContent
import com.raltalin.lamusica.model20.PodcastEpisodeV2
import com.raltalin.lamusica.model20.PodcastsResponse
import com.raltalin.lamusica.model20.Schedule
import com.raltalin.lamusica.model20.Section
import com.raltalin.lamusica.model20.StationContent
import com.raltalin.lamusica.model20.StreamSettings
import com.raltalin.lamusica.model20.Times
import com.raltalin.lamusica.model20.Track
import com.raltalin.lamusica.model20.UserPodcastSession
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.network20.v2.repository.AuthRepository
import com.raltalin.lamusica.network20.v2.repository.CatalogApiRepository
import com.raltalin.lamusica.network20.v2.repository.PlaylistApiRepository
import com.raltalin.lamusica.network20.v2.repository.PodcastApiRepository
import com.raltalin.lamusica.network20.v2.repository.SearchRepository
import com.raltalin.lamusica.network20.v2.repository.StationApiRepository
import com.raltalin.lamusica.util20.DateFormat
import com.raltalin.lamusica.util20.LastActionUtil
import com.raltalin.lamusica.util20.MediaNavigationUtil
import com.raltalin.lamusica.util20.PersistentStorage
import com.raltalin.lamusica.util20.ShareUtil
import com.raltalin.lamusica.util20.TrackSkipUtil
import com.raltalin.lamusica.util20.UserPropertiesUtil
import com.raltalin.lamusica.util20.ads.AdsManager
import com.raltalin.lamusica.util20.ads.ExternalAdPlayer
import com.raltalin.lamusica.util20.ads.InlineAd
import com.raltalin.lamusica.util20.ads.OblenoVastParser
import com.raltalin.lamusica.util20.ads.TrackEvent
import com.raltalin.lamusica.util20.deeplinking.DeepLink
import com.raltalin.lamusica.util20.deeplinking.Extras
import com.raltalin.lamusica.util20.downloads.Recording
import com.raltalin.lamusica.util20.podcasts.PodcastSessionManager
import com.raltalin.lamusica.validation20.PackageValidator
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * This class provides a MediaBrowser through a service. It exposes the media library to the
 * browsing client, contains the player, and passes everything between the two.
 */
class LaMusicaService : MediaBrowserServiceCompat() {

    /**
     * Constants for logging, the foreground notification id, and the media ids of the browse tree
     * that onGetRoot returns and onLoadChildren compares against.
     */
    companion object {
        private const val TAG = "LaMusicaService"
        private const val SERVICE_NAME = "LaMusicaService"
        private const val NOTIFICATION_ID = 45881

        private const val ANDROID_AUTO_EMPTY_ROOT = "@empty@"

        /**
         * A section index is appended to these prefixes, and onLoadChildren reads it back by
         * splitting on "-". For example "BROWSABLE__PODCASTS-3" splits into the prefix and "3", so
         * the prefixes must keep their single trailing hyphen as their only hyphen.
         */
        private const val BROWSABLE_PODCAST_ID_PREFIX = "BROWSABLE__PODCASTS-"
        private const val BROWSABLE_PLAYLISTS_ID_PREFIX = "BROWSABLE__PLAYLISTS-"
        /**
         * NAVIGATION_RECENT answers the recent-media hint from onGetRoot. The other three roots
         * name catalog sections, which onLoadChildren reads by fixed position: stations at 0,
         * podcasts at 1, playlists at 2.
         */
        private const val NAVIGATION_RECENT = "__RECENT__"
        private const val NAVIGATION_STATIONS = "__STATIONS__"
        private const val NAVIGATION_PODCASTS = "__PODCASTS__"
        private const val NAVIGATION_PLAYLISTS = "__PLAYLISTS__"
    }

    /**
     * Android 12 (S) and later require a PendingIntent to declare its mutability, so those
     * versions get FLAG_IMMUTABLE; older versions get FLAG_UPDATE_CURRENT.
     */
    private fun pendingIntentsCompatFlags(): Int {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
    }

    /**
     * Marks the output as music and media. The player receives these attributes with audio focus
     * handling switched on, so it pauses or ducks when another app takes focus.
     */
    private val audioAttributes = AudioAttributes.Builder()
        .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
        .setUsage(C.USAGE_MEDIA)
        .build()
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings. Cancelling it
     * in onDestroy ends only the work launched in serviceScope; the standalone
     * CoroutineScope(Dispatchers.Main) launches elsewhere in this class are not children of this
     * job.
     */
    private val serviceJob = SupervisorJob()
    private val serviceScope = CoroutineScope(Dispatchers.Main + serviceJob)
    internal lateinit var notificationManager: LaMusicaNotificationManager
    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var wakeLock: PowerManager.WakeLock

    /**
     * Set by PlayerNotificationListener once startForeground has been called for an ongoing
     * notification, and cleared when that notification is cancelled, so a repeated ongoing post
     * does not start the service again.
     */
    private var isForegroundService = false
    /**
     * Set by onPlayerError before its single retry. While it is true, getPlaylistStreamUrl builds
     * track URLs with the http scheme instead of https. The station branch resets it at once, so
     * station errors can retry every time.
     */
    internal var retryWithHttp = false
    internal var triedLoadStation = true

    // Flag to indicate if recording is active.
    private var isRecording: Boolean = false

    // Represents the current station.
    internal lateinit var currentStationContent: StationContent

    /**
     * Assigned in onCreate; onStartCommand reads its current user to refresh the ID token.
     */
    private lateinit var firebaseAuth: FirebaseAuth


    private val trackSelector: DefaultTrackSelector by lazy {
        DefaultTrackSelector(this).apply {
            buildUponParameters().setForceLowestBitrate(true)
        }
    }

    /**
     * Built lazily, so construction happens when onCreate first hands the player to the
     * notification manager, on the main thread, after every field initializer has run. Seek
     * forward and back both move by 1500 ms. Passing true with the audio attributes lets the
     * player manage audio focus, and handling audio becoming noisy pauses playback when the output
     * route goes away, such as unplugged headphones. The listener added here is removed in
     * onDestroy before release.
     */
    private val exoPlayer: ExoPlayer by lazy {
        ExoPlayer.Builder(this)
            .setTrackSelector(trackSelector)
            .setSeekForwardIncrementMs(1500L)
            .setSeekBackIncrementMs(1500L)
            .build().apply {
                setAudioAttributes(audioAttributes, true)
                setHandleAudioBecomingNoisy(true)
                addListener(playerListener)
            }
    }
    /**
     * The lazy exoPlayer initializer reads this listener. That works because the initializer only
     * runs after this field has been assigned; reading exoPlayer from an earlier field initializer
     * would find it null.
     */
    private val playerListener = PlayerEventListener()

    /** Media metadata to be used in [MediaSessionCompat]. */
    internal var mediaMetadata = Bundle()

    /**
     * Connects the session to exoPlayer. Set in onCreate, where the preparer, metadata provider,
     * custom action and queue navigator are attached.
     */
    internal lateinit var mediaSessionConnector: MediaSessionConnector
    internal lateinit var playbackPreparer : LaMuicaPlaybackPreparer
    private lateinit var packageValidator: PackageValidator
    /**
     * Replaced by fetchLaMusicaCatalog. Until that succeeds it is empty, and onLoadChildren then
     * returns an empty list for every non-recent parent.
     */
    private var catalog: List<Catalog> = ArrayList()
    /**
     * Id of the station or playlist currently loading. The metadata provider and the queue
     * navigator copy it into METADATA_KEY_COMPILATION.
     */
    private var mediaRootId = ""

    /**
     * Assigned first thing in onCreate; the skip counters, ad counters and recent media all read
     * and write it.
     */
    internal lateinit var storage: PersistentStorage
    private val catalogApiRepository = CatalogApiRepository()
    /**
     * MediaSessionConnector calls this to build the session metadata. Every value except the
     * duration comes from the mediaMetadata bundle, so whichever code last replaced that bundle
     * decides what clients show. A missing media URI becomes an empty string. The duration is read
     * live from the player, which reports C.TIME_UNSET while it is unknown.
     */
    private val mediaMetadataProvider = object : MediaSessionConnector.MediaMetadataProvider {
        override fun getMetadata(player: Player): MediaMetadataCompat {
            return MediaMetadataCompat.Builder()
                .putString(
                    MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                    mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
                )
                .putString(
                    MediaMetadataCompat.METADATA_KEY_TITLE,
                    mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
                )
                .putString(
                    MediaMetadataCompat.METADATA_KEY_ARTIST,
                    mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
                )
                .putString(
                    MediaMetadataCompat.METADATA_KEY_ALBUM,
                    mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM)
                )
                .putString(
                    MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                    mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)
                )
                .putString(
                    MediaMetadataCompat.METADATA_KEY_MEDIA_URI,
                    if (mediaMetadata.containsKey(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)) mediaMetadata.getString(
                        MediaMetadataCompat.METADATA_KEY_MEDIA_URI
                    ) else ""
                )
                .putBitmap(
                    MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                    mediaMetadata.getParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)
                )
                .putBitmap(
                    MediaMetadataCompat.METADATA_KEY_ART,
                    mediaMetadata.getParcelable(MediaMetadataCompat.METADATA_KEY_ART)
                )
                .putLong(
                    MediaMetadataCompat.METADATA_KEY_DURATION,
                    player.duration
                ).putString(MediaMetadataCompat.METADATA_KEY_COMPILATION, mediaRootId)
                .build()
        }
    }

    private val playlistApiRepository = PlaylistApiRepository()
    private val searchRepository = SearchRepository()
    internal val authRepository = AuthRepository()
    /**
     * English title of the current playlist. Ad metadata uses it as the album name.
     */
    internal var currentPlaylist: String = ""
    /**
     * Index of the playing track in playlistTracks. -1 means no track has started yet.
     * playNextTrack increments it before reading, so -1 leads to index 0 and a restored index k
     * leads to track k + 1.
     */
    private var playlistIndexPosition: Int = -1

    /**
     * Set by getSinglePlaylist. getPlaylistsTracks and playOblenoAds read it, so a playlist must
     * have been loaded first; otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var currentPlaylistContent: PlaylistContent
    private var playlistTracks = ArrayList<Track>()

    /**
     * Queue of parsed VAST ads. playCompanionAd clears and refills it, playOblenoAds plays and
     * removes the head, and playNextTrack keeps playing queued ads before it moves on to a track.
     */
    private var availableAds = ArrayList<InlineAd>()

    /**
     * Firebase ID token from updateUser. When it is null or empty, getPlaylistsTracks reads the
     * last action from local storage instead of the account API.
     */
    internal var idToken: String? = null
    /**
     * Set by loadStation. The station-advance methods look this id up in stations to find where to
     * continue.
     */
    private var currentStationId = ""
    private var stations = ArrayList<StationContent>()
    private val stationApiRepository = StationApiRepository()
    /**
     * Position in stations of the station last loaded by playNextStation or resumeCurrentStation.
     * It stays within range because every step is taken modulo stations.size.
     */
    private var stationIndexPosition = 0

    /**
     * One OkHttp client is shared by the VAST fetch and by the impression pings.
     */
    private val client: OkHttpClient = OkHttpClient()

    /**
     * Recording cap of 3,600,000 ms, which is one hour. The countdown timer stops the recording
     * when this runs out.
     */
    private val maxRecordingTime: Long = 3600000
    private var countDownTimer: CountDownTimer? = null
    private var tempRecording = Recording()
    /**
     * Milliseconds left at the last countdown tick. saveRecording stores maxRecordingTime minus
     * this as the length. For example, stopping after ten minutes leaves about 3,000,000, which
     * gives 600,000.
     */
    private var recordingTime: Long = 0
    /**
     * Set by streamingMetadata to the current programme name. startRecording uses it as the
     * recording title and falls back to the station title when it is empty.
     */
    private var recordingName: String = ""
    private val podcastApiRepository = PodcastApiRepository()
    /**
     * Episodes per page. getCurrentPage and getNextEpisode use it to split a flat episode index
     * into a page and an offset.
     */
    private val pageSize = 10
    /**
     * Pagination timestamp from the last getEpisodes response. findEpisodeById sends it back on
     * the next page request, and it becomes empty when a response has none.
     */
    private var timestamp: String = ""
    /**
     * startRecording writes through these two streams on an IO coroutine, and stopRecording closes
     * the input side from another coroutine, which ends the read loop.
     */
    private var inputStream: InputStream? = null
    private var fileOutputStream: FileOutputStream? = null
    /**
     * Last fetched podcast. getSinglePodcast skips the network call when the requested id matches
     * this one.
     */
    private var podcastContent: PodcastContent? = null
    private var episodes = ArrayList<PodcastEpisodeV2>()
    /**
     * When a station stream title contains any of these substrings, onMediaMetadataChanged shows
     * the ad-break string in its place.
     */
    private val adPatterns =
        arrayListOf("~ CM ~", "~ COM ~", "~ CM2 ~")
    /**
     * A station stream title containing any of these substrings is shown as an empty string.
     */
    private val unknownPattern =
        arrayListOf("~ TMP ~", "~ SW2 ~", "~ SW6 ~", "~ JN2 ~", "~ PR2 ~", "~ LI2 ~", "~ PG3 ~", "~ AM2 ~")
    /**
     * onMediaMetadataChanged strips this prefix from the first "~" part of a stream title before
     * building the display title.
     */
    private val invalidEncodedTitle = "StreamTitle='"
    /**
     * [OblenoAdStreamManager] used to play or stop ads
     */
    private var streamManager: OblenoAdStreamManager? = null
    /**
     * Created again by each playStreamUrl call around exoPlayer and playbackPreparer, and released
     * by cleanupAdwizz.
     */
    private var externalAdPlayer: ExternalAdPlayer? = null

    /**
     * Listener registered on the [OblenoAdStreamManager]
     */
    private val adStreamManagerListener = object : AdStreamManager.Listener {
    }



    /**
     * Loads the catalog on a main-thread coroutine. On success it replaces catalog and calls
     * notifyChildrenChanged("/"), so connected clients reload the root. A null response keeps the
     * previous catalog.
     */
    private fun fetchLaMusicaCatalog() {
        CoroutineScope(Dispatchers.Main).launch {
            val response: CatalogApiResponse? = catalogApiRepository.fetchLaMusicaCatalog()

            if (response != null) {
                catalog = response.items
                notifyChildrenChanged("/")
            }
        }
    }

    /**
     * The order here matters. Storage and the wake lock come first, and the media session must
     * exist before its token is published and before the notification manager and the connector
     * use it. The service goes to the foreground as soon as the first notification is built, and
     * the catalog is fetched last.
     */
    override fun onCreate() {
        super.onCreate()

        firebaseAuth = FirebaseAuth.getInstance()
        storage = PersistentStorage.getInstance(applicationContext)
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running with the screen off, so streaming continues.
        // It is held only while playback is requested and released when it pauses, ends or goes
        // idle.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MediaLock")
        // Without reference counting, a single release undoes any number of acquires. The player
        // listener relies on this by guarding each call with isHeld.
        wakeLock.setReferenceCounted(false)
        val pm = packageManager
        // If the package manager has no launch intent, the session activity is left null.
        val sessionActivityPendingIntent = pm?.getLaunchIntentForPackage(packageName)
            ?.let { sessionIntent ->
                PendingIntent.getActivity(
                    this,
                    0,
                    sessionIntent,
                    pendingIntentsCompatFlags()
                )
            }

        mediaSession =
            MediaSessionCompat(this, SERVICE_NAME).apply {
                setSessionActivity(sessionActivityPendingIntent)
                isActive = true
                setFlags(
                  MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS or
                      MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                )
            }
        // Publishing the token lets MediaBrowser clients connect to this session.
        sessionToken = mediaSession.sessionToken

        notificationManager = LaMusicaNotificationManager(
            applicationContext,
            exoPlayer,
            mediaSession.sessionToken,
            this
        )
        // Uses NOTIFICATION_ID; the player listener later calls startForeground with the same
        // number, which replaces this notification instead of adding a second one.
        startForeground(
            NOTIFICATION_ID,
            notificationManager.buildNotification()
        )

        mediaSessionConnector = MediaSessionConnector(mediaSession)
        // The no-argument Handler binds to the calling thread's looper, here the main thread.
        // Bandwidth events and the preparer's handler both use it.
        val handler = Handler()
        Util.getUserAgent(this.baseContext, this.resources.getString(R.string.app_name))
        val defaultBandwidthMeter =
            DefaultBandwidthMeter.Builder(this@LaMusicaService).build()
        Log.d(TAG, "DefaultBandwidthMeter initial bitrateEstimate ${defaultBandwidthMeter.bitrateEstimate}")
        // The listener only logs each bandwidth sample; the estimate does not feed any decision
        // here.
        defaultBandwidthMeter.addEventListener(handler) { elapsedMs, bytesTransferred, bitrateEstimate ->
            Log.d(TAG, "DefaultBandwidthMeter elapsedMs $elapsedMs")
            Log.d(TAG, "DefaultBandwidthMeter bytesTransferred $bytesTransferred")
            Log.d(TAG, "DefaultBandwidthMeter bitrateEstimate $bitrateEstimate")
        }
        // The preparer uses this one HTTP factory for every media source it builds: progressive,
        // HLS and DASH.
        val dataSourceFactory = DefaultHttpDataSource.Factory()

        playbackPreparer = LaMuicaPlaybackPreparer(dataSourceFactory, handler)
        mediaSessionConnector.setPlayer(exoPlayer)
        mediaSessionConnector.setPlaybackPreparer(playbackPreparer)
        mediaSessionConnector.setMediaMetadataProvider(mediaMetadataProvider)
        // While a station plays, its players send RECORD_RADIO_STATION to start recording its
        // stream and again to stop.
        mediaSessionConnector.setCustomActionProviders(object : MediaSessionConnector.CustomActionProvider {
            override fun onCustomAction(player: Player, action: String, extras: Bundle?) {
                // Toggles recording: a second press stops it. Starting reads the AAC URL of the
                // loaded station, and the non-null assertions require that a station with stream
                // settings has been loaded.
                if (isRecording) stopRecording() else startRecording(currentStationContent.streamSettings!!.streamUrlaac!!)
            }

            // Returning null hides the record button, so only media of type STATION offers it.
            override fun getCustomAction(player: Player) = if (MediaNavigationUtil.extras.getString(MediaNavigationUtil.MEDIA_TYPE) != STATION) null
                else PlaybackStateCompat.CustomAction.Builder(RECORD_RADIO_STATION, getString(R.string.record_radio_station), R.drawable.ic_record).build()
        })

        mediaSessionConnector.setQueueNavigator(object : TimelineQueueNavigator(mediaSession) {


            // Ignores windowIndex and describes the current item from mediaMetadata for every
            // window. As a side effect it writes the player duration and mediaRootId into that
            // shared bundle.
            override fun getMediaDescription(
                player: Player,
                windowIndex: Int
            ): MediaDescriptionCompat {
                mediaMetadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, player.duration)
                mediaMetadata.putString(MediaMetadataCompat.METADATA_KEY_COMPILATION, mediaRootId)
                return MediaDescriptionCompat.Builder()
                    .setMediaId(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
                    .setIconBitmap(
                        mediaMetadata.getParcelable(
                            MediaMetadataCompat.METADATA_KEY_ALBUM_ART
                        )
                    )
                    .setTitle(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                    .setSubtitle(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                    .setDescription(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                    .setExtras(mediaMetadata)
                    .build()
            }

            // The superclass call runs first, then skipToNext applies the per-type skip policy.
            override fun onSkipToNext(player: Player) {
                super.onSkipToNext(player)
                skipToNext(player)
            }

            override fun getSupportedQueueNavigatorActions(player: Player): Long {
                return 68206L

            }

        })
        // Shows the player notification built for the session token created above.
        notificationManager.showNotification()
        // The allow-list in R.xml.allowed_media_browser_callers decides in onGetRoot which callers
        // get the real browse tree and search.
        packageValidator = PackageValidator(this, R.xml.allowed_media_browser_callers)
        fetchLaMusicaCatalog()

    }

    /**
     * Each start command refreshes the Firebase token and initializes the Obleno SDK again before
     * handing off to the superclass, whose return value is passed through unchanged.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val currentUser = firebaseAuth.currentUser
        updateUser(currentUser)

        val context: Context = this
        val adConfig = OblenoSDKConfig("YOUR_OBLENO_CONFIG_ID", "YOUR_OBLENO_APP_ID")
        OblenoSDK.initialize(context, adConfig)

        return super.onStartCommand(intent, flags, startId)
    }


    /**
     * Requests a fresh token, because forceRefresh is true. On success it stores the token and
     * starts PodcastSessionManager with it. A null user makes no request, so idToken keeps its
     * previous value.
     */
    private fun updateUser(firebaseUser: FirebaseUser?) {
        firebaseUser?.getIdToken(true)?.
                addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Log.d("LaMusicaService", "Authentication successful.")

                        idToken = (task.result as GetTokenResult).token
                        val token = idToken
                        if(token != null) {
                            PodcastSessionManager.init(token)
                        }
                    } else {
                        Log.d("LaMusicaService", "Authentication failed. " + task.exception!!.message)
                    }
                }
    }

    /**
     * The results are not sent back through result here; search plays the first match instead.
     */
    override fun onSearch(query: String, extras: Bundle?, result: Result<List<MediaBrowserCompat.MediaItem>>) {
        super.onSearch(query, extras, result)

        Log.d("SearchQuery", "onSearch - query: $query")

        search(query)
    }


    /**
     * Sets STATE_CONNECTING first. A non-empty query prepares the first audio result, with
     * MEDIA_RESUMED set to false so it starts playing. An empty query replays the recent item
     * through onPrepare. If the search returns nothing, the state stays at STATE_CONNECTING.
     */
    private fun search(query: String) {
        Log.d("SearchQuery", "search - query: $query")

        val playbackState = PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_CONNECTING, 0, 0f)
                .build()

        mediaSession.setPlaybackState(playbackState)

        if (query.isNotEmpty()) {
            CoroutineScope(Dispatchers.Main).launch {
                val searchResponse = searchRepository.searchOnlyAudio(query)

                if (searchResponse != null && searchResponse.items.isNotEmpty()) {
                    val resultItem = searchResponse.items[0]
                    Log.d("SearchQuery", "resultItem.id: ${resultItem.id}")
                    Log.d("SearchQuery", "resultItem.type: ${resultItem.type}")

                    MediaNavigationUtil.extras.putString("com.raltalin.lamusica.MEDIA_ID", resultItem.id)
                    MediaNavigationUtil.extras.putString("com.raltalin.lamusica.MEDIA_TYPE", resultItem.type)
                    MediaNavigationUtil.extras.putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)

                    playbackPreparer.onPrepareFromMediaId(resultItem.id, true, MediaNavigationUtil.extras)
                }
            }
        } else {
            playbackPreparer.onPrepare(true)
        }
    }

    /**
     * Skip policy by media type. Stations cycle to the next station, podcast episodes go to the
     * next episode, and playlist skips are ignored while a companion ad plays and are limited by
     * TrackSkipUtil.
     */
    fun skipToNext(player: Player) {
        // Enforce a skipping policy
        when(MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_TYPE")) {
            "station" -> {
                playNextStation()
            }
            "podcast-episode" -> {
                getNextEpisode()
            }
            "playlist" -> {
                if (!AdsManager.getIsPlayingCompanionAds()) {

                    val playlistId = MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_ID")

                    // The skip check needs the playlist id from the shared extras; the non-null
                    // assertion throws if it is missing.
                    val canSkipTrack = TrackSkipUtil.canSkipTrack(storage, playlistId!!)

                    if (canSkipTrack) {
                        TrackSkipUtil.updateSkipCount(storage, playlistId)

                        // An index of -1 means no track has started, so there is no track id to
                        // report.
                        if (playlistIndexPosition >= 0) {

                            registerListenerAction(playlistId, playlistTracks[playlistIndexPosition].id, "skip_track")
                        }
                        AnalyticsManager.eventPropertiesExtras.putString("skippedAtSecond", player.contentPosition.toString())
                        // contentPosition is in ms, so the division gives whole seconds. For
                        // example, 14,999 ms gives 14 and sends the skip event, while 15,000 ms
                        // gives 15 and does not.
                        if (player.contentPosition / 1000 < 15) {
                            AnalyticsManager.sendEvent(MixPanelEvent.TrackAction, "skip")
                        }

                        // A mid-roll plays only when the ad settings include one and AdsManager
                        // agrees it is due; otherwise the next track plays.
                        if (
                                AdsManager.hasCompanionMidrollAd() &&
                                AdsManager.shouldRequestCompanionAd(applicationContext)
                        ) {

                            playCompanionAd(false, false)
                        } else {

                            playNextTrack(false, false)
                        }
                    } else {
                        // Report the skip limit on the session only when not in car UI mode
                        if (!isCarUiMode()) {
                            val playbackState = PlaybackStateCompat.Builder()
                                    .setState(
                                            mediaSession.controller.playbackState.state,
                                            // Extrapolate the current position while playing
                                            if (mediaSession.controller.playbackState.state == PlaybackStateCompat.STATE_PLAYING)
                                                (mediaSession.controller.playbackState.position +
                                                        (SystemClock.elapsedRealtime() - mediaSession.controller.playbackState.lastPositionUpdateTime) *
                                                        mediaSession.controller.playbackState.playbackSpeed).toLong()
                                            else
                                                mediaSession.controller.playbackState.position,
                                            1F
                                    )
                                    .setErrorMessage(PlaybackStateCompat.ERROR_CODE_SKIP_LIMIT_REACHED, resources.getString(R.string.skip_toast_playlist))
                                    .build()
                            mediaSession.setPlaybackState(playbackState)
                        }
                        // The toast appears whether or not the car UI branch updated the session
                        // state.
                        Toast.makeText(applicationContext, resources.getString(R.string.skip_toast_playlist), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }


    /**
     * Reports the end of the previous analytics session before anything else, then records the
     * playlist as the root and fetches its info. A null response does nothing. An empty item list
     * sets STATE_STOPPED with a connection error message.
     */
    private fun getSinglePlaylist(playlistID: String, mediaResumed: Boolean) {

        sendAnalyticsSessionReport()

        mediaRootId = playlistID

        CoroutineScope(Dispatchers.Main).launch {
            val playlistResponse = playlistApiRepository.getSinglePlaylistInfo(playlistID)
            if (playlistResponse != null) {
                val hasPlaylistInfo = !playlistResponse.items.isEmpty()
                if (hasPlaylistInfo) {
                    // The first item is cast to PlaylistContent; the cast throws if the API
                    // returns another type.
                    currentPlaylistContent = playlistResponse.items[0] as PlaylistContent
                    currentPlaylist =  currentPlaylistContent.title.en
                    // Keep the latest playlist as the current content
                    MediaNavigationUtil.setContentBase(currentPlaylistContent)
                    AnalyticsManager.setContentBase(currentPlaylistContent)

                    AnalyticsManager.startSession(MixPanelEvent.PlaylistSessionStart)

                    ShareUtil.setAudioContentSlug(currentPlaylistContent.slug)
                    AdsManager.setAdvertisementSettings(currentPlaylistContent.advertisementSettings, true)

                    // Tracks are fetched only after currentPlaylistContent is set, because
                    // getPlaylistsTracks reads its updatedAt date.
                    getPlaylistsTracks(playlistID, mediaResumed)
                } else {
                    // If the controller has no playback state yet, the stopped state uses position
                    // 0.
                    val playbackState = PlaybackStateCompat.Builder()
                            .setState(
                                    PlaybackStateCompat.STATE_STOPPED,
                                    if (mediaSession.controller.playbackState != null) {
                                        if (mediaSession.controller.playbackState.state == PlaybackStateCompat.STATE_PLAYING)
                                            (mediaSession.controller.playbackState.position +
                                                    (SystemClock.elapsedRealtime() - mediaSession.controller.playbackState.lastPositionUpdateTime) *
                                                    mediaSession.controller.playbackState.playbackSpeed).toLong()
                                        else
                                            mediaSession.controller.playbackState.position
                                    } else {
                                        0L
                                    },
                                    1F
                            )
                            .setErrorMessage(PlaybackStateCompat.ERROR_CODE_APP_ERROR, resources.getString(R.string.content_connection_error))
                            .build()
                    mediaSession.setPlaybackState(playbackState)
                }
            }
        }
    }


    /**
     * Loads the track list, resets the index to -1, restores a saved position when one is current,
     * clears leftover companion-ad state, and then starts with a preroll ad or the first track. A
     * null track response ends the coroutine without playing anything.
     */
    private fun getPlaylistsTracks(
        playlistId: String,
        mediaResumed: Boolean
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            val playlistTracks = this@LaMusicaService.playlistApiRepository.getTracksList(playlistId)
                ?: return@launch

            this@LaMusicaService.playlistIndexPosition = -1
            this@LaMusicaService.playlistTracks = playlistTracks.items

            // The playlist's last update date. A saved last action counts only when
            // DateFormat.isUpToDate accepts it against this date.
            val updatedAt =
                DateFormat.convertToDate(this@LaMusicaService.currentPlaylistContent.updatedAt)

            // Anonymous listeners use the last action stored on the device, and signed-in
            // listeners use the account's last action fetched with idToken.
            if (this@LaMusicaService.idToken.isNullOrEmpty()) {
                Log.d("ListenerProfile", "No authenticated user, get last action playlists")
                val playlistlastActionV2 = LastActionUtil.getLastAction(
                    this@LaMusicaService.storage,
                    playlistId
                )

                if (!playlistlastActionV2.trackId.isNullOrEmpty() &&
                    !playlistlastActionV2.date.isNullOrEmpty()
                ) {
                    if (DateFormat.isUpToDate(
                            updatedAt,
                            DateFormat.convertToDate(playlistlastActionV2.date)
                        )
                    ) {
                        // Sets the index to the saved track, so playNextTrack's increment
                        // continues with the track after it. For example, a saved track at index 4
                        // resumes at index 5.
                        this@LaMusicaService.playlistIndexPosition = getLastPlaylistIndexPosition(
                            playlistlastActionV2.trackId!!,
                            this@LaMusicaService.playlistTracks
                        )
                    }
                }
            } else {
                Log.d("ListenerProfile", "Authenticated user, get last action playlists")
                val playlistLastAction = this@LaMusicaService.authRepository.getLastAction(
                    this@LaMusicaService.idToken!!,
                    playlistId
                )
                if (playlistLastAction != null &&
                    !playlistLastAction.data.trackId.isNullOrEmpty() &&
                    !playlistLastAction.data.date.isNullOrEmpty()
                ) {
                    if (DateFormat.isUpToDate(
                            updatedAt,
                            DateFormat.convertToDate(playlistLastAction.data.date)
                        )
                    ) {
                        this@LaMusicaService.playlistIndexPosition = getLastPlaylistIndexPosition(
                            playlistLastAction.data.trackId!!,
                            this@LaMusicaService.playlistTracks
                        )
                    }
                }
            }
            // A companion-ad flag left over from an interrupted ad would block skipping and
            // auto-advance, so the ad status and tracking events are reset before the new playlist
            // starts.
            if (AdsManager.getIsPlayingCompanionAds()) {
                Log.d(
                    "AdsManager",
                    "Is playing companion ads, restoring ads status..."
                )
                AdsManager.setIsPlayingCompanionAds(false)
                AdsManager.setAudioTrackingEvents()
                AdsManager.setCompanionTrackingEvents()
                AdsManager.showCompanionWebView = false
            }

            // With a preroll configured, playCompanionAd runs with isPreroll set so the preroll
            // VAST URL is used. Either branch passes newSession as true.
            if (AdsManager.hasCompanionPrerollAd()) {
                playCompanionAd(true, mediaResumed, true)
            } else {
                playNextTrack(true, mediaResumed)
            }
        }
    }

    /**
     * Returns the index of the first track whose id matches. A missing id returns 0, which
     * playNextTrack's increment turns into index 1.
     */
    private fun getLastPlaylistIndexPosition(
        lastTrackId: String,
        tracksList: ArrayList<Track>
    ): Int {
        var index = 0
        tracksList.forEach {
            if (it.id == lastTrackId) {
                return index
            }
            index++
        }
        return 0
    }

    /**
     * Clears the ad queue. playCompanionAd calls this before each fetch, so ads left from an
     * earlier break are dropped.
     */
    private fun resetAvailableAds() {
        this.availableAds.clear()
    }

    /**
     * The parsed list replaces the queue itself; no copy is made.
     */
    fun setAvailableAds(ads: ArrayList<InlineAd>) {
        this.availableAds = ads
    }

    fun hasAvailableAds(): Boolean {
        return this.availableAds.size > 0
    }

    private fun getAvailableAd(): InlineAd? {
        return this.availableAds.firstOrNull()
    }

    /**
     * removeAt(0) throws on an empty list; playOblenoAds calls this only after getAvailableAd has
     * returned an ad.
     */
    private fun removeAvailableAd(): InlineAd {
        return this.availableAds.removeAt(0)
    }

    /**
     * Fetches a VAST document and queues the parsed ads. Every failure path falls back to
     * playNextTrack: an empty URL, a network error, a parse exception or an empty ad list. Preroll
     * and mid-roll differ only in which AdsManager URL is used.
     */
    private fun playCompanionAd(
        newSession: Boolean,
        mediaResumed: Boolean,
        isPreroll: Boolean = false
    ) {
        resetAvailableAds()

        val vastUrl = if (isPreroll) {
            AdsManager.prerollVastUrl
        } else {
            AdsManager.midrollVastUrl
        }

        // Without a URL the next track plays straight away on the calling thread.
        if (!vastUrl.isNullOrEmpty()) {
            val request: Request = Request.Builder()
                .url(vastUrl)
                .build()

            // OkHttp runs enqueue callbacks on a background thread, so the work they trigger is
            // moved to the main thread.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    serviceScope.launch { playNextTrack(newSession, mediaResumed) }
                }

                override fun onResponse(call: Call, response: Response) {
                    // use closes the response body after parsing, including when the parser
                    // throws.
                    response.use {
                        try {
                            // Called with the ads parsed from the VAST response
                            val oblenoVastParser = OblenoVastParser { ads: ArrayList<InlineAd> ->
                                serviceScope.launch {
                                    setAvailableAds(ads)
                                    if (hasAvailableAds()) {
                                        playOblenoAds(mediaResumed, newSession, isPreroll, true)
                                    } else {
                                        playNextTrack(newSession, mediaResumed)
                                    }
                                }
                            }
                            // A null body makes the non-null assertion throw, which the catch
                            // turns into playing the next track.
                            oblenoVastParser.decodeVastXML(response.body!!.string())
                        } catch (e: Exception) {
                            Log.d(
                                "AdsManager",
                                "OblenoVastParser Failure: ${e.message}"
                            )
                            serviceScope.launch { playNextTrack(newSession, mediaResumed) }
                        }
                    }
                }
            })
        } else {
            playNextTrack(newSession, mediaResumed)
        }

    }

    /**
     * Plays the ad at the head of the queue. It updates the shown-ads counter and the preroll
     * flag, builds ad metadata from the current playlist, fires the impression URLs, removes the
     * ad from the queue and prepares its audio. With no queued ad, or an ad without audio, it
     * plays the next track.
     */
    internal fun playOblenoAds(
        mediaResumed: Boolean,
        newSession: Boolean,
        isPreroll: Boolean,
        increaseCounter: Boolean
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            getAvailableAd()?.let {
                if (increaseCounter) {
                    // Counter of companion ads played, read back from storage on the next call.
                    val numberOfAdsPlayed = storage.getIntPreference("companion_ads_showed_count", 0)
                    storage.setIntPreference("companion_ads_showed_count", numberOfAdsPlayed + 1)
                }
                if (isPreroll) {
                    // Stores a flag showing that a preroll companion ad has been played.
                    storage.setBooleanPreference("companion_preroll_ad_showed", true)
                }
                val impressionElements =
                    it.impressionEvent
                val mediaUrl: String = it.linearAd?.content ?: ""
                // Companion content is passed to AdsManager.fitContentToWebView, with a flag that
                // is true when the companion type is StaticResource. Missing or empty content
                // becomes an empty string.
                val mediaThumbnail: String = it.companionAd?.content?.let { data ->
                    if (data.isNotEmpty()) {
                        val isStatic = it.companionAd?.type == "StaticResource"
                        AdsManager.fitContentToWebView(data, isStatic)
                    } else {
                        ""
                    }
                } ?: ""
                val audioTrackingEvents = arrayListOf<TrackEvent>()
                val trackingEvents = arrayListOf<TrackEvent>()
                // Only tracking events with non-empty content are kept, each wrapped as a
                // TrackEvent with false as its first argument.
                it.linearAd?.trackingEvent?.let { adEvents ->
                    val audioEvents = adEvents.filter { data ->
                        data.content.isNotEmpty()
                    }
                    audioEvents.forEach { audioEvent ->
                        audioTrackingEvents.add(TrackEvent(false, audioEvent))
                    }
                }
                it.companionAd?.trackingEvent?.let { companionTrackingEvents ->
                    val filteredEvents = companionTrackingEvents.filter { data ->
                        data.content.isNotEmpty()
                    }
                    filteredEvents.forEach { filteredEvent ->
                        trackingEvents.add(TrackEvent(false, filteredEvent))
                    }
                }
                // A new bundle is made, so keys from the previous track, such as album art, do not
                // carry over into the ad's metadata.
                mediaMetadata = Bundle()
                mediaMetadata.apply {
                    putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
                    putString(
                        MediaMetadataCompat.METADATA_KEY_TITLE,
                        currentPlaylistContent.title.en
                    )
                    putString(
                        MediaMetadataCompat.METADATA_KEY_ARTIST,
                        currentPlaylistContent.description.en
                    )
                    putString(MediaMetadataCompat.METADATA_KEY_ALBUM, currentPlaylist)
                    putString(
                        MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                        currentPlaylistContent.images.thumbnail.portrait
                    )
                    // For ads, METADATA_KEY_MEDIA_URI holds the fitted companion content, not the
                    // audio URL.
                    putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, mediaThumbnail)
                    putLong(MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT, 1L)
                }
                val url = currentPlaylistContent.images.thumbnail.portrait
                val target = ArtworkTarget(this@LaMusicaService)
                // Tries the https image first, and on error loads the same path over http.
                Glide.with(applicationContext)
                    .asBitmap()
                    .load(url)
                    .error(Glide.with(applicationContext)
                        .asBitmap()
                        .load(url.replace("https://", "http://")))
                    .placeholder(R.drawable.card_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(target)
                // The session metadata temporarily carries only the advertisement flag, until the
                // ad is prepared with the full bundle.
                val metadataBuilder = MediaMetadataCompat.Builder()
                metadataBuilder.putLong(
                    MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT,
                    1L
                )
                mediaSession.setMetadata(metadataBuilder.build())
                // Each non-empty impression URL is sent at once through oblenoRequest.
                impressionElements?.forEach { element ->
                    if (element.content.isNotEmpty()) {
                        oblenoRequest(element.content)
                    }
                }
                // The ad leaves the queue before it plays, so the next playOblenoAds call takes
                // the ad after it.
                removeAvailableAd()
                if (mediaUrl.isNotEmpty()) {
                    AdsManager.setIsPlayingCompanionAds(true)
                    AdsManager.setAudioTrackingEvents(audioTrackingEvents)
                    AdsManager.setCompanionTrackingEvents(trackingEvents)
                    AdsManager.showCompanionWebView = mediaThumbnail.isNotEmpty()
                    // True unless mediaResumed and newSession are both true. It is passed as the
                    // playWhenReady argument, so with both flags true the ad is prepared without
                    // starting.
                    val dontAllowManualSkip = !(mediaResumed && newSession)
                    playbackPreparer.onPrepareFromUri(
                        Uri.parse(mediaUrl),
                        dontAllowManualSkip,
                        mediaMetadata
                    )
                } else {
                    playNextTrack(newSession, mediaResumed)
                }
            } ?: run {
                playNextTrack(newSession, mediaResumed)
            }
        }
    }

    /**
     * Sends a GET request for an impression URL without waiting for it; OblenoCallback receives
     * the result.
     */
    private fun oblenoRequest(adImpression: String) {
        val request = Request.Builder().url(adImpression)
            .build()
        val adCall = client.newCall(request)
        adCall.enqueue(OblenoCallback(adImpression))
    }

    /**
     * Queued ads come first. Otherwise it counts a played song for ad pacing, advances the index
     * and loads the track's artwork, and NextTrackTarget continues from there. An empty track list
     * does nothing.
     */
    internal fun playNextTrack(newSession: Boolean, mediaResumed: Boolean) {
        if (hasAvailableAds()) {
            playOblenoAds(newSession, mediaResumed, isPreroll = false, increaseCounter = false)
        } else {
            if (playlistTracks.size > 0) {
                var playedSongsFromLastAd =
                    storage.getIntPreference("companion_ads_played_songs_count", 0)
                storage.setIntPreference("companion_ads_played_songs_count", ++playedSongsFromLastAd)
                // Examples with five tracks: from -1 the index becomes 0; from 4 it becomes 5,
                // which passes the greater-than check, so reading index 5 throws and the catch
                // wraps the index to 0.
                playlistIndexPosition += 1
                if (playlistIndexPosition > playlistTracks.size) {
                    playlistIndexPosition = 0
                }

                val newTrack = try {
                    playlistTracks[playlistIndexPosition]
                } catch (e: IndexOutOfBoundsException) {
                    playlistIndexPosition = 0
                    playlistTracks[playlistIndexPosition]
                }

                // Stored for analytics as "artist | title".
                val track = "${newTrack.artistName} | ${newTrack.title}"
                AnalyticsManager.trackList.add(track)

                val url = newTrack.image
                val target = NextTrackTarget(newTrack, this, mediaResumed, newSession)
                Glide.with(this)
                    .asBitmap()
                    .load(url)
                    .error(Glide.with(this)
                        .asBitmap()
                        .load(url.replace("https://", "http://")))
                    .placeholder(R.drawable.card_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(target)
            }
        }
    }

    /**
     * Method to register a listener action.
     * It needs to know:
     * - the resource
     * - the song
     * - a value to identify the action
     */
    private fun registerListenerAction(
        resourceId: String,
        trackId: String,
        feedbackValue: String
    ) {
        // Runs registerListenerRequest on a main-thread coroutine without waiting for its result.
        CoroutineScope(Dispatchers.Main).launch {
            registerListenerRequest(trackId, feedbackValue, resourceId, this@LaMusicaService)
        }
    }

    // Builds the stream URL with an HS256-signed JWT token appended as a query parameter.
    internal fun getPlaylistStreamUrl(trackId: String): String {
        // The stream host comes from the lamusica.stream_host system property, or from the
        // built-in default when that property is unset.
        val streamHost = System.getProperty("lamusica.stream_host", "https://stream.example/")!!
        val trackUrl = if (retryWithHttp) {
            "${streamHost.replace("https://", "http://")}content/$trackId.m4a"
        } else {
            "${streamHost}content/$trackId.m4a"
        }
        // The token payload has the current time in epoch seconds and the path of the resource.
        // For track "abc" the resource is "/content/abc.m4a".
        val stamp = System.currentTimeMillis() / 1000
        val resource = "/content/$trackId.m4a"
        val payload = "{\"stamp\":$stamp,\"resource\":\"$resource\"}"
        // The token is built as a JWT: the header and payload are each base64url-encoded without
        // padding and joined with a dot.
        val headerBase64Url = Base64.getUrlEncoder().withoutPadding()
            .encodeToString("{\"typ\":\"JWT\",\"alg\":\"HS256\"}".toByteArray())
        val payloadBase64Url = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(payload.toByteArray())
        val unsignedToken = "$headerBase64Url.$payloadBase64Url"
        // The HMAC-SHA256 signature covers the joined header and payload, is base64url-encoded
        // without padding, and is appended after a second dot.
        val signingKey = SecretKeySpec("HMAC_SECRET_PLACEHOLDER".toByteArray(), "HmacSHA256")
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(signingKey)
        val signatureBase64Url = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(mac.doFinal(unsignedToken.toByteArray()))
        val token = "$unsignedToken.$signatureBase64Url"
        return "$trackUrl?jwt=on&token=$token"
    }

    /**
     * Fetches the station and loads the first item of the response. A null response or an empty
     * item list shows the connection error toast.
     */
    internal fun getSingleStation(contentId: String, mediaResumed: Boolean) {
        mediaRootId = contentId
        CoroutineScope(Dispatchers.Main).launch {
            val items = stationApiRepository.getSingleStation(contentId, 7)
            if (items != null) {
                val stationContent = items.items?.firstOrNull()
                stationContent?.let {
                    loadStation(it, mediaResumed)
                } ?: Toast.makeText(
                    applicationContext,
                    applicationContext.resources.getString(R.string.content_connection_error),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                Toast.makeText(
                    applicationContext,
                    applicationContext.resources.getString(R.string.content_connection_error),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /********************
     ** PLAY [NEXT] STATION **
     ********************/
    private fun playNextStation() {
        // Moves to the next station in stations, wrapping at the end. If the list is empty it is
        // fetched first, and the current station is located by id before stepping on. A failed
        // fetch does nothing.
        if (stations.isEmpty()) {
            CoroutineScope(Dispatchers.Main).launch {
                val stationApiResponse = stationApiRepository.getAllRadioStations(7)

                stationApiResponse?.let { response ->
                    stations = response.items

                    // If currentStationId is not in the list, the index keeps its old value, which
                    // is 0 on first use.
                    for (index in stations.indices) {
                        if (currentStationId == stations[index].id) {
                            stationIndexPosition = index
                        }
                    }

                    AnalyticsManager.eventPropertiesExtras.putString("fromStationTitle", stations[stationIndexPosition].title.en)
                    // Wraps at the end of the list. For example, with five stations index 4
                    // becomes (4 + 1) % 5 = 0.
                    stationIndexPosition = (stationIndexPosition + 1) % stations.size
                    AnalyticsManager.eventPropertiesExtras.putString("toStationTitle", stations[stationIndexPosition].title.en)

                    loadStation(stations[stationIndexPosition], false)
                }
            }
        } else {
            AnalyticsManager.eventPropertiesExtras.putString("fromStationTitle", stations[stationIndexPosition].title.en)
            stationIndexPosition = (stationIndexPosition + 1) % stations.size
            AnalyticsManager.eventPropertiesExtras.putString("toStationTitle", stations[stationIndexPosition].title.en)

            loadStation(stations[stationIndexPosition], false)
        }
    }

    /***********************
     ** RESUME TO PLAY [CURRENT] STATION **
     ***********************/
    private fun resumeCurrentStation() {
        // Same as playNextStation except that the index stays where it is, so the current station
        // is loaded again. onPlayerError uses it to retry a station.
        if (stations.isEmpty()) {
            CoroutineScope(Dispatchers.Main).launch {
                val stationApiResponse = stationApiRepository.getAllRadioStations(7)

                stationApiResponse?.let { response ->
                    stations = response.items

                    for (index in stations.indices) {
                        if (currentStationId == stations[index].id) {
                            stationIndexPosition = index
                        }
                    }

                    AnalyticsManager.eventPropertiesExtras.putString("fromStationTitle", stations[stationIndexPosition].title.en)
                    stationIndexPosition = (stationIndexPosition) % stations.size
                    AnalyticsManager.eventPropertiesExtras.putString("toStationTitle", stations[stationIndexPosition].title.en)

                    loadStation(stations[stationIndexPosition], false)
                }
            }
        } else {
            AnalyticsManager.eventPropertiesExtras.putString("fromStationTitle", stations[stationIndexPosition].title.en)
            stationIndexPosition = (stationIndexPosition) % stations.size
            AnalyticsManager.eventPropertiesExtras.putString("toStationTitle", stations[stationIndexPosition].title.en)

            loadStation(stations[stationIndexPosition], false)
        }
    }

    /*********************
     ** LOAD STATION CONTENT **
     *********************/
    private fun loadStation(stationContent: StationContent, mediaResumed: Boolean) {
        // Marks the next playback as a new session and closes the previous analytics session
        // before the new station replaces currentStationId.
        MediaNavigationUtil.extras.putBoolean("com.raltalin.lamusica.MEDIA_NEW_SESSION", true)
        sendAnalyticsSessionReport()

        currentStationId = stationContent.id

        val programming = stationContent.programming
        val timeZone = TimeZone.getTimeZone(programming.timezone)
        val timeZoneFormat = timeZone.getDisplayName(false, TimeZone.SHORT)
        val calendar = Calendar.getInstance(timeZone)
        // The hour and weekday are taken in the station's own timezone, not the device's, so the
        // schedule matches the station's local time.
        val localHour = calendar.get(Calendar.HOUR_OF_DAY)
        val weekDay = calendar.get(Calendar.DAY_OF_WEEK)
        val schedule = getCurrentSchedule(weekDay, localHour, programming.times)
        val radioTitle = schedule.radio_name
        // Example: a schedule from 6 to 10 in a zone shown as "EST" gives "06:00am - 10:00am EST",
        // and a start of 13 formats as "01:00pm".
        val scheduleTime = hourFormat(schedule.from, schedule.from % 12) + " - " + hourFormat(schedule.to, schedule.to % 12) + " " + timeZoneFormat

        AnalyticsManager.eventPropertiesExtras.putString("callSign", stationContent.callSign)

        try {
            // Both logo variants come from the same logo2x image; LoadStationTarget receives the
            // second as a URL and the first after it has loaded as a bitmap.
            val logoDark = stationContent.images.transparent.logo2x
            val logoWhite = stationContent.images.transparent.logo2x
            val context = this as Context

            Glide.with(context)
                .asBitmap()
                .load(logoDark)
                .error(
                    Glide.with(context)
                        .asBitmap()
                        .load(logoDark.replace("https://", "http://"))
                )
                .placeholder(R.drawable.card_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(LoadStationTarget(this, stationContent, radioTitle, scheduleTime, logoWhite, mediaResumed))
        } catch (e: Exception) {
            Log.e("Glide logo2x loadStation", e.message.toString())
        }
    }

    /********************
     ** IS STREAM SETTINGS VALID **
     ********************/
    fun StreamSettings.isValid(): Boolean {
        // Every one of the five stream fields must be non-null for the settings to count as valid.
        return isActive != null &&
                streamUrlaac != null &&
                streamUrlhls != null &&
                zoneId != null &&
                companionServer != null
    }

    /***************************************
     ** STREAMING MEDIA NOTIFICATION METADATA **
     ***************************************/
    private fun streamingMetadata(iTunesPlayingMetadata: String?, m3u8Metadata: String?) {
        // Does nothing until a station has been loaded. It recomputes the current programme,
        // stores its name for recordings, builds station metadata with the given stream title, and
        // then loads the portrait into StreamingMetadataTarget together with the logo bitmap.
        if (this::currentStationContent.isInitialized) {
            val stationContent = currentStationContent
            val programming = stationContent.programming
            val timeZone = TimeZone.getTimeZone(programming.timezone)
            val timeZoneFormat = timeZone.getDisplayName(false, TimeZone.SHORT)
            val calendar = Calendar.getInstance(timeZone)
            val localHour = calendar.get(Calendar.HOUR_OF_DAY)
            val weekDay = calendar.get(Calendar.DAY_OF_WEEK)
            val schedule = getCurrentSchedule(weekDay, localHour, programming.times)
            val radioTitle = schedule.radio_name
            val scheduleTime = hourFormat(schedule.from, schedule.from % 12) + " - " + hourFormat(schedule.to, schedule.to % 12) + " " + timeZoneFormat

            recordingName = radioTitle

            try {
                val logoDark = stationContent.images.transparent.logo2x
                val portraitImage = stationContent.images.thumbnail.portrait

                Glide.with(this as Context)
                    .asBitmap()
                    .load(logoDark)
                    .error(
                        Glide.with(this as Context)
                            .asBitmap()
                            .load(logoDark.replace("https://", "http://"))
                    )
                    .placeholder(R.drawable.card_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // A new bundle drops every key of the previous item, including album
                            // art, before the station keys are written.
                            mediaMetadata = Bundle()

                            mediaMetadata?.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, stationContent.id)
                            mediaMetadata?.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, stationContent.title.en)
                            mediaMetadata?.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, scheduleTime)
                            mediaMetadata?.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, portraitImage)

                            // A stream title is shown unless it contains "ad|main"; in that case,
                            // or when there is no title, the programme name is shown.
                            if (!iTunesPlayingMetadata.isNullOrEmpty() && !iTunesPlayingMetadata.contains("ad|main")) {
                                mediaMetadata?.putString(MediaMetadataCompat.METADATA_KEY_TITLE, iTunesPlayingMetadata)
                            } else {
                                mediaMetadata?.putString(MediaMetadataCompat.METADATA_KEY_TITLE, radioTitle)
                            }

                            // The media URI comes from m3u8Metadata when it is given together with
                            // an "ad|main" title. Otherwise an "ad|main" title is split on "-",
                            // and each piece containing the https scheme is written in turn, so
                            // the last such piece wins. The callers in this class pass null for
                            // m3u8Metadata.
                            if (!m3u8Metadata.isNullOrEmpty() && !iTunesPlayingMetadata.isNullOrEmpty() && iTunesPlayingMetadata.contains("ad|main")) {
                                mediaMetadata?.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, m3u8Metadata)
                            } else {
                                if (!iTunesPlayingMetadata.isNullOrEmpty() && iTunesPlayingMetadata.contains("ad|main")) {
                                    val metadata = iTunesPlayingMetadata.split("-")

                                    if (metadata.isNotEmpty()) {
                                        for (data in metadata) {
                                            if (data.contains("https://")) {
                                                mediaMetadata?.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, data)
                                            }
                                        }
                                    }
                                }
                            }

                            Glide.with(this@LaMusicaService)
                                .asBitmap()
                                .load(portraitImage)
                                .error(
                                    Glide.with(this@LaMusicaService)
                                        .asBitmap()
                                        .load(portraitImage.replace("https://", "http://"))
                                )
                                .placeholder(R.drawable.card_placeholder)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .into(StreamingMetadataTarget(this@LaMusicaService, resource))
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                            // EMPTY VIEW IMPLEMENTATION
                        }
                    })
            } catch (e: Exception) {
                Log.e("Glide logo2x streamingMetadata", e.message.toString())
            }
        }
    }

    /******************************
     ** GET CURRENT PROGRAMMING DAY & TIME **
     ******************************/
    private fun getCurrentSchedule(day: Int, time: Int, times: Times): Schedule {
        // Maps the Calendar weekday to that day's schedule list; any value other than MONDAY to
        // SATURDAY uses sunday.
        when (day) {
            Calendar.MONDAY -> {
                return getSchedule(times.monday, time)
            }
            Calendar.TUESDAY -> {
                return getSchedule(times.tuesday, time)
            }
            Calendar.WEDNESDAY -> {
                return getSchedule(times.wednesday, time)
            }
            Calendar.THURSDAY -> {
                return getSchedule(times.thursday, time)
            }
            Calendar.FRIDAY -> {
                return getSchedule(times.friday, time)
            }
            Calendar.SATURDAY -> {
                return getSchedule(times.saturday, time)
            }
            else -> {
                return getSchedule(times.sunday, time)
            }
        }
    }

    /*************************
     ** GET PROGRAMMING SCHEDULES **
     *************************/
    private fun getSchedule(dailySchedule: ArrayList<Schedule>, time: Int): Schedule {
        // Ranges are half-open. For example, from 6 to 10 matches hours 6 to 9 but not 10. The
        // first matching entry wins, and no match returns a default Schedule.
        for (index in dailySchedule.indices) {
            val from = dailySchedule[index].from
            val to = dailySchedule[index].to

            if (from <= time && time < to) {
                return dailySchedule[index]
            }
        }

        return Schedule()
    }

    /********************
     ** 24 hours time to 12 hours time **
     ********************/
    private fun hourFormat(hour: Int, formatHour: Int): String {
        // Examples: (13, 1) gives "01:00pm", (9, 9) gives "09:00am", (0, 0) gives "00:00am" and
        // (12, 0) gives "00:00pm".
        var format = ""

        when (formatHour) {
            // formatHour is already reduced modulo 12, so 0 covers both midnight and noon. Noon
            // (raw hour 12) displays as "00:00pm", any other as "00:00am".
            0, 24 -> {
                format = "00:00${if (hour == 12) "pm" else "am"}"
            }
            else -> {
                format = when {
                    formatHour < 10 -> "0$formatHour"
                    else -> formatHour.toString()
                }

                format += ":00" + if (hour > 11) "pm" else "am"
            }
        }

        return format
    }

    /***************************
     ** PREROLL CAMPAIGN SESSION VERIFICATION **
     ***************************/
    private fun verifySessionPreroll(): Boolean {
        // A session preroll applies when AdsManager asks for a video preroll and no companion
        // preroll is configured.
        return (AdsManager.shouldRequestVideoPrerollAd(applicationContext) && !AdsManager.hasCompanionPrerollAd())
    }

    /************************
     ** BETWEEN PAUSED & PLAYING STATE **
     ************************/
    internal fun fetchStreamUrl(awStreamUrl: String, extras: Bundle, mediaResumed: Boolean) {
        // A resumed item gets playWhenReady false and waits for the user; any other item starts at
        // once.
        CoroutineScope(Dispatchers.Main).launch {
            val playWhenReady = getPlayWhenReady(mediaResumed, true)
            // Adds the preroll flag to the stream request when a session preroll applies
            val streamUrl = when (verifySessionPreroll()) {
                true -> "$awStreamUrl?sw_bp=1"
                else -> awStreamUrl
            }

            playStreamUrl(streamUrl, playWhenReady, extras)
        }
    }

    /**
     * The countdown timer is created on the calling thread before the IO coroutine starts, so its
     * ticks and onFinish run on that thread's looper. The stream is then copied byte by byte into
     * an .aac file in the app's files directory until the read ends.
     */
    private fun startRecording(streamUrl: String) {
        Log.d("RadioRecord", "startRecording - streamUrl: $streamUrl")
        startCountDownTimer()
        CoroutineScope(Dispatchers.IO).launch {
            isRecording = true

            // Temp Recording
            tempRecording = Recording()

            // Open the audio stream
            val time = System.currentTimeMillis() / 1000
            // The file name is the station slug followed by the current epoch seconds, or the
            // seconds alone when no station is loaded.
            var fileName = time.toString()
            if (::currentStationContent.isInitialized) {
                fileName = currentStationContent.slug + time
            }
            val localFile = File(applicationContext.filesDir, "${fileName}.aac")
            // If the URL or the file cannot be opened, the flag is reset and the timer cancelled,
            // so no recording is saved.
            try {
                val url = URL(streamUrl)
                inputStream = url.openStream()
                fileOutputStream = FileOutputStream(localFile)
            } catch (e: IOException) {
                e.printStackTrace()
                isRecording = false
                cancelCountDownTimer()
                return@launch
            }
            Log.d("RadioRecord", "FileOutputStream: $localFile")

            val content = currentStationContent

            // A placeholder record. The date slot holds the date pattern, the size is "0 KB" and
            // the length is empty; saveRecording builds the final record with the real date, size
            // and length.
            tempRecording = Recording(
                time.toString(),
                true,
                "MM-dd-yyyy HH:mm:ss",
                "0 KB",
                "${fileName}.aac",
                recordingName.ifEmpty { content.title.en },
                "",
                content.id,
                content.callSign,
                content.title.en,
                content.images.thumbnail.portrait
            )

            try {
                var byteData: Int

                // Write the audio stream to the local file
                while (inputStream?.read().also { byteData = it!! } != -1) {
                    fileOutputStream!!.write(byteData)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Does nothing when no recording is running. state is only used in the log line.
     */
    private fun stopRecordingByStateChange(state: String) {
        if (isRecording) {
            stopRecording()
            Log.d("RadioRecord", "Stop recording by $state")
        }
    }

    /**
     * On an IO coroutine it clears the flag, closes the input stream, saves the recording and
     * cancels the timer.
     */
    private fun stopRecording() {
        CoroutineScope(Dispatchers.IO).launch {
            isRecording = false

            // Close the audio stream
            inputStream?.close()
            Log.d("RadioRecord", "stopRecording")

            // Save the recording
            saveRecording()
            cancelCountDownTimer()
        }
    }

    /**
     * The recording is added only if its id and file name are non-empty and the file exists. The
     * downloaded-files list is saved back even when nothing was added.
     */
    private fun saveRecording() {
        Log.d("RadioRecord", "Save Recording")
        val userProperties = UserPropertiesUtil
        val downloadedFiles = userProperties.getDownloadedFiles(applicationContext)

        if (tempRecording != null) {
            if (tempRecording!!.id.isNotEmpty() && tempRecording!!.fileName.isNotEmpty()) {
                val file = File(applicationContext.filesDir, tempRecording!!.fileName)
                if (file.exists()) {
                    Log.d("RadioRecord", "File path: ${file.path}")
                    Log.d("RadioRecord", "File size: ${getFileSize(file)}")
                    Log.d("RadioRecord", "File date: ${getDate()}")

                    val recording = Recording(
                        tempRecording!!.id,
                        true,
                        getDate(),
                        getFileSize(file)!!,
                        tempRecording!!.fileName,
                        tempRecording!!.title,
                        (maxRecordingTime - recordingTime).toString(),
                        tempRecording!!.stationId,
                        tempRecording!!.callSign,
                        tempRecording!!.stationTitle,
                        tempRecording!!.imageUrl
                    )
                    downloadedFiles.recordings.add(recording)
                }
            }
        }

        userProperties.saveDownloadedFiles(applicationContext, downloadedFiles)
    }


    private fun getDate(): String {
        val calendar = Calendar.getInstance()
        val date = calendar.time
        val dateFormat = SimpleDateFormat("MM-dd-yyyy HH:mm:ss")
        return dateFormat.format(date)
    }

    /**
     * Integer division. For example, 5,500,000 bytes give 5371 KB, which is 1024 or more and so
     * reports "5 MB"; 800,000 bytes give "781 KB".
     */
    private fun getFileSize(file: File?): String? {
        val fileSizeMB = file!!.length() / 1024 // KB
        if (fileSizeMB >= 1024) {
            return "${fileSizeMB /1024} MB"
        }
        return "$fileSizeMB KB"
    }



    /**
     * Resets the elapsed-time field and replaces any earlier timer reference with a new one-hour
     * timer that ticks every second.
     */
    private fun startCountDownTimer() {
        Log.d("RadioRecord", "startCountDownTimer")
        recordingTime = 0L
        // Ticks every second to track the remaining time; onFinish stops and saves the recording
        // once maxRecordingTime runs out.
        countDownTimer = object : CountDownTimer(maxRecordingTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                recordingTime = millisUntilFinished
            }

            override fun onFinish() {
                stopRecording()
            }
        }.start()
    }

    private fun cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
    }

    /**
     * If the requested podcast is the cached one, only its ad settings are applied again.
     * Otherwise it is fetched, and its content base, analytics session, share slug and ad settings
     * are set. A null response or an empty item list leaves the cache at its previous value or
     * null.
     */
    private fun getSinglePodcast(podcastId: String) {
        if (podcastContent != null && podcastContent?.id == podcastId) {
            AdsManager.setAdvertisementSettings(podcastContent!!.advertisementSettings)
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            val podcastsResponse = podcastApiRepository.getSinglePodcast(podcastId)
            if (podcastsResponse != null) {
                // Only the first item of the response is used, cast to PodcastContent; a response
                // without items leaves no podcast.
                podcastContent = podcastsResponse.items.firstOrNull() as PodcastContent?

                podcastContent?.let { podcastContent ->

                    MediaNavigationUtil.setContentBase(podcastContent)

                    AnalyticsManager.setContentBase(podcastContent)

                    // The analytics session receives a callback that gives the current page from
                    // the shared episode index.
                    AnalyticsManager.startPodcastSession(podcastId) {
                        getCurrentPage(MediaNavigationUtil.getIndexPosition())
                    }

                    ShareUtil.setAudioContentSlug(podcastContent.slug)

                    // AdsManager
                    AdsManager.setAdvertisementSettings(podcastContent.advertisementSettings)
                }
            }
        }
    }



    /**
     * Searches page after page for the episode id, sending back the stored pagination timestamp.
     * When it is found, the global index is stored and the episode loaded. If the last page passes
     * without a match, nothing plays. getSinglePodcast runs for each page, but after the first
     * fetch the cache answers it.
     */
    private fun findEpisodeById(podcastId: String, episodeId: String, page: Int, mediaResumed: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            val podcastsResponse = podcastApiRepository.getEpisodes(podcastId, page, timestamp)
            if (podcastsResponse != null) {
                when (podcastsResponse) {
                    is PodcastsResponse.Success -> {
                        timestamp = if (podcastsResponse.data.pagination.timestamp != null) {
                            podcastsResponse.data.pagination.timestamp!!
                        } else {
                            ""
                        }

                        val episodes = podcastsResponse.data.items

                        getSinglePodcast(podcastId = podcastId)

                        episodes.forEachIndexed { index, podcastEpisode ->
                            if (podcastEpisode.id == episodeId) {
                                Log.d("PodcastPlayer", "$episodeId was found!!")

                                // Converts the position on the page to a global index. For
                                // example, count 10, currentPage 3 and index 4 give 4 + 30 - 10 =
                                // 24.
                                val episodeIndex = index + (podcastsResponse.data.pagination.count * podcastsResponse.data.pagination.currentPage - podcastsResponse.data.pagination.count)
                                MediaNavigationUtil.setIndexPosition(episodeIndex)

                                loadEpisode(podcastEpisode, mediaResumed)
                                return@launch
                            }
                        }
                        // Recurses into the next page until totalPages is reached.
                        if (page + 1 <= podcastsResponse.data.pagination.totalPages) {
                            Log.d("PodcastPlayer", "Search in the next page: ${page + 1}")
                            findEpisodeById(podcastId, episodeId, page + 1, mediaResumed)
                        }
                    }
                    is PodcastsResponse.Error -> {
                        Toast.makeText(applicationContext, applicationContext.resources.getString(R.string.content_connection_error), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * Loads the episode at a position on a given page, with an empty timestamp. A position past
     * the end of the page loads nothing.
     */
    private fun findEpisodeByIndex(podcastId: String, episodeIndex: Int, page: Int, mediaResumed: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            val podcastsResponse = podcastApiRepository.getEpisodes(podcastId, page, "")
            if (podcastsResponse != null) {
                when (podcastsResponse) {
                    is PodcastsResponse.Success -> {
                        val episodes = podcastsResponse.data.items

                        getSinglePodcast(podcastId = podcastId)

                        val episode = episodes.getOrNull(episodeIndex)
                        episode?.let {
                            loadEpisode(it, mediaResumed = mediaResumed)
                        }
                    }
                    is PodcastsResponse.Error -> {
                        Toast.makeText(applicationContext, applicationContext.resources.getString(R.string.content_connection_error), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * The index is zero-based, and integer division runs before ceil. For example, index 9 is page
     * 1, 10 is page 2 and 23 is page 3.
     */
    private fun getCurrentPage(indexPosition: Int): Int {
        return ceil((indexPosition / pageSize).toDouble()).toInt() + 1
    }

    /**
     * Advances the shared episode index and splits it into a page and an offset. For example,
     * index 23 gives page 3 and offset 23 - 20 = 3. Nothing happens without a parent podcast id in
     * the extras.
     */
    private fun getNextEpisode() {
        MediaNavigationUtil.increaseIndexPosition()
        val indexPosition = MediaNavigationUtil.getIndexPosition()
        val page = getCurrentPage(indexPosition)
        val episodeIndex = indexPosition - ((page - 1) * pageSize)

        Log.d("PodcastPlayer", "indexPosition: ${indexPosition}")
        Log.d("PodcastPlayer", "page: ${page}")
        Log.d("PodcastPlayer", "episodeIndex: ${episodeIndex}")

        val extras = MediaNavigationUtil.extras
        val podcastId = extras.getString("com.raltalin.lamusica.MEDIA_PARENT_ID")

        if (podcastId != null) {
            findEpisodeByIndex(podcastId, episodeIndex, page, false)
        }
    }

    /**
     * Sets the podcast analytics data before the artwork loads; LoadEpisodeTarget continues with
     * the episode once its image is ready.
     */
    private fun loadEpisode(podcastEpisode: PodcastEpisodeV2, mediaResumed: Boolean) {
        AnalyticsManager.setPodcastSessionData(true, podcastEpisode)
        val target = LoadEpisodeTarget(podcastEpisode, this, mediaResumed)
        val urlWithHttps = podcastEpisode.image
        // Falls back to plain http when the https image fails to load
        Glide
            .with(this)
            .asBitmap()
            .load(urlWithHttps)
            .error(Glide.with(this).asBitmap().load(urlWithHttps.replace("https://", "http://")))
            .placeholder(R.drawable.card_placeholder)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(target)
    }

    /**
     * Only callers on the package allow-list get the real tree and search support. Every caller
     * gets the content style extras: browsable items use 2 (grid) and playable items use 1 (list),
     * matching CONTENT_STYLE_GRID and CONTENT_STYLE_LIST at the end of this file.
     */
    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): BrowserRoot? {
        val isKnownCaller = packageValidator.isKnownCaller(clientPackageName, clientUid)
        val extras = Bundle().apply {
            putBoolean("android.media.browse.SEARCH_SUPPORTED", isKnownCaller)
            putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true)
            putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2)
            putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1)
            putBoolean("android.media.browse.AUTO_TABS_OPT_IN_HINT", true)
        }

        val browserRoot: BrowserRoot
        if (isKnownCaller) {
            // A caller that asks for recent media gets the recent root, which onLoadChildren
            // answers from storage.
            val isRecent = rootHints?.getBoolean(BrowserRoot.EXTRA_RECENT) ?: false

            browserRoot = BrowserRoot(
                if (isRecent) NAVIGATION_RECENT else "/",
                extras
            )
        } else {
            browserRoot = BrowserRoot(ANDROID_AUTO_EMPTY_ROOT, extras)
        }
        return browserRoot
    }

    override fun onLoadChildren(
        parentMediaId: String,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        // The recent root returns a single stored item, or null when nothing has been saved.
        if (parentMediaId == NAVIGATION_RECENT) {
            val recentItem: MediaBrowserCompat.MediaItem? = storage.loadRecentMedia();
            result.sendResult(recentItem?.let { mutableListOf(it) })
            return
        }
        val mediaItems = mutableListOf<MediaBrowserCompat.MediaItem>()

        // With an empty catalog every other parent gets an empty list.
        if (catalog?.isNotEmpty() == true) {
            when {
                // One browsable node per catalog section. The node id is chosen by matching the
                // English title against the localized resource titles, and an unmatched title
                // falls back to the stations root.
                parentMediaId == "/" -> {
                    catalog?.forEach { item ->
                        mediaItems += createBrowsableMediaItem(
                            when (item.title.en) {
                                resources.getString(R.string.title_radios) -> {
                                    NAVIGATION_STATIONS
                                }

                                resources.getString(R.string.title_podcasts) -> {
                                    NAVIGATION_PODCASTS
                                }

                                resources.getString(R.string.title_playlists) -> {
                                    NAVIGATION_PLAYLISTS
                                }

                                else -> {
                                    NAVIGATION_STATIONS
                                }
                            },
                            item.title.en,
                            item.subtitle.en,
                            item.img.toUri()
                        )
                    }
                }

                parentMediaId == NAVIGATION_STATIONS -> {
                    // The stations section is read at position 0; get(0) throws if the catalog is
                    // reordered or shorter than expected, and the same holds for positions 1 and 2
                    // below.
                    catalog?.get(0)?.items?.forEach { item ->
                        mediaItems += createPlayableMediaItem(
                            item.id,
                            item.title.en,
                            item.subtitle.en,
                            item.img.toUri(),
                            Bundle().apply {
                                putString("com.raltalin.lamusica.MEDIA_ID", item.id)
                                putString("com.raltalin.lamusica.MEDIA_TYPE", "station")
                                putString("com.raltalin.lamusica.MEDIA_PARENT_ID", "")
                                putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
                            }
                        )
                    }
                }

                parentMediaId == NAVIGATION_PODCASTS -> {
                    // Each podcast group gets the podcast prefix plus its position, which the else
                    // branch turns back into the section.
                    catalog?.get(1)?.items?.forEachIndexed { index, item ->
                        mediaItems += createBrowsableMediaItem(
                            BROWSABLE_PODCAST_ID_PREFIX + index,
                            item.title.en,
                            item.subtitle.en,
                            item.img.toUri()
                        )
                    }
                }

                parentMediaId == NAVIGATION_PLAYLISTS -> {
                    catalog?.get(2)?.items?.forEachIndexed { index, item ->
                        mediaItems += createBrowsableMediaItem(
                            BROWSABLE_PLAYLISTS_ID_PREFIX + index,
                            item.title.en,
                            item.subtitle.en,
                            item.img.toUri()
                        )
                    }
                }

                else -> {
                    // Browsable ids look like "<prefix>-<section index>"
                    val segments = parentMediaId.split("-")
                    // Example: "BROWSABLE__PLAYLISTS-2" gives segment "2", which selects item 2 of
                    // catalog section 2; that item is cast to Section and its items become
                    // playable playlists.
                    if (segments.isNotEmpty()) {
                        if (parentMediaId.contains(BROWSABLE_PLAYLISTS_ID_PREFIX)) {
                            val items =
                                (catalog?.get(2)?.items?.get(segments[1].toInt()) as Section).items

                            items.forEach { item ->
                                mediaItems += createPlayableMediaItem(
                                    item.id,
                                    item.title.en,
                                    item.subtitle.en,
                                    item.img.toUri(),
                                    Bundle().apply {
                                        putString("com.raltalin.lamusica.MEDIA_ID", item.id)
                                        putString("com.raltalin.lamusica.MEDIA_TYPE", "playlist")
                                        putString("com.raltalin.lamusica.MEDIA_PARENT_ID", "")
                                        putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
                                    }
                                )
                            }
                        } else if (parentMediaId.contains(BROWSABLE_PODCAST_ID_PREFIX)) {
                            val items =
                                (catalog?.get(1)?.items?.get(segments[1].toInt()) as Section).items

                            items.forEach { item ->
                                mediaItems += createPlayableMediaItem(
                                    item.id,
                                    item.title.en,
                                    item.subtitle.en,
                                    item.img.toUri(),
                                    Bundle().apply {
                                        putString("com.raltalin.lamusica.MEDIA_ID", item.id)
                                        putString("com.raltalin.lamusica.MEDIA_TYPE", "podcast-episode")
                                        putString("com.raltalin.lamusica.MEDIA_PARENT_ID", item.parentId)
                                        putBoolean("com.raltalin.lamusica.MEDIA_RESUMED", false)
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }

        // The list is sent even when empty, so the client stops waiting.
        result.sendResult(mediaItems)
    }

    private fun createBrowsableMediaItem(
        mediaId: String,
        title: String,
        subtitle: String,
        iconUri: Uri
    ) =
        MediaBrowserCompat.MediaItem(
            MediaDescriptionCompat.Builder()
                .setMediaId(mediaId)
                .setTitle(title)
                .setSubtitle(subtitle)
                .setIconUri(iconUri)
                .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
        )

    private fun createPlayableMediaItem(
        mediaId: String,
        title: String,
        subtitle: String,
        iconUri: Uri,
        extras: Bundle
    ) =
        MediaBrowserCompat.MediaItem(
            MediaDescriptionCompat.Builder()
                .setMediaId(mediaId)
                .setTitle(title)
                .setSubtitle(subtitle)
                .setIconUri(iconUri)
                .setExtras(extras)
                .build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
        )

    /**
     * Saves the item just prepared as recent media, and for podcasts also saves a deep link.
     * Nothing is saved while a companion ad plays, or when no content base is set.
     */
    private fun saveRecentItemPlayedToStorage(extras: Bundle?) {
        if (AdsManager.getIsPlayingCompanionAds()) {
            return
        }

        MediaNavigationUtil.getContentBase()?.let { contentBase ->
            val mediaDescription: MediaDescriptionCompat
            if (contentBase.type == "podcast") {
                // In the podcast branch, parentId holds the episode's media id and mediaId holds
                // the podcast id, which is written into the extras as MEDIA_PARENT_ID.
                val parentId = extras?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
                val mediaId = contentBase.id
                extras?.putString("com.raltalin.lamusica.MEDIA_PARENT_ID", mediaId)
                extras?.putString("com.raltalin.lamusica.MEDIA_TYPE", extras?.getString(MediaMetadataCompat.METADATA_KEY_GENRE, ""))

                extras?.let {
                    val deepLinkExtras = Extras(
                        it.getString("com.raltalin.lamusica.MEDIA_ID", ""),
                        it.getString("com.raltalin.lamusica.MEDIA_TYPE", ""),
                        it.getString("com.raltalin.lamusica.MEDIA_PARENT_ID", ""),
                        it.getBoolean("com.raltalin.lamusica.MEDIA_RESUMED", true),
                        it.getBoolean("com.raltalin.lamusica.MEDIA_NEW_SESSION", true),
                        it.getLong("com.raltalin.lamusica.MEDIA_START_POSITION", 0L)
                    )
                    val deepLink = DeepLink(parentId!!, deepLinkExtras, false)
                    UserPropertiesUtil.saveLastPlayingDeepLink(applicationContext, deepLink)
                }

                // The non-null assertions require the extras and an album art URI; the episode id
                // becomes the recent item's media id.
                mediaDescription = MediaDescriptionCompat.Builder()
                    .setMediaId(parentId)
                    .setIconBitmap(extras!!.getParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART))
                    .setTitle(extras.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                    .setSubtitle(extras.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                    .setDescription(extras.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                    .setIconUri(extras.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)!!.toUri())
                    .setExtras(extras)
                    .build()

            } else {
                mediaDescription = MediaDescriptionCompat.Builder()
                    .setMediaId(contentBase.id)
                    .setTitle(contentBase.title.en)
                    .setSubtitle(contentBase.description.en)
                    .setDescription(contentBase.description.en)
                    .setIconUri(contentBase.images.thumbnail.portrait.toUri())
                    .setExtras(extras)
                    .build()
            }

            // The save runs in serviceScope, so onDestroy cancels it if it has not run yet.
            serviceScope.launch {
                storage.saveRecentMedia(mediaDescription)
            }
        }
    }

    /**
     * When the task is removed, it stops any recording, closes an active podcast session at the
     * extrapolated position and ends the analytics sessions. It then holds the calling thread for
     * 4000 ms before stopping the player, leaving the foreground and stopping the service.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {

        Log.d("LaMusicaService","onTaskRemoved")
        stopRecordingByStateChange("TaskRemoved")

        if (PodcastSessionManager.getIsSessionActive()) {
            val state: PlaybackStateCompat = mediaSession.getController().getPlaybackState()
            // While playing, extrapolate the position from the last update time
            val positionMillis = if (state.state == PlaybackStateCompat.STATE_PLAYING) {
                val timeDeltaMillis = SystemClock.elapsedRealtime() -
                        state.lastPositionUpdateTime
                (state.position + timeDeltaMillis * state.playbackSpeed).toLong()
            } else {
                state.position
            }

            PodcastSessionManager.stopSession(positionMillis)
        }
        this.sendAnalyticsSessionReport()
        AnalyticsManager.sendEvent(MixPanelEvent.AppSessionEnd)
        Thread.sleep(4000)

        super.onTaskRemoved(rootIntent)
        exoPlayer.stop()
        stopForeground(Service.STOP_FOREGROUND_DETACH)
        stopSelf()
    }

    /**
     * Releases in dependency order: the wake lock, the session, the ad stream objects and
     * coroutines, then the listener, which is removed before the player is released.
     */
    override fun onDestroy() {
        super.onDestroy()

        Log.d("LaMusicaService", "onDestroy")

        if (wakeLock.isHeld) {
            wakeLock.release()
        }
        mediaSession.isActive = false
        mediaSession.release()
        cleanupAdwizz()
        serviceJob.cancel()
        exoPlayer.removeListener(playerListener)
        exoPlayer.release()
        stopForeground(STOP_FOREGROUND_DETACH)
        stopSelf()
    }

    // Sends the session-end event matching the type of the content currently tracked
    internal fun sendAnalyticsSessionReport() {
        // Sends nothing without an active analytics session and a known content base. The source
        // is the lowercase type name, and types other than station, playlist and podcast send
        // nothing.
        if (AnalyticsManager.getIsSessionActive()) {
            val contentBase = AnalyticsManager.getContentBase()
            if (contentBase != null) {
                when (contentBase.type) {
                    "station" -> {
                        AnalyticsManager.eventPropertiesExtras.putString("source", "RADIO".lowercase())
                        AnalyticsManager.sendEvent(MixPanelEvent.StationSessionEnd)
                    }
                    "playlist" -> {
                        AnalyticsManager.eventPropertiesExtras.putString("source", "PLAYLIST".lowercase())
                        AnalyticsManager.sendEvent(MixPanelEvent.PlaylistSessionEnd)
                    }
                    "podcast" -> {
                        AnalyticsManager.eventPropertiesExtras.putString("source", "PODCAST".lowercase())
                        AnalyticsManager.sendEvent(MixPanelEvent.PodcastSessionEnd)
                    }
                }
            }
        }
    }

    /**
     * Returns `true` if the device is in car UI mode, `false` otherwise.
     */
    private fun isCarUiMode() = (getSystemService(UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_CAR

    /**
     * Points the Obleno SDK at the station's companion server and zone over HTTP. A null companion
     * server leaves the current config unchanged, and a NullPointerException during setup shows
     * the connection error toast.
     */
    internal fun initializeAdwizzSDK(streamSettings: StreamSettings) {
        try {
            val companionServer = streamSettings.companionServer
            if (companionServer != null) {
                // init your obleno AFR config
                val afrConfig = AfrConfig(
                    OblenoAdRequest.HttpProtocol.HTTP,
                    companionServer,
                    "www/delivery/afr.php",
                    streamSettings.zoneId
                )

                OblenoSDK.setAfrConfig(afrConfig)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
            Toast.makeText(applicationContext, applicationContext.resources.getString(R.string.content_connection_error), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * plays the url through the Obleno stream manager
     */
    private fun playStreamUrl(streamUrl: String?, playWhenReady: Boolean, extras: Bundle?) {
        // A null URL returns at once. The previous stream manager is stopped and its listener
        // removed before the new one replaces it. The extras must be non-null, since the non-null
        // assertion throws otherwise.
        val url = streamUrl ?: return

        // stop currently playing stream
        streamManager?.stop()
        streamManager?.removeListener(adStreamManagerListener)
        val player = exoPlayer

        externalAdPlayer = ExternalAdPlayer(
            applicationContext,
            player,
            playbackPreparer
        )
        externalAdPlayer?.playWhenReady = playWhenReady
        externalAdPlayer?.extras = extras!!
        val adStreamManagerBuilder = AdManagerStreamingSettings.Builder()

        externalAdPlayer?.let {
            adStreamManagerBuilder.adPlayerInstance(it)
        }
        val request = adStreamManagerBuilder.build()
        streamManager = OblenoAdStreamManager(request)

        streamManager?.addListener(adStreamManagerListener)
        // start primary stream
        streamManager?.play(url)
    }

    /**
     * cleanup obleno
     */
    private fun cleanupAdwizz() {
        // Releases the stream manager and the ad player and clears both references, so a later
        // playStreamUrl starts fresh.
        streamManager?.cleanup()
        streamManager = null
        externalAdPlayer?.cleanup()
        externalAdPlayer = null
        Log.d("OblenoTesting", "OblenoSDK.cleanup")
    }

    /** Playback starts right away unless the media is being resumed. **/
    internal fun getPlayWhenReady(mediaResumed: Boolean, newSession: Boolean) = !mediaResumed

    /**
     * Receives prepare requests from MediaSessionConnector. Media-id requests go to the
     * type-specific fetch methods, and URI requests build the ExoPlayer source.
     */
    inner class LaMuicaPlaybackPreparer(
        val dataSourceFactory: DataSource.Factory,
        val handler: Handler
    ) : MediaSessionConnector.PlaybackPreparer {

        /**
         * Replays the stored recent item. playWhenReady is forwarded, but onPrepareFromMediaId
         * takes its resume behaviour from the MEDIA_RESUMED extra instead. With nothing stored
         * this does nothing.
         */
        override fun onPrepare(playWhenReady: Boolean) {
            val item = PersistentStorage.getInstance(applicationContext).loadRecentMedia()
            if (item == null) {
                return
            }

            onPrepareFromMediaId(item.mediaId!!, playWhenReady, item.description.extras)
        }

        /**
         * Apart from stopping a recording, null extras do nothing. Otherwise the given bundle
         * itself becomes MediaNavigationUtil.extras, so the new-session flag written next also
         * changes the caller's bundle.
         */
        override fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {
            stopRecordingByStateChange("PrepareFromMediaId")
            extras?.let {
                MediaNavigationUtil.extras = it
                /** Flag the prepared media as a new session **/
                MediaNavigationUtil.extras.putBoolean("com.raltalin.lamusica.MEDIA_NEW_SESSION", true)

                val type = it.getString("com.raltalin.lamusica.MEDIA_TYPE")
                // A missing MEDIA_RESUMED extra reads as false, so the item starts playing.
                val mediaResumed : Boolean = it.getBoolean("com.raltalin.lamusica.MEDIA_RESUMED")

                when (type) {
                    "station" -> {
                        getSingleStation(mediaId, mediaResumed)
                    }

                    "playlist" -> {
                        getSinglePlaylist(mediaId, mediaResumed)
                    }

                    "podcast-episode" -> {
                            // An episode needs its podcast id; the search starts on page 1.
                            val parentId : String = it.getString("com.raltalin.lamusica.MEDIA_PARENT_ID")!!
                            findEpisodeById(parentId, mediaId, 1, mediaResumed)
                    }
                }

                // Save the last playing deep link for reference
                val deepLink = DeepLink(
                    mediaId,
                    Extras(
                        it.getString("com.raltalin.lamusica.MEDIA_ID", ""),
                        it.getString("com.raltalin.lamusica.MEDIA_TYPE", ""),
                        it.getString("com.raltalin.lamusica.MEDIA_PARENT_ID", ""),
                        it.getBoolean("com.raltalin.lamusica.MEDIA_RESUMED", true),
                        it.getBoolean("com.raltalin.lamusica.MEDIA_NEW_SESSION", true),
                        it.getLong("com.raltalin.lamusica.MEDIA_START_POSITION", 0),
                    ),
                    false
                )

                UserPropertiesUtil.saveLastPlayingDeepLink(applicationContext, deepLink)
            }
        }

        /**
         * Prepares the first search result the same way onSearch does; playWhenReady and extras
         * are not used.
         */
        override fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?) {
            Log.d("SearchQuery", "LaMuicaPlaybackPreparer - onPrepareFromSearch: $query")
            search(query)
        }

        /**
         * Closes any active podcast session at its extrapolated position, and takes the extras as
         * the new metadata. For podcast episodes it chooses the start position and opens a new
         * session. It then builds and prepares the source, applies playWhenReady, seeks and saves
         * the recent item.
         */
        override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) {
            stopRecordingByStateChange("PrepareFromUri")

            var finalPositionMs = 0L

            if(PodcastSessionManager.getIsSessionActive()) {

                val controller = mediaSession.controller

                val state = controller.playbackState

                val position = if (state?.state == PlaybackStateCompat.STATE_PLAYING) {

                    val timePassed = SystemClock.elapsedRealtime() - state.lastPositionUpdateTime

                    (state.position + (timePassed * state.playbackSpeed)).toLong()

                } else {

                    state?.position ?: 0L

                }

                PodcastSessionManager.stopSession(position)
            }

            extras?.let {
                mediaMetadata = it

                if (it.getString(MediaMetadataCompat.METADATA_KEY_GENRE) == "podcast-episode") {

                    // An explicit start position in the shared extras is used once and then
                    // removed, so a later prepare falls back to the stored position.
                    var positionMs = MediaNavigationUtil.extras.getLong("com.raltalin.lamusica.MEDIA_START_POSITION")

                    Log.d("PodcastSessionManager", "startPosition: $positionMs")

                    if (positionMs != 0L) {
                        MediaNavigationUtil.extras.remove("com.raltalin.lamusica.MEDIA_START_POSITION")
                    }

                    val podcastId = MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_PARENT_ID", "")
                    val episodeId = it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
                    // The episode duration is read as seconds, which is why it is multiplied by
                    // 1000 below.
                    val episodeDuration = it.getInt(MediaMetadataCompat.METADATA_KEY_DURATION)

                    val listeningDuration =
                        if (podcastId.isNullOrEmpty() || episodeId.isNullOrEmpty()) {
                            0
                        } else {
                            PodcastSessionManager.getEpisodeListeningDuration(
                                podcastId,
                                episodeId
                            )
                        }

                    val sessionItem = UserPodcastSession(
                        podcastId!!,
                        episodeId!!,
                        listeningDuration
                    )

                    if(positionMs == 0L) {
                        positionMs = PodcastSessionManager.getEpisodePositionMillis(
                            podcastId,
                            episodeId
                        )
                    }

                    Log.d("PodcastSessionManager", "positionMs: $positionMs")

                    val durationMs = episodeDuration * 1000

                    Log.d("PodcastSessionManager", "episodeDuration: $durationMs")

                    // protect near-end episodes
                    finalPositionMs =
                        if (episodeDuration > 0 &&
                            positionMs >= durationMs - 15_000
                        ) {
                            0L
                        } else {
                            positionMs
                        }

                    Log.e("PodcastSessionManager", "FINAL positionMs: $finalPositionMs")

                    PodcastSessionManager.startSession(sessionItem)
                }
            }

            // Stations use a source type inferred from the URI, which covers DASH, HLS and
            // progressive streams; every other type uses a progressive source.
            if (MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_TYPE") == "station") {
                exoPlayer.setMediaSource(buildMediaSource(uri))
                exoPlayer.prepare()
            } else {
                exoPlayer.setMediaSource(mediaSource(uri))
                exoPlayer.prepare()
            }

            // The playWhenReady argument comes from the caller. Non-podcast items seek to 0.
            exoPlayer.playWhenReady = playWhenReady

            /** Resume the player at the computed playback position */
            exoPlayer.seekTo(finalPositionMs)

            // Saved after preparing, so the recent entry reflects the item that was actually
            // loaded.
            saveRecentItemPlayedToStorage(extras)
        }

        private fun hlsMediaSource(uri: Uri): MediaSource =
            HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri))

        private fun mediaSource(uri: Uri): MediaSource =
            ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri))

        /**
         * The content type is inferred from the URI without its query string, so a path ending in
         * ".m3u8" is still detected as HLS when a query follows it. The query is kept in the URI
         * actually played.
         */
        private fun buildMediaSource(uri: Uri): MediaSource {
            val urlString = uri.buildUpon().clearQuery().build()
            val mimeMediaItem = MediaItem.fromUri(uri)

            val uriType = Util.inferContentType(urlString)
            return when (uriType) {
                C.TYPE_DASH -> DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mimeMediaItem)

                C.TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mimeMediaItem)

                else -> ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mimeMediaItem)
            }
        }

        /**
         * Advertises preparing and playing by media id and by search, plus playing by URI.
         */
        override fun getSupportedPrepareActions(): Long =
                PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID or
                        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                        PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH or
                        PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or
                        PlaybackStateCompat.ACTION_PLAY_FROM_URI

        /**
         * No custom commands are handled, so the connector receives false for every one.
         */
        override fun onCommand(player: Player, command: String, extras: Bundle?, cb: ResultReceiver?) = false
    }

    /**
     * Reacts to player events: it turns station stream titles into metadata, keeps the foreground
     * state, wake lock, analytics and podcast positions in step with playback, auto-advances
     * finished items and retries after an error.
     */
    private inner class PlayerEventListener: Player.Listener {
        /**
         * Only stations are handled. A title containing "~" is split on it: ad markers give the
         * ad-break string, unknown markers give an empty title, and otherwise the parts are
         * swapped. For example, "Song ~ Artist" becomes "Artist - Song". A title without "~" is
         * passed through as it is.
         */
        override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
            super.onMediaMetadataChanged(mediaMetadata)
            Log.e("AdStream","mediaMetadata: ${Gson().toJson(mediaMetadata)}")

            val type = MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_TYPE")

            // actualiza el metadata para el audio streaming
            if(mediaMetadata.title != null && type == "station") {
                val parts = mediaMetadata.title.toString().split("~")
                Log.d("AdStream", "parts: $parts" )

                if ( parts.isNotEmpty() && parts.size > 1) {
                    val foundPattern = adPatterns.filter { pattern ->
                        mediaMetadata.title.toString().contains(pattern)
                    }
                    val unknownPattern = unknownPattern.filter { pattern ->
                       mediaMetadata.title.toString().contains(pattern)
                    }
                    // Html.fromHtml decodes HTML entities in the stream title before it is shown.
                    val parsedTitle = Html.fromHtml(
                        if (foundPattern.isNotEmpty())
                            resources.getString(R.string.ad_break)
                        else if (unknownPattern.isNotEmpty())
                            ""
                        else
                            parts[1].trim() +" - " +  parts[0].trim().replace(invalidEncodedTitle, "")
                    ).toString()

                    streamingMetadata(
                        parsedTitle,
                        null
                    )
                }
                else{
                    streamingMetadata(
                        mediaMetadata.title.toString(),
                        null
                    )
                }
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // Buffering and ready keep the service in the foreground. When play is requested, the
            // ad stream resumes and the wake lock is held. When paused, the podcast position is
            // stored, the ad stream paused, the wake lock released and any recording stopped. The
            // analytics timer follows the same play or pause state.
            when (playbackState) {
                Player.STATE_BUFFERING, Player.STATE_READY     -> {
                    // 45881 is the same value as NOTIFICATION_ID, so this replaces the existing
                    // notification instead of adding another.
                    startForeground(45881, notificationManager.buildNotification())
                    notificationManager.showNotification()

                    if(playWhenReady) {
                        streamManager?.resume()
                        if (!wakeLock.isHeld) wakeLock.acquire()
                    }
                    else {
                        if (PodcastSessionManager.getIsSessionActive()) {
                            val sessionState = mediaSession.controller.playbackState
                            val position = if (sessionState.state == PlaybackStateCompat.STATE_PLAYING) {
                                val timeDiff = SystemClock.elapsedRealtime() - sessionState.lastPositionUpdateTime
                                (sessionState.position + timeDiff * sessionState.playbackSpeed).toLong()
                            } else sessionState.position
                            PodcastSessionManager.updateUserListenedPodcasts(position)
                        }

                        streamManager?.pause()
                        if (wakeLock.isHeld) wakeLock.release()

                        stopRecordingByStateChange("STATE_READY")
                    }

                    if (AnalyticsManager.getIsSessionActive()) {
                        if (playWhenReady) {
                            // Reanuda el temporizador de analítica si estaba en pausa
                            if(AnalyticsManager.getIsPaused())
                                AnalyticsManager.resumeTimer()
                        } else {
                            AnalyticsManager.pauseTimer()
                        }
                    }
                }
                // At the end of an item it releases the wake lock, stops any recording and
                // advances by type. Podcast episodes move to the next episode, playlists go to a
                // mid-roll or the next track, and stations do nothing.
                Player.STATE_ENDED                             -> {
                    if (wakeLock.isHeld) wakeLock.release()
                    stopRecordingByStateChange("STATE_ENDED")
                    when (MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_TYPE")){
                        "podcast-episode" -> getNextEpisode()
                        "playlist" -> {
                            if (!AdsManager.getIsPlayingCompanionAds()) {
                                /**
                                 * Pongo el playlistIndexPosition en 0 porque se llegó al final de la playlist
                                 * y se necesita volver a la primera posición.
                                 */

                                if (playlistIndexPosition > playlistTracks.size) {
                                    playlistIndexPosition = 0
                                }else{

                                    // The non-null assertion below requires the playlist id in the
                                    // shared extras whenever a track index has been set.
                                    val playlistId = MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_ID")

                                    /* if el indice de la playlist es mayor o igual a cero
                                    genera el evento de playTrack */

                                    if (playlistIndexPosition >= 0) {
                                        registerListenerAction(playlistId!!, playlistTracks[playlistIndexPosition].id,
                                            "play_track")
                                    }
                                }
                            }
                            else {
                                // Reset audio and companion tracking events
                                AdsManager.setIsPlayingCompanionAds(false)
                                AdsManager.setAudioTrackingEvents()
                                AdsManager.setCompanionTrackingEvents()

                                AdsManager.showCompanionWebView = false
                            }

                            // Mid-roll ads are checked after both a track and an ad ends; an ad
                            // that has just finished can be followed by another break only if
                            // AdsManager says one is due.
                            if (AdsManager.hasCompanionMidrollAd()) {
                                if (AdsManager.shouldRequestCompanionAd(applicationContext))
                                    playCompanionAd(false, false)
                                else
                                    playNextTrack(false, false)
                            }
                            else
                                playNextTrack(false, false)
                        }
                    }
                }
                else                                           -> {
                    // Idle and any other state hide the notification, release the wake lock, store
                    // the podcast position and then stop the service, keeping the notification
                    // detached.
                    notificationManager.hideNotification()
                    if (wakeLock.isHeld) wakeLock.release()
                    if (PodcastSessionManager.getIsSessionActive()) {
                        val sessionState = mediaSession.controller.playbackState
                        val position = if (sessionState.state == PlaybackStateCompat.STATE_PLAYING) {
                            val timeDiff = SystemClock.elapsedRealtime() - sessionState.lastPositionUpdateTime
                            (sessionState.position + timeDiff * sessionState.playbackSpeed).toLong()
                        } else sessionState.position
                        PodcastSessionManager.updateUserListenedPodcasts(position)
                    }

                    stopForeground(STOP_FOREGROUND_DETACH)
                    stopSelf()
                }
            }
        }

        /**
         * The first error retries by type: stations reload the current station, playlists play the
         * next track or a due mid-roll, and episodes move to the next one. A second error, once
         * retryWithHttp is still set, reports STATE_STOPPED with a connection error and shows a
         * toast.
         */
        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            Log.e("LaMusicaService", "Player error: ${error.errorCodeName} (${error.errorCode})")

            if (!retryWithHttp) {
                // Retry playback only once
                retryWithHttp = true

                // Passes the inverse of the playWhenReady value stored by the player
                val playWhenReady = !exoPlayer.playWhenReady

                when (MediaNavigationUtil.extras.getString("com.raltalin.lamusica.MEDIA_TYPE")) {
                    "station" -> {
                        // Reset value to allow another retry
                        retryWithHttp = false

                        // Because the flag was reset just above, every station error reloads the
                        // station instead of reaching the error state.
                        resumeCurrentStation()
                    }
                    "playlist" -> {
                        if(AdsManager.hasCompanionMidrollAd()) {
                            if (AdsManager.shouldRequestCompanionAd(applicationContext))
                                playCompanionAd(false, playWhenReady)
                            else
                                playNextTrack(false, playWhenReady)
                        }
                        else
                            playNextTrack(false, playWhenReady)
                    }
                    "podcast-episode" -> getNextEpisode()
                }
            }
            else {
                val playbackStateBuilder = PlaybackStateCompat.Builder()
                val playbackState = mediaSession.controller.playbackState
                // The extrapolated position is a Double here, because the elapsed time is
                // multiplied by the float speed; it is converted to Long when the state is built.
                val position = if (playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
                    val timeDiff = SystemClock.elapsedRealtime() - playbackState.lastPositionUpdateTime
                    playbackState.position + timeDiff * playbackState.playbackSpeed
                } else playbackState.position.toDouble()

                val newPlaybackState = playbackStateBuilder
                    .setState(PlaybackStateCompat.STATE_STOPPED, position.toLong(), 1f)
                    .setErrorMessage(PlaybackStateCompat.ERROR_CODE_APP_ERROR, resources.getString(R.string.content_connection_error))
                    .build()
                mediaSession.setPlaybackState(newPlaybackState)
                Toast.makeText(applicationContext, R.string.user_connection_error, Toast.LENGTH_LONG).show()
            }
        }
    }

    private inner class PlayerNotificationListener
        : PlayerNotificationManager.NotificationListener {
        override fun onNotificationPosted(
            notificationId: Int,
            notification: Notification,
            ongoing: Boolean
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    if (ongoing && !isForegroundService) {
                        ContextCompat.startForegroundService(
                            applicationContext,
                            Intent(applicationContext, this@LaMusicaService::class.java)
                        )
                        startForeground(notificationId, notification)
                        isForegroundService = true
                    }
                } catch (e: ForegroundServiceStartNotAllowedException) {
                    e.printStackTrace()
                }
            } else {
                if (ongoing && !isForegroundService) {
                    ContextCompat.startForegroundService(
                        applicationContext,
                        Intent(applicationContext, this@LaMusicaService::class.java)
                    )
                    startForeground(notificationId, notification)
                    isForegroundService = true
                }
            }
        }

        override fun onNotificationCancelled(
            notificationId: Int,
            dismissedByUser: Boolean
        ) {
            stopForeground(true)
            isForegroundService = false
            stopSelf()
        }
    }
}

/**
 * Top-level copies of the browse root ids with the same values as the companion's private
 * constants, visible outside this class.
 */
const val LA_MUSICA_RECENT_ROOT = "__RECENT__"
const val LA_MUSICA_EMPTY_ROOT = "@empty@"
const val LA_MUSICA_BROWSABLE_ROOT = "/"

const val LA_MUSICA_PLAYLISTS_ROOT = "__PLAYLISTS__"
const val LA_MUSICA_BROWSABLE_PLAYLISTS = "BROWSABLE__PLAYLISTS-"

const val LA_MUSICA_PODCASTS_ROOT = "__PODCASTS__"
const val LA_MUSICA_BROWSABLE_PODCASTS = "BROWSABLE__PODCASTS-"

const val LA_MUSICA_STATIONS_ROOT = "__STATIONS__"

/**
 * The custom action id that getCustomAction offers and the record toggle in onCreate responds to.
 */
const val RECORD_RADIO_STATION = "com.raltalin.lamusica.RECORD_RADIO_STATION"
const val REFRESH_RADIO_STATION = "com.raltalin.lamusica.REFRESH_RADIO_STATION"

const val TYPE_VIDEO = "video"
const val TYPE_TRACK = "track"
const val TYPE_EPISODE = "episode"

const val PODCAST = "podcast"
const val NETWORK_TRACK = "NetworkTrack"
/**
 * getCustomAction compares the shared MEDIA_TYPE extra with STATION to decide whether to show the
 * record button.
 */
const val STATION = "station"
const val PLAYLIST = "playlist"
const val PODCAST_EPISODE = "podcast-episode"
const val VIDEO = "video"

const val AD_STREAM_TAG = "AdStream"
private const val RADIO_RECORD = "RadioRecord"

/**
 * Action values for listener feedback; "skip_track" and "play_track" match the literals passed to
 * registerListenerAction.
 */
const val SKIP_TRACK = "skip_track"
const val DISLIKE_TRACK = "dislike_track"
const val LIKE_TRACK = "like_track"
const val PLAY_TRACK = "play_track"

const val FEEDBACK_LIKE: String = "like"
const val FEEDBACK_DISLIKE: String = "dislike"

const val NETWORK_FAILURE = "com.raltalin.lamusica.media.session.NETWORK_FAILURE"

const val EXTRA_METADATA_ADVERTISEMENT = "android.media.metadata.ADVERTISEMENT"

const val TABS_OPT_IN_HINT = "android.media.browse.AUTO_TABS_OPT_IN_HINT"
private const val CONTENT_STYLE_BROWSABLE_HINT = "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT"
private const val CONTENT_STYLE_PLAYABLE_HINT = "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT"
/**
 * Content style values: 1 is list and 2 is grid. onGetRoot uses the same numbers as literals.
 */
private const val CONTENT_STYLE_LIST = 1
private const val CONTENT_STYLE_GRID = 2
private const val CONTENT_STYLE_SUPPORTED = "android.media.browse.CONTENT_STYLE_SUPPORTED"
const val MEDIA_SEARCH_SUPPORTED = "android.media.browse.SEARCH_SUPPORTED"
const val MEDIA_SEARCH = "SearchQuery"

private const val TAG = "LaMusicaService"
