package com.raltalin.lamusica.service20

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.PowerManager
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log
import androidx.media.MediaBrowserServiceCompat
import com.obleno.core.streaming.OblenoAdStreamManager
import com.obleno.sdk.OblenoSDK
import com.obleno.sdk.OblenoSDKConfig
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import com.google.firebase.auth.FirebaseAuth
import com.raltalin.lamusica.R
import com.raltalin.lamusica.listener20.LaMusicaNotificationManager
import com.raltalin.lamusica.model20.Catalog
import com.raltalin.lamusica.model20.CatalogApiResponse
import com.raltalin.lamusica.model20.PlaylistContent
import com.raltalin.lamusica.model20.PodcastContent
import com.raltalin.lamusica.model20.PodcastEpisodeV2
import com.raltalin.lamusica.model20.StationContent
import com.raltalin.lamusica.model20.Track
import com.raltalin.lamusica.network20.v2.builder.LamusicaNetworkBuilder
import com.raltalin.lamusica.network20.v2.repository.AuthRepository
import com.raltalin.lamusica.network20.v2.repository.CatalogApiRepository
import com.raltalin.lamusica.network20.v2.repository.PlaylistApiRepository
import com.raltalin.lamusica.network20.v2.repository.PodcastApiRepository
import com.raltalin.lamusica.network20.v2.repository.SearchRepository
import com.raltalin.lamusica.network20.v2.repository.StationApiRepository
import com.raltalin.lamusica.util20.PersistentStorage
import com.raltalin.lamusica.util20.ads.ExternalAdPlayer
import com.raltalin.lamusica.util20.ads.InlineAd
import com.raltalin.lamusica.util20.downloads.Recording
import com.raltalin.lamusica.validation20.PackageValidator
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

class LaMusicaService : MediaBrowserServiceCompat() {

    companion object {
        private const val TAG = "LaMusicaService"
        private const val SERVICE_NAME = "LaMusicaService"
        private const val NOTIFICATION_ID = 45881
    }

    /**
     * From Android 12 (S) on, every PendingIntent must declare its mutability, so the immutable
     * flag is used there. Older releases keep FLAG_UPDATE_CURRENT, which refreshes extras on an
     * existing intent.
     */
    private fun pendingIntentsCompatFlags(): Int {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
    }

    private val audioAttributes = AudioAttributes.Builder()
        .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
        .setUsage(C.USAGE_MEDIA)
        .build()
    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the others in serviceScope.
     */
    private val serviceJob = SupervisorJob()
    private val serviceScope = CoroutineScope(Dispatchers.Main + serviceJob)
    internal lateinit var notificationManager: LaMusicaNotificationManager
    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var wakeLock: PowerManager.WakeLock

    /**
     * Tracks whether the service is currently running in the foreground.
     */
    private var isForegroundService = false
    /**
     * Starts as false.
     */
    internal var retryWithHttp = false
    /**
     * Starts as true.
     */
    internal var triedLoadStation = true

    // Flag to indicate if recording is active.
    private var isRecording: Boolean = false

    // Represents the current station.
    internal var currentStationContent: StationContent? = null

    private lateinit var firebaseAuth: FirebaseAuth


    private val trackSelector: DefaultTrackSelector by lazy {
        DefaultTrackSelector(this).apply {
            buildUponParameters().setForceLowestBitrate(true)
        }
    }

    /**
     * Built lazily on first use in onCreate, after construction, so playerListener, which is
     * declared further down, is already initialised when addListener runs.
     */
    private val exoPlayer: ExoPlayer by lazy {
        ExoPlayer.Builder(this)
            .setTrackSelector(trackSelector)
            .setSeekForwardIncrementMs(1500L)
            .setSeekBackIncrementMs(1500L)
            .build().apply {
                // Passing true lets the player request audio focus itself and pause or duck when
                // focus is lost.
                setAudioAttributes(audioAttributes, true)
                // Pauses playback when output becomes noisy, for example when headphones are
                // unplugged.
                setHandleAudioBecomingNoisy(true)
                addListener(playerListener)
            }
    }
    private val playerListener = PlayerEventListener()

    /** Media metadata to be used in [MediaSessionCompat]. */
    internal var mediaMetadata = Bundle()

    internal lateinit var mediaSessionConnector: MediaSessionConnector
    internal lateinit var playbackPreparer : LaMuicaPlaybackPreparer
    private lateinit var packageValidator: PackageValidator
    /**
     * Stays empty until the catalog request returns a non-null response.
     */
    private var catalog: List<Catalog> = ArrayList()
    /**
     * Also written into each item's metadata as the compilation key.
     */
    private var mediaRootId = ""

    internal lateinit var storage: PersistentStorage
    private val catalogApiRepository = CatalogApiRepository()
    /**
     * Rebuilt from the shared mediaMetadata bundle on every call, so writes to that bundle show up
     * the next time the session refreshes. Keys missing from the bundle come through as null,
     * except the media URI, which falls back to an empty string. The duration comes from the
     * player, not the bundle.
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
    internal var currentPlaylist: String = ""
    /**
     * -1 means no playlist item has been selected yet.
     */
    private var playlistIndexPosition: Int = -1

    private var currentPlaylistContent: PlaylistContent? = null
    private var playlistTracks = ArrayList<Track>()

    private var availableAds = ArrayList<InlineAd>()

    internal var idToken: String? = null
    private var currentStationId = ""
    private var stations = ArrayList<StationContent>()
    private val stationApiRepository = StationApiRepository()
    /**
     * Stations start at index 0, unlike the playlist position, which starts at -1.
     */
    private var stationIndexPosition = 0

    private val client: OkHttpClient = OkHttpClient()

    /**
     * Recording limit in milliseconds: 3,600,000 ms is one hour.
     */
    private val maxRecordingTime: Long = 3600000
    private var countDownTimer: CountDownTimer? = null
    private var tempRecording = Recording()
    private var recordingTime: Long = 0
    private var recordingName: String = ""
    private val podcastApiRepository = PodcastApiRepository()
    /**
     * Number of podcast episodes requested per page.
     */
    private val pageSize = 10
    private var timestamp: String = ""
    private var inputStream: InputStream? = null
    private var fileOutputStream: FileOutputStream? = null
    private var podcastContent: PodcastContent? = null
    private var episodes = ArrayList<PodcastEpisodeV2>()
    /**
     * Stream titles containing any of these markers are grouped together as one kind of stream
     * content.
     */
    private val adPatterns =
        arrayListOf("~ CM ~", "~ COM ~", "~ CM2 ~")
    /**
     * Title markers kept apart from the adPatterns group.
     */
    private val unknownPattern =
        arrayListOf("~ TMP ~", "~ SW2 ~", "~ SW6 ~", "~ JN2 ~", "~ PR2 ~", "~ LI2 ~", "~ PG3 ~", "~ AM2 ~")
    /**
     * Prefix of a stream title that still carries raw stream metadata.
     */
    private val invalidEncodedTitle = "StreamTitle='"
    private lateinit var externalAdPlayer: ExternalAdPlayer
    private var streamManager: OblenoAdStreamManager? = null
    private val adStreamManagerListener = AdStreamManagerListener()



    private fun fetchLaMusicaCatalog() {
        // Runs on the main dispatcher, so the catalog is replaced and clients are notified on the
        // main thread. A null response leaves the previous catalog untouched.
        CoroutineScope(Dispatchers.Main).launch {
            val response: CatalogApiResponse? = catalogApiRepository.fetchLaMusicaCatalog()

            if (response != null) {
                catalog = response.items
                // Tells connected browsers to reload the children of the root id "/".
                notifyChildrenChanged("/")
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        firebaseAuth = FirebaseAuth.getInstance()
        storage = PersistentStorage.getInstance(applicationContext)
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running with the screen off, so streaming continues.
        // It is acquired here without a timeout.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MediaLock")
        wakeLock.acquire()
        val pm = packageManager
        // Null when the package has no launch intent, in which case the session is given no
        // activity to open.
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
                // The session must be active before controllers can send it transport commands.
                isActive = true
                // Declares that the session accepts transport controls and media buttons.
                setFlags(
                  MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS or
                      MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                )
            }
        // Publishing the token is what lets MediaBrowser clients connect to this session.
        sessionToken = mediaSession.sessionToken

        notificationManager = LaMusicaNotificationManager(
            applicationContext,
            exoPlayer,
            mediaSession.sessionToken,
            this
        )
        // Promotes the service to the foreground as soon as the notification exists, so it can
        // keep playing while no activity is visible.
        startForeground(
            NOTIFICATION_ID,
            notificationManager.buildNotification()
        )

        mediaSessionConnector = MediaSessionConnector(mediaSession)
        // onCreate runs on the main thread, so this Handler is bound to the main looper and
        // bandwidth events are delivered there.
        val handler = Handler()
        // The returned user-agent string is not stored here.
        Util.getUserAgent(this.baseContext, this.resources.getString(R.string.app_name))
        val defaultBandwidthMeter =
            DefaultBandwidthMeter.Builder(this@LaMusicaService).build()
        Log.d(TAG, "DefaultBandwidthMeter initial bitrateEstimate ${defaultBandwidthMeter.bitrateEstimate}")
        // The listener only logs the bandwidth estimates and takes no part in playback.
        defaultBandwidthMeter.addEventListener(handler) { elapsedMs, bytesTransferred, bitrateEstimate ->
            Log.d(TAG, "DefaultBandwidthMeter elapsedMs $elapsedMs")
            Log.d(TAG, "DefaultBandwidthMeter bytesTransferred $bytesTransferred")
            Log.d(TAG, "DefaultBandwidthMeter bitrateEstimate $bitrateEstimate")
        }
        // Data sources are created with the factory's default settings.
        val dataSourceFactory = DefaultHttpDataSource.Factory()

        playbackPreparer = LaMuicaPlaybackPreparer(dataSourceFactory, handler)
        mediaSessionConnector.setPlayer(exoPlayer)
        mediaSessionConnector.setPlaybackPreparer(playbackPreparer)
        mediaSessionConnector.setMediaMetadataProvider(mediaMetadataProvider)

        // Queue items are described from the shared mediaMetadata bundle rather than from each
        // window index.
        mediaSessionConnector.setQueueNavigator(object : TimelineQueueNavigator(mediaSession) {


            override fun getMediaDescription(
                player: Player,
                windowIndex: Int
            ): MediaDescriptionCompat {
                // Writes duration and root id into the same shared bundle before building the
                // description, so the queue item and the session metadata carry the same values.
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

            // The base class moves the player through its timeline first, then skipToNext applies
            // the service's own next-item handling.
            override fun onSkipToNext(player: Player) {
                super.onSkipToNext(player)
                skipToNext(player)
            }

            override fun getSupportedQueueNavigatorActions(player: Player): Long {
                return 68206L

            }

        })
        notificationManager.showNotification()
        // Callers allowed to browse are listed in the allowed_media_browser_callers XML resource.
        packageValidator = PackageValidator(this, R.xml.allowed_media_browser_callers)
        fetchLaMusicaCatalog()

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The user state is refreshed on every start command, not only once in onCreate.
        val currentUser = firebaseAuth.currentUser
        updateUser(currentUser)

        val context: Context = this
        val adConfig = OblenoSDKConfig("YOUR_OBLENO_CONFIG_ID", "YOUR_OBLENO_APP_ID")
        OblenoSDK.initialize(context, adConfig)

        return super.onStartCommand(intent, flags, startId)
    }

}
