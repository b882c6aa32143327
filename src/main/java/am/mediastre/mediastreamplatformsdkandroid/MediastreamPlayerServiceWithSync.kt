/*
 * Runs a Media3 library service that wraps a MediastreamPlayer in a MediaLibrarySession so that
 * notifications and external controllers can drive playback. The companion object holds static
 * state that initializeService fills before the service starts. onCreate reads that state to build
 * the player and the session, and onDestroy clears most of it. Next and previous requests from
 * notification broadcasts, player commands and custom commands all follow one rule: step the
 * player, then call playNext or playPrev only when loadNextAutomatically and the miniplayer's
 * matching state flag are both true. EventBus events attach a controller or replace the miniplayer
 * config, and updateContentNew copies that config into the current media item's metadata so the
 * notification shows it.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.widget.FrameLayout

import androidx.annotation.OptIn
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.session.CommandButton
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import androidx.media3.ui.PlayerView

import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

@UnstableApi
class MediastreamPlayerServiceWithSync : MediaLibraryService() {
    private val TAG = "MediastreamPlayerServiceWithSync"
    /**
     * Returned from onBind only when the superclass gives no binder for the intent, so in-process
     * clients can reach the service.
     */
    private val binder = MusicBinder()
    /**
     * Guards the private unregisterReceiver so the receiver is unregistered at most once;
     * onDestroy resets it as well.
     */
    private var isReceiverRegistered = false
    private var channelName = "miniplayer channel"
    /**
     * A NotificationReceiver instance; in this class it is only passed to unregisterReceiver.
     */
    private val myBroadCastReceiver: BroadcastReceiver = Companion.NotificationReceiver()
    private val customCommandFavorites =
        SessionCommand("ACTION_FAVORITES", Bundle.EMPTY)

    /**
     * The media notification provider and the fallback notification in MediaSessionServiceListener
     * both use this id, so whichever posts later replaces the other.
     */
    private var notificationId = 123
    /**
     * Shared by the notification provider and the fallback notification; ensureNotificationChannel
     * creates the channel only when it does not exist yet.
     */
    var channelId = "miniplayer-channel-01"
    /**
     * Strong reference that keeps the player alive while msPlayer holds it only weakly; onDestroy
     * sets it to null.
     */
    private var heldPlayer: MediastreamPlayer? = null

    /**
     * Process-wide state shared by initializeService callers, the static NotificationReceiver and
     * each service instance; it outlives a single service instance until onDestroy clears part of
     * it.
     */
    companion object {
        const val ROOT = "root"
        const val NEXT_BUTTON = "next_button"
        const val PREVIOUS_BUTTON = "previous_button"
        const val INVISIBLE_BUTTON = "invisible_button"

        /**
         * Context, activity and views are held weakly so the static fields do not keep them alive;
         * configs and the callback are held strongly.
         */
        private var msContext: WeakReference<Context>? = null
        private var msActivity: WeakReference<Activity>? = null
        private var msConfig: MediastreamPlayerConfig? = null
        private var msMiniPlayerConfig: MediastreamMiniPlayerConfig? = null
        private var msContainer: WeakReference<FrameLayout>? = null
        private var msPlayerView: WeakReference<PlayerView>? = null
        private var msTrackEnable = false
        private var msAccountId = ""
        private var msPlayerCallback: MediastreamPlayerCallback? = null
        /**
         * Resolves to null once heldPlayer no longer references the player and it has been
         * collected; every reader goes through get().
         */
        private var msPlayer: WeakReference<MediastreamPlayer>? = null

        /**
         * Must run before the service is created for onCreate to use these values; any field left
         * unset falls back to defaults in onCreate. msConfig and msMiniPlayerConfig are also read
         * on every next or previous request, so calling this later changes that behaviour without
         * rebuilding the player.
         */
        fun initializeService(
            context: Context,
            activity: Activity,
            config: MediastreamPlayerConfig,
            container: FrameLayout,
            playerView: PlayerView,
            miniPlayerConfig: MediastreamMiniPlayerConfig,
            trackEnable: Boolean,
            accountId: String,
            playerCallback: MediastreamPlayerCallback
        ) {
            msContext = WeakReference(context)
            msActivity = WeakReference(activity)
            msConfig = config
            msContainer = WeakReference(container)
            msPlayerView = WeakReference(playerView)
            msMiniPlayerConfig = miniPlayerConfig
            msTrackEnable = trackEnable
            msAccountId = accountId
            msPlayerCallback = playerCallback
        }

        /**
         * Returns null before onCreate has built a player, and after the player has been
         * collected.
         */
        fun getMsPlayer(): MediastreamPlayer? {
            return msPlayer?.get()
        }

        /**
         * Lists the two notification actions that NotificationReceiver handles.
         */
        val intentFilter =
            IntentFilter().apply {
                addAction("androidx.media3.ui.notification.next")
                addAction("androidx.media3.ui.notification.prev")
            }

        /**
         * A static nested class with no link to a service instance, so it works only through the
         * companion's fields. Example: loadNextAutomatically is true and setStateNext is false, so
         * only next() runs for a next broadcast.
         */
        class NotificationReceiver : BroadcastReceiver() {
            override fun onReceive(
                context: Context?,
                intent: Intent?,
            ) {
                // A null intent gives a null action, which matches no branch, so nothing happens.
                when (intent?.action) {
                    "androidx.media3.ui.notification.next" -> {
                        msPlayer?.get()?.next()
                        // Verificar si se debe cargar automáticamente el siguiente mensaje
                        if (msConfig?.loadNextAutomatically == true && msMiniPlayerConfig?.setStateNext == true) {
                            msPlayer?.get()?.playNext()
                        }
                    }
                    "androidx.media3.ui.notification.prev" -> {
                        msPlayer?.get()?.previous()
                        // Verificar si se debe cargar automáticamente el mensaje anterior
                        if (msConfig?.loadNextAutomatically == true && msMiniPlayerConfig?.setStatePrev == true) {
                            msPlayer?.get()?.playPrev()
                        }
                    }
                }
            }
        }
    }

    /**
     * Local binder for callers in the same process; it hands out the service itself or the current
     * weakly held player.
     */
    inner class MusicBinder : android.os.Binder() {
        fun getService(): MediastreamPlayerServiceWithSync {
            return this@MediastreamPlayerServiceWithSync
        }

        fun getPlayerInstance(): MediastreamPlayer? {
            return msPlayer?.get()
        }
    }

    /**
     * Null until onCreate builds it successfully and again after onDestroy; onGetSession returns
     * it as it is.
     */
    var mediaLibrarySession: MediaLibrarySession? = null

    /**
     * For media controller and browser bind intents the superclass returns its own binder, and
     * that binder takes precedence here.
     */
    override fun onBind(intent: Intent?): IBinder {
        val binder = super.onBind(intent)
        return if (binder != null) binder else this.binder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    /**
     * The player is reloaded only when playerConfig is non-null. If reloadPlayer throws, the
     * exception is swallowed and msMiniPlayerConfig keeps its old value, because the assignment
     * comes after that call.
     */
    @OptIn(UnstableApi::class)
    fun updatePlayerData(
        playerConfig: MediastreamPlayerConfig?,
        miniPlayerConfig: MediastreamMiniPlayerConfig,
    ) {
        try {
            // Actualizar la configuración del reproductor principal
            playerConfig?.let {
                msPlayer?.get()?.reloadPlayer(it)
            }

            // Actualizar la configuración del miniplayer
            msMiniPlayerConfig = miniPlayerConfig
        } catch (e: Exception) {
        }
    }

    /**
     * Same result as getMsPlayer; any exception becomes null.
     */
    fun retrieveMsPlayer(): MediastreamPlayer? {
        return try {
            msPlayer?.get()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Order matters: the notification provider is set before the session exists, and the player
     * must exist before the session, because the session wraps the player's inner msPlayer. If any
     * step throws, the error is logged and mediaLibrarySession stays null.
     */
    @OptIn(UnstableApi::class)
    override fun onCreate() {
        super.onCreate()

        EventBus.getDefault().register(this)
        try {
            // The id provider lambda reads notificationId each time a notification is built.
            setMediaNotificationProvider(
                DefaultMediaNotificationProvider(
                    this,
                    DefaultMediaNotificationProvider.NotificationIdProvider { notificationId },
                    channelId,
                    R.string.app_name
                ).apply {
                    // Providing a custom small icon
                    setSmallIcon(R.drawable.ic_launcher)
                })

            Log.d(TAG, "onCreate")

            Log.d(TAG, "Init Player")

            // Runs only when initializeService supplied a config; defaultConfig never receives the
            // account id.
            msConfig?.accountID = msAccountId

            // Used only when msConfig is null, which means initializeService was not called or
            // onDestroy has cleared it.
            val defaultConfig =
                MediastreamPlayerConfig().apply {
                    id = "5d4a071c37beb90719a41611"
                    type = MediastreamPlayerConfig.VideoTypes.EPISODE
                    videoFormat = MediastreamPlayerConfig.AudioVideoFormat.M4A
                    isDebug = true
                    trackEnable = false
                    showControls = true
                    loadNextAutomatically = true
                    appName = "MediastreamAppTest"
                }

            // The service keeps a strong reference to the player while it lives; the shared
            // static field holds it weakly and every use goes through msPlayer?.get().
            heldPlayer =
                MediastreamPlayer(
                    msContext?.get() ?: this,
                    msConfig ?: defaultConfig,
                    msContainer?.get(),
                    msPlayerView?.get() ?: PlayerView(this),
                    msMiniPlayerConfig ?: MediastreamMiniPlayerConfig(),
                    true
                )
            // Replaces any earlier weak reference, so getMsPlayer, MusicBinder and the receiver
            // see this instance from here on.
            msPlayer = WeakReference(heldPlayer)

            // The caller's callback is attached only when initializeService supplied one.
            msPlayerCallback?.let { msPlayer?.get()?.addPlayerCallback(it) }

            // Null when no activity is alive; the session is then built without a session
            // activity.
            val pendingIntent =
                msActivity?.get()?.let { activity ->
                    val intent =
                        Intent(
                            this,
                            activity::class.java,
                        )
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this
                    // activity class. Android 12 and above require an explicit mutability flag, so
                    // FLAG_IMMUTABLE is added there.
                    PendingIntent.getActivity(
                        this,
                        0,
                        intent,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        } else {
                            PendingIntent.FLAG_UPDATE_CURRENT
                        },
                    )
                }

            // Both branches build the same session with the same custom layout; they differ only
            // in setSessionActivity.
            mediaLibrarySession =
                if (pendingIntent != null) {
                    // If the inner player is null, the !! throws, the generic catch below logs it,
                    // and no session is created.
                    MediaLibrarySession.Builder(this, msPlayer?.get()!!.msPlayer!!, callback)
                        .setSessionActivity(pendingIntent)
                        .setCustomLayout(createCustomLayout())
                        .build()
                } else {
                    MediaLibrarySession.Builder(this, msPlayer?.get()!!.msPlayer!!, callback)
                        .setCustomLayout(createCustomLayout())
                        .build()
                }

            // The listener is called when the system refuses to start the service in the
            // foreground.
            setListener(MediaSessionServiceListener())
        } catch (e: IllegalArgumentException) {
            // Both catch blocks only log, so the service keeps running with mediaLibrarySession
            // set to null.
            Log.e(TAG, "Init Player error: ${e.message}")
        } catch (e: Exception) {
            // Handle any other exceptions that occur during the player initialization
            Log.e(TAG, "Init Player error: ${e.message}")
        }
    }

    /**
     * Initialised when the service is constructed, so it already exists when onCreate passes it to
     * the session builder.
     */
    var callback: MediaLibrarySession.Callback = object : MediaLibrarySession.Callback {
        // Copies the default session and player command sets without changes and accepts every
        // controller with them.
        override fun onConnect(session: MediaSession, controller: MediaSession.ControllerInfo): MediaSession.ConnectionResult {
            val connectionResult = super.onConnect(session, controller)
            val availableSessionCommands = connectionResult.availableSessionCommands.buildUpon().build()
            val availablePlayerCommands = connectionResult.availablePlayerCommands.buildUpon().build()
            return MediaSession.ConnectionResult.accept(availableSessionCommands, availablePlayerCommands)
        }

        override fun onPlayerCommandRequest(session: MediaSession, controller: MediaSession.ControllerInfo, playerCommand: Int): Int {
            Log.d(TAG, "onPlayerCommandRequest: $playerCommand")

            // Example: COMMAND_SEEK_TO_NEXT arrives with loadNextAutomatically and setStateNext
            // both true, so next() and playNext() run and RESULT_INFO_SKIPPED is returned. If
            // either flag is false, next() still runs and the command then goes to the superclass.
            when (playerCommand) {
                Player.COMMAND_SEEK_TO_NEXT -> {
                    msPlayer?.get()?.next()
                    // Verificar si se debe cargar automáticamente el siguiente mensaje
                    if (msConfig?.loadNextAutomatically == true && msMiniPlayerConfig?.setStateNext == true) {
                        msPlayer?.get()?.playNext()
                        return SessionResult.RESULT_INFO_SKIPPED
                    }
                }
                Player.COMMAND_SEEK_TO_PREVIOUS -> {
                    msPlayer?.get()?.previous()
                    // Verificar si se debe cargar automáticamente el mensaje anterior
                    if (msConfig?.loadNextAutomatically == true && msMiniPlayerConfig?.setStatePrev == true) {
                        msPlayer?.get()?.playPrev()
                        return SessionResult.RESULT_INFO_SKIPPED
                    }
                }
            }

            // A skip that MediastreamPlayer made itself is not passed on to the player again;
            // otherwise the superclass result decides whether the command is passed on.
            return super.onPlayerCommandRequest(session, controller, playerCommand)
        }

        // Returns RESULT_SUCCESS for every action. That includes INVISIBLE_BUTTON and unknown
        // actions, which match no branch and do nothing.
        @OptIn(UnstableApi::class)
        override fun onCustomCommand(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
            customCommand: SessionCommand,
            args: Bundle,
        ): ListenableFuture<SessionResult> {
            Log.d(TAG, "onCustomCommand: ${customCommand.customAction}")
            when (customCommand.customAction) {
                NEXT_BUTTON -> {
                    msPlayer?.get()?.next()
                    // Verificar si se debe cargar automáticamente el siguiente mensaje
                    if (msConfig?.loadNextAutomatically == true && msMiniPlayerConfig?.setStateNext == true) {
                        msPlayer?.get()?.playNext()
                    }
                }
                PREVIOUS_BUTTON -> {
                    Log.d(TAG, "onCustomCommand: ${customCommand.customAction}")
                    msPlayer?.get()?.previous()
                    // Verificar si se debe cargar automáticamente el mensaje anterior
                    if (msConfig?.loadNextAutomatically == true && msMiniPlayerConfig?.setStatePrev == true) {
                        msPlayer?.get()?.playPrev()
                    }
                }
            }
            return Futures.immediateFuture(SessionResult(SessionResult.RESULT_SUCCESS))
        }

        // Only logs the controller; handling is left to the superclass.
        override fun onMediaButtonEvent(
            session: MediaSession,
            controllerInfo: MediaSession.ControllerInfo,
            intent: Intent,
        ): Boolean {
            Log.d(TAG, "onMediaButtonEvent: ${controllerInfo}")
            return super.onMediaButtonEvent(session, controllerInfo, intent)
        }

        // Returns at once a single item with id ROOT, marked neither playable nor browsable; the
        // caller's params are passed back in the result.
        override fun onGetLibraryRoot(
            session: MediaLibraryService.MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            params: MediaLibraryService.LibraryParams?,
        ): ListenableFuture<LibraryResult<MediaItem>> {
            return Futures.immediateFuture(
                LibraryResult.ofItem(
                    MediaItem
                        .Builder()
                        .setMediaId(ROOT)
                        .setMediaMetadata(
                            MediaMetadata
                                .Builder()
                                .setIsPlayable(false)
                                .setIsBrowsable(false)
                                .setMediaType(MediaMetadata.MEDIA_TYPE_FOLDER_MIXED)
                                .build(),
                        ).build(),
                    params,
                ),
            )
        }

        // Sets each item's URI to its mediaId, so a controller must send a playable URI as the
        // media id. Metadata is kept as it is, and an empty list gives back an empty list.
        override fun onAddMediaItems(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: MutableList<MediaItem>,
        ): ListenableFuture<MutableList<MediaItem>> =
            Futures.immediateFuture(
                mediaItems.map { mediaItem ->
                    mediaItem
                        .buildUpon()
                        .setUri(mediaItem.mediaId)
                        .setMediaMetadata(mediaItem.mediaMetadata)
                        .build()
                }.toMutableList(),
            )
    }

    /**
     * Built once, from msConfig, when the session is created. Example: notificationHasPrevious is
     * true and notificationHasNext is false, giving only the PREVIOUS button. A null msConfig
     * gives an empty layout.
     */
    private fun createCustomLayout(): List<CommandButton> {
        val customLayout: MutableList<CommandButton> = ArrayList()

        if (msConfig?.notificationHasPrevious == true) {
            customLayout.add(
                CommandButton.Builder()
                    .setIconResId(androidx.media3.session.R.drawable.media3_icon_previous)
                    .setDisplayName("PREVIOUS")
                    .setSessionCommand(SessionCommand(PREVIOUS_BUTTON, Bundle()))
                    .build(),
            )
        }

        if (msConfig?.notificationHasNext == true) {
            customLayout.add(
                CommandButton.Builder()
                    .setIconResId(androidx.media3.session.R.drawable.media3_icon_next)
                    .setDisplayName("NEXT")
                    .setSessionCommand(SessionCommand(NEXT_BUTTON, Bundle()))
                    .build(),
            )
        }

        return customLayout
    }

    /**
     * Keeps one slot for each button enabled in the config. When the miniplayer's state flag is
     * off, a disabled transparent button with INVISIBLE_BUTTON fills the slot. Example: both
     * buttons on, setStatePrev false and setStateNext true gives a disabled PREVIOUS slot followed
     * by a working NEXT button.
     */
    private fun updateNotificationActions(
        config: MediastreamPlayerConfig?,
        miniPlayerConfig: MediastreamMiniPlayerConfig?,
    ) {
        val customLayout = ArrayList<CommandButton>()

        if (config?.notificationHasPrevious == true) {
            if (miniPlayerConfig?.setStatePrev == true) {
                customLayout.add(
                    CommandButton.Builder()
                        .setIconResId(androidx.media3.session.R.drawable.media3_icon_previous)
                        .setDisplayName("PREVIOUS")
                        .setSessionCommand(SessionCommand(PREVIOUS_BUTTON, Bundle()))
                        .build(),
                )
            } else {
                customLayout.add(
                    CommandButton.Builder()
                        .setIconResId(R.drawable.transparent)
                        .setDisplayName("PREVIOUS")
                        .setEnabled(false)
                        .setSessionCommand(SessionCommand(INVISIBLE_BUTTON, Bundle()))
                        .build(),
                )
            }
        }

        if (config?.notificationHasNext == true) {
            if (miniPlayerConfig?.setStateNext == true) {
                customLayout.add(
                    CommandButton.Builder()
                        .setIconResId(androidx.media3.session.R.drawable.media3_icon_next)
                        .setDisplayName("NEXT")
                        .setSessionCommand(SessionCommand(NEXT_BUTTON, Bundle()))
                        .build(),
                )
            } else {
                customLayout.add(
                    CommandButton.Builder()
                        .setIconResId(R.drawable.transparent)
                        .setDisplayName("NEXT")
                        .setEnabled(false)
                        .setSessionCommand(SessionCommand(INVISIBLE_BUTTON, Bundle()))
                        .build(),
                )
            }
        }

        // Has no effect while the session is null.
        mediaLibrarySession?.setCustomLayout(customLayout)
    }

    /**
     * Each call registers one more callback on the current player; only onConfigChange and
     * onLiveAudioCurrentSongChanged do any work.
     */
    @OptIn(UnstableApi::class)
    private fun playerLitener() {
        msPlayer?.get()?.addPlayerCallback(
            object : MediastreamPlayerCallback {
                override fun onReady() {
                }

                override fun onPlay() {
                }

                override fun onPause() {
                }

                override fun onEnd() {
                }

                override fun onError(error: String?) {
                }

                override fun onBuffering() {
                }

                override fun onNext() {
                }

                override fun onPrevious() {
                }

                override fun onFullscreen() {
                }

                override fun offFullscreen() {
                }

                override fun onEmbedErrors(error: JSONObject?) {
                }

                override fun onPlaybackErrors(error: JSONObject?) {
                }

                override fun onNewSourceAdded() {
                }

                override fun onLocalSourceAdded() {
                }

                // The incoming config is stored only when loadNextAutomatically is true, but the
                // notification buttons are rebuilt from it in either case. The log shows the
                // imageUrl from before the change.
                override fun onConfigChange(config: MediastreamMiniPlayerConfig?) {
                    Log.d(TAG, "onConfigChange imageUrl: ${msMiniPlayerConfig?.imageUrl}")
                    if (msConfig?.loadNextAutomatically == true) {
                        msMiniPlayerConfig = config
                    }
                    updateNotificationActions(msConfig, config)
                }

                override fun onAdEvents(type: AdEvent.AdEventType) {
                }

                override fun onAdErrorEvent(error: AdError) {
                }

                override fun onCastAvailable(state: Boolean?) {
                }

                override fun onCastSessionStarting() {
                }

                override fun onCastSessionStarted() {
                }

                override fun onCastSessionStartFailed() {
                }

                override fun onCastSessionEnding() {
                }

                override fun onCastSessionEnded() {
                }

                override fun onCastSessionSuspended() {
                }

                override fun onCastSessionResuming() {
                }

                override fun onCastSessionResumed() {
                }

                override fun onCastSessionResumeFailed() {
                }

                override fun onLiveAudioCurrentSongChanged(data: JSONObject?) {
                    Log.d(TAG, "onLiveAudioCurrentSongChanged called: $data")

                    // Live data is used only for LIVE audio with
                    // fillAutomaticallyAudioNotification on and a non-empty JSON object. In every
                    // other case the notification fields come from msConfig.
                    if (msConfig?.fillAutomaticallyAudioNotification == true && msConfig?.type == MediastreamPlayerConfig.VideoTypes.LIVE && msConfig?.playerType == MediastreamPlayerConfig.PlayerType.AUDIO && data!!.length() > 0) {
                        msMiniPlayerConfig?.songName = data.optString("song") ?: msConfig?.notificationSongName ?: ""
                        msMiniPlayerConfig?.description = data.optString("artist", "") ?: msConfig?.notificationDescription ?: ""
                        msMiniPlayerConfig?.imageUrl = data.optString("poster", "") ?: msConfig?.notificationImageUrl ?: ""
                    } else {
                        msMiniPlayerConfig?.songName = msConfig?.notificationSongName ?: ""
                        msMiniPlayerConfig?.description = msConfig?.notificationDescription ?: ""
                        msMiniPlayerConfig?.imageUrl = msConfig?.notificationImageUrl ?: ""
                    }
                    // Color and icon URL are always copied from msConfig, whichever branch ran.
                    msMiniPlayerConfig?.color = msConfig?.notificationColor!!
                    msMiniPlayerConfig?.imageIconUrl = msConfig?.notificationIconUrl!!

                    // Pushes the new song, artist and image into the current media item's
                    // metadata.
                    updateContentNew()
                }
            },
        )
    }

    @UnstableApi
    override fun onUpdateNotification(
        session: MediaSession,
        startInForegroundRequired: Boolean,
    ) {
        super.onUpdateNotification(session, startInForegroundRequired)
    }

    /**
     * A STOP_SERVICE intent takes the service out of the foreground and leaves its notification
     * detached, requests a stop, and runs onDestroy's teardown right away. The superclass result
     * is still returned.
     */
    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        Log.d(TAG, "onStartCommand: action: ${intent?.action}, flags: $flags, startId: $startId")

        if (intent?.action == "STOP_SERVICE") {
            stopForeground(Service.STOP_FOREGROUND_DETACH)
            stopSelf()
            onDestroy()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Replaces the miniplayer config outright, whatever loadNextAutomatically says, then refreshes
     * the metadata.
     */
    fun overrideCurrentMiniPlayerConfig(config: MediastreamMiniPlayerConfig) {
        msMiniPlayerConfig = config
        updateContentNew()
    }

    /**
     * Rebuilds the current item's metadata from msMiniPlayerConfig and replaces the item at its
     * own index. A null songName sets a null title, and a null imageUrl clears the artwork.
     * Example: songName "A" and a null description give title "A" and artist "". With no current
     * item or no player, nothing changes.
     */
    private fun updateContentNew() {
        val songName = msMiniPlayerConfig?.songName
        val description = msMiniPlayerConfig?.description ?: ""
        val albumName = msMiniPlayerConfig?.albumName ?: ""
        val currentMediaItem =
            msPlayer?.get()
                ?.msPlayer
                ?.currentMediaItem
        val currentMediaItemIndex = msPlayer?.get()?.msPlayer?.currentMediaItemIndex ?: 0
        if (currentMediaItem != null) {
            val updatedMediaMetadata =
                currentMediaItem.mediaMetadata.buildUpon()
                    .setTitle(songName)
                    .setArtist(description)
                    .setAlbumTitle(albumName)
                    .setArtworkUri(
                        msMiniPlayerConfig?.imageUrl?.let {
                            Uri.parse(it)
                        },
                    )
                    .build()

            val newMediaItem =
                currentMediaItem.buildUpon()
                    .setMediaMetadata(updatedMediaMetadata)
                    .build()

            // Checked again right before replacing, so a player that has been released or
            // collected in between is skipped.
            if (msPlayer?.get()?.msPlayer?.currentMediaItem != null) {
                msPlayer?.get()?.msPlayer?.replaceMediaItem(currentMediaItemIndex, newMediaItem)
            }
        }
    }

    /**
     * Teardown order: receiver, EventBus, player, then the session's player before the session
     * itself. After that the static fields are cleared; msActivity, msPlayerView, msAccountId and
     * msTrackEnable keep their values. Clearing heldPlayer leaves msPlayer free to resolve to
     * null.
     */
    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        unregisterReceiver()
        EventBus.getDefault().unregister(this)
        msPlayer?.get()?.releasePlayer()
        mediaLibrarySession?.run {
            player.release()
            release()
            mediaLibrarySession = null
        }
        isReceiverRegistered = false
        msContext = null
        msConfig = null
        msContainer = null
        msMiniPlayerConfig = null
        msPlayerCallback = null
        heldPlayer = null
        super.onDestroy()
    }

    /**
     * Calls Context.unregisterReceiver only while the flag is set, then clears the flag.
     */
    private fun unregisterReceiver() {
        if (isReceiverRegistered) {
            unregisterReceiver(myBroadCastReceiver)
            isReceiverRegistered = false
        }
    }

    /**
     * Delegates to the player; does nothing when no player is available.
     */
    fun changeSpeed(playbackSpeed: Float) {
        msPlayer?.get()?.changeSpeed(playbackSpeed)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Stops playback and releases data when app is killed on recents menu
        val player = mediaLibrarySession?.player
        Log.d(TAG, "onTaskRemoved is playing: ${player?.playWhenReady}")
        // The player is released only when playWhenReady is true; the service asks to stop either
        // way.
        if (player != null && player.playWhenReady) {
            player.release()
        }
        stopSelf()
        unregisterReceiver()
    }

    /**
     * Gives every controller the same session, or null if onCreate has not built one.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession? {
        return mediaLibrarySession
    }

    /**
     * Returns early when the channel already exists; otherwise it creates one with Media3's
     * default channel name at default importance.
     */
    @OptIn(UnstableApi::class)
    @RequiresApi(Build.VERSION_CODES.O)
    private fun ensureNotificationChannel(notificationManagerCompat: NotificationManagerCompat) {
        if (Util.SDK_INT < Build.VERSION_CODES.O || notificationManagerCompat.getNotificationChannel(channelId) != null) {
            return
        }

        val channel =
            NotificationChannel(
                channelId,
                getString(androidx.media3.session.R.string.default_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT,
            )
        notificationManagerCompat.createNotificationChannel(channel)
    }

    /**
     * Posts a plain fallback notification when a controller tries to resume playback while the
     * service cannot be started in the foreground.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    @OptIn(UnstableApi::class)
    private inner class MediaSessionServiceListener : Listener {
        /**
         * This method is only required to be implemented on Android 12 or above when an attempt is made
         * by a media controller to resume playback when the {@link MediaSessionService} is in the
         * background.
         */
        override fun onForegroundServiceStartNotAllowedException() {
            val notificationManagerCompat = NotificationManagerCompat.from(this@MediastreamPlayerServiceWithSync)
            ensureNotificationChannel(notificationManagerCompat)
            val pendingIntent =
                TaskStackBuilder.create(this@MediastreamPlayerServiceWithSync).run {
                    // With no live activity the stack is empty, and no content intent is
                    // set.
                    msActivity?.get()?.let {
                        addNextIntent(Intent(this@MediastreamPlayerServiceWithSync, it::class.java))
                    }

                    // The PendingIntent is always created immutable here, because this listener
                    // only targets platform versions that support that flag.
                    val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    if (intentCount == 0) null else getPendingIntent(0, flags)
                }
            // Fixed title and text are used, not the media metadata, and the notification is
            // dismissed when tapped.
            val builder =
                NotificationCompat.Builder(this@MediastreamPlayerServiceWithSync, channelId)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(androidx.media3.session.R.drawable.media3_notification_small_icon)
                    .setContentTitle("Title")
                    .setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText("Description"),
                    )
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
            // Without the notification permission granted, the method returns and nothing is
            // posted.
            if (ActivityCompat.checkSelfPermission(
                    this@MediastreamPlayerServiceWithSync,
                    Manifest.permission.POST_NOTIFICATIONS,
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            // Uses the same id as the media notification, so it replaces that notification.
            notificationManagerCompat.notify(notificationId, builder.build())
        }
    }

    /**
     * Runs on the main thread. It reuses the live player, or builds a new one from the static
     * fields with a bare MediastreamPlayerConfig as the fallback. It then applies msConfig,
     * attaches the event's controller and registers one more callback through playerLitener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        var mPlayer: MediastreamPlayer? = null

        if (msPlayer?.get() != null) {
            mPlayer = msPlayer?.get()
        } else {
            heldPlayer =
                MediastreamPlayer(
                    msContext?.get() ?: this,
                    msConfig ?: MediastreamPlayerConfig(),
                    msContainer?.get(),
                    msPlayerView?.get() ?: PlayerView(this),
                    msMiniPlayerConfig ?: MediastreamMiniPlayerConfig(),
                    true,
                )
            msPlayer = WeakReference(heldPlayer)
            // Read straight back from the new weak reference while heldPlayer still holds the
            // player strongly.
            mPlayer = msPlayer!!.get()
        }
        // Skipped when msConfig is null, so the player keeps its current configuration.
        msConfig?.let { msPlayer?.get()?.updateMsConfig(it) }
        mPlayer?.setPlayer(event.controller)
        playerLitener()
    }

    /**
     * Replaces the miniplayer config and refreshes the current item's metadata; unlike
     * onConfigChange, it leaves the notification buttons unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateNotificationEvent(event: UpdateNotificationEvent) {
        msMiniPlayerConfig = event.config
        updateContentNew()
    }
}
