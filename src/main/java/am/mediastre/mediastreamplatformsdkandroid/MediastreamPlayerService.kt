/*
 * Runs an Android service that hosts one MediastreamPlayer and keeps it alive behind a media
 * notification. The companion object holds the setup passed to initializeService, which must run
 * before the service starts because onCreate builds the player from it. onCreate enters the
 * foreground, creates the player, stores it weakly in the shared msPlayer field and builds a
 * PlayerNotificationManager with a MediaSessionCompat. A broadcast receiver handles the
 * notification's next and previous taps. onStartCommand handles start and stop actions, and on
 * start it refreshes the notification metadata when a live audio song changes. onDestroy releases
 * the player and session and clears the shared setup.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log
import android.widget.FrameLayout

import androidx.core.app.NotificationCompat
import androidx.media.session.MediaButtonReceiver
import androidx.media3.common.Player
import androidx.media3.ui.PlayerNotificationManager
import androidx.media3.ui.PlayerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent

import java.lang.ref.WeakReference

import org.json.JSONObject

class MediastreamPlayerService : Service() {
    private val TAG: String = "MSPlayerService"

    private val mBinder: IBinder = VideoServiceBinder()
    /**
     * Shared by the startup notification and the PlayerNotificationManager, so the media
     * notification replaces the startup one instead of adding a second.
     */
    private var notificationId = 123
    /**
     * Read when onCreate creates the channel and builds the manager, so changing it later does not
     * affect notifications that already exist.
     */
    private var channelId = "miniplayer-channel-01"
    /**
     * Registered at most once per service instance, guarded by isReceiverRegistered, and
     * unregistered in onDestroy or onTaskRemoved.
     */
    private val myBroadCastReceiver: BroadcastReceiver = Companion.NotificationReceiver()
    private var channelName = "miniplayer channel"
    private var heldPlayer: MediastreamPlayer? = null

    companion object {
        /**
         * Context, activity, container and view are held weakly, so any of them can read as null
         * once the screen that supplied them is gone.
         */
        private var msContext: WeakReference<Context>? = null
        private var msActivity: WeakReference<Activity>? = null

        private var msConfig: MediastreamPlayerConfig? = null

        private var msContainer: WeakReference<FrameLayout>? = null
        private var msMiniPlayerConfig: MediastreamMiniPlayerConfig? = null
        private var msPlayerCallback: MediastreamPlayerCallback? = null
        private lateinit var msPlayerView: WeakReference<PlayerView>

        private var msTrackEnable: Boolean = false
        private var msAccountId: String = ""

        private var msPlayer: WeakReference<MediastreamPlayer?>? = null
        /**
         * Returns null both before any player exists and after the weak reference has been
         * cleared.
         */
        fun getMsPlayer(): MediastreamPlayer? {
            return if(msPlayer != null) msPlayer?.get() else null
        }
         class NotificationReceiver : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // These are the action strings PlayerNotificationManager uses for its next and
                // previous buttons, so this receiver sees the same taps the manager handles.
                when (intent?.action) {
                    "androidx.media3.ui.notification.next" -> {
                        msPlayer?.get()?.next()
                        // if loadNextAutomatically will play next video by default
                        if(msConfig?.loadNextAutomatically == true) {
                            msMiniPlayerConfig?.let {
                                if(it.setStateNext) msPlayer?.get()?.playNext()
                            }
                        }
                    }
                    "androidx.media3.ui.notification.prev" -> {
                        msPlayer?.get()?.previous()
                        // Mirrors the next branch: previous() always runs, and playPrev() also
                        // runs only when both loadNextAutomatically and setStatePrev are true.
                        if(msConfig?.loadNextAutomatically == true) {
                            msMiniPlayerConfig?.let {
                                if(it.setStatePrev) msPlayer?.get()?.playPrev()
                            }
                        }
                    }
                }
            }
        }
        /**
         * A single shared filter, used to register the receiver in setupPlayerNotificationManager.
         */
        val intentFilter = IntentFilter().apply {
            addAction(
                "androidx.media3.ui.notification.next"
            )
            addAction(
                "androidx.media3.ui.notification.prev"
            )
        }

        /**
         * Only stores its arguments and starts nothing, so it must be called before the service is
         * started. Otherwise onCreate finds msContainer null and creates no player.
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
            playerCallback: MediastreamPlayerCallback,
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
    }

     /**
      * Both accessors affect only channels and managers created after the call, because channelId
      * is read once during onCreate.
      */
     fun getChannelId(): String {
        return channelId
    }

    fun setChannelId( channelId: String) {
        this.channelId = channelId
    }

    /**
     * Every bind returns the same VideoServiceBinder, through which a client reaches the service,
     * the weak player reference and the media session.
     */
    override fun onBind(intent: Intent?): IBinder? {
        // Return the communication channel to the service.
        return mBinder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    fun updatePlayerData(
        playerConfig: MediastreamPlayerConfig?,
        miniPlayerConfig: MediastreamMiniPlayerConfig,
    ) {
        // If reloadPlayer throws, the exception is swallowed and msMiniPlayerConfig keeps its old
        // value, because the assignment comes after the reload.
        try {
            playerConfig?.let {
                msPlayer?.get()?.reloadPlayer(it)
            }
            msMiniPlayerConfig = miniPlayerConfig
        } catch (e: Exception) {
        }
    }

    /**
     * Returns null if onCreate failed to create a player or the weak reference has been cleared.
     */
    fun retrieveMsPlayer(): MediastreamPlayer? {
        try {
            return msPlayer?.get()
        } catch (e: Exception) {}
        return null
    }

    override fun onCreate() {
        try {
            // Checked first so a missing initializeService call fails before startForeground. The
            // IllegalArgumentException is caught below and only logged, which leaves the service
            // running with no player or notification manager.
            if (msContainer == null) {
                throw IllegalArgumentException("MediastreamPlayer constructor - msContainer can't be null")
            }
            // Puts the service in the foreground straight away, which Android expects soon after a
            // service is started with startForegroundService.
            doForegroundThings()
            Log.d(TAG, "onCreate")
            super.onCreate()
            Log.d(TAG, "Init Player")
            // Copies the account id into the shared config before the player is built from it. The
            // !! dereferences below throw NullPointerException into the generic catch if config,
            // container or view is missing.
            msConfig?.accountID = msAccountId
            // The service keeps a strong reference to the player while it lives; the shared
            // static field holds it weakly and every use goes through msPlayer?.get().
            heldPlayer =
                MediastreamPlayer(
                    msContext?.get() ?: this,
                    msConfig!!,
                    msContainer!!.get()!!,
                    msPlayerView.get()!!,
                    msMiniPlayerConfig,
                )
            msPlayer = WeakReference(heldPlayer)
            // Attaches the caller's callback to the new player before the notification manager is
            // bound to it.
            msPlayerCallback?.let { msPlayer?.get()?.addPlayerCallback(it) }
            // Runs last because the manager and session need the player that was just created.
            setupPlayerNotificationManager()
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Init Player error: ${e.message}")
        } catch (e: Exception) {
            Log.e(TAG, "Init Player error: ${e.message}")
        }
    }

    /**
     * Uses minimum importance, so this channel's notifications stay quiet. Creating a channel
     * whose id already exists does not change that channel's importance.
     */
    private fun createNotificationChannel() {
        val channel =
            NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_MIN,
            )
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Builds a minimal, hidden, low-priority notification only to satisfy startForeground. The
     * media notification later posted under the same notificationId takes its place.
     */
    private fun doForegroundThings() {
        createNotificationChannel()
        val notification =
            NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(msMiniPlayerConfig?.songName ?: "")
                .setContentText(msMiniPlayerConfig?.description ?: "")
                .setOngoing(false)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build()
        notification.flags = Notification.FLAG_AUTO_CANCEL
        startForeground(notificationId, notification)
    }

    inner class VideoServiceBinder : Binder() {
        fun getService(): MediastreamPlayerService {
            // Return this instance of VideoService so clients can call public methods
            return this@MediastreamPlayerService
        }
        // to get the instance of the full player from the activity
        fun getMsPlayerInstance(): WeakReference<MediastreamPlayer?>? {
            return msPlayer
        }
        /**
         * Throws UninitializedPropertyAccessException if called before
         * setupPlayerNotificationManager has run, because mediaSession is lateinit.
         */
        fun getMediaSession(): MediaSessionCompat {
            return mediaSession
        }
    }

    inner class MediastreamPlayerBinder : Binder() {
        fun getService(): MediastreamPlayerService {
            return this@MediastreamPlayerService
        }
    }

    // media notification setup
    private lateinit var playerNotificationManager: PlayerNotificationManager
    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var mediaDescriptionAdapter: PlayerNotificationManager.MediaDescriptionAdapter
    private lateinit var notificationListener: PlayerNotificationManager.NotificationListener

    private fun setupPlayerNotificationManager() {

        // Ties the service's foreground state to the media notification: an ongoing notification,
        // such as during playback, keeps the service in the foreground.
        notificationListener =  object : PlayerNotificationManager.NotificationListener {
            override fun onNotificationPosted(
                notificationId: Int,
                notification: Notification,
                onGoing: Boolean
            ) {
                try {
                    if (onGoing) {
                        startForeground(notificationId, notification)
                    } else {
                        // Passing false leaves the service in the background but keeps the
                        // notification visible, so the user can still resume from it.
                        stopForeground(false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onNotificationCancelled(
                notificationId: Int,
                dismissedByUser: Boolean
            ) {
                try {
                    // The user dismissing the notification, or the manager cancelling it, stops
                    // the whole service and so reaches onDestroy.
                    stopForeground(true)
                    stopSelf()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        Log.d(TAG, "msMiniPlayerConfig?.songName: ${msMiniPlayerConfig?.songName}")

        mediaDescriptionAdapter = object : PlayerNotificationManager.MediaDescriptionAdapter{
             override fun createCurrentContentIntent(player: Player): PendingIntent? {
                // Tapping the notification launches the activity class registered in
                // initializeService. If that activity has been collected, null is returned and the
                // notification has no tap action.
                msActivity?.get()?.let {activity->
                    val i = Intent(this@MediastreamPlayerService, activity.javaClass)
                    val flags =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        }else{
                            PendingIntent.FLAG_UPDATE_CURRENT
                        }
                    // Return a PendingIntent that launches the registered activity
                    return PendingIntent.getActivity(
                        this@MediastreamPlayerService,
                        0,
                        i,
                        flags
                    )
                }
                return null
            }

             override fun getCurrentContentText(player: Player): String {
                // Prefers the config's notificationDescription. For example, if it is "" and the
                // mini-player description is "Live", the text shown is "Live".
                return if (!msConfig?.notificationDescription.isNullOrEmpty()) msConfig?.notificationDescription ?: ""
                else msMiniPlayerConfig?.description ?: ""
            }

             override fun getCurrentContentTitle(player: Player): String {
                // Same precedence as the text: a non-empty notificationSongName wins, otherwise
                // the mini-player songName, otherwise "".
                return if (!msConfig?.notificationSongName.isNullOrEmpty()) msConfig?.notificationSongName ?: ""
                else msMiniPlayerConfig?.songName ?: ""
            }

             override fun getCurrentLargeIcon(
                player: Player,
                callback: PlayerNotificationManager.BitmapCallback,
            ): Bitmap? {
                // Returns null straight away, which tells the manager to wait. Once Glide finishes
                // loading, callback.onBitmap hands the image over and the notification is rebuilt
                // with it.
                try {
                    Log.d(TAG, "getCurrentLargeIcon: ${msMiniPlayerConfig?.imageUrl ?: "test"}")
                    Glide.with(msContext?.get() ?: this@MediastreamPlayerService)
                        .asBitmap()
                        .load(msMiniPlayerConfig?.imageUrl ?: "")
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }

                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                callback.onBitmap(resource)
                            }

                        })
                } catch (e: Exception) {

                }
                return null
            }
        }



        val prev = msMiniPlayerConfig?.setStatePrev ?: false
        val next = msMiniPlayerConfig?.setStateNext  ?: false

        playerNotificationManager = PlayerNotificationManager.Builder(
            /* context= */ this,
            notificationId,
            channelId
        )
            .setChannelNameResourceId(R.string.notification_Channel_name)
            .setChannelDescriptionResourceId(R.string.notification_Channel_Description)
            .setMediaDescriptionAdapter(mediaDescriptionAdapter)
            .setNotificationListener(notificationListener)
            .build()
            .apply {
                // Previous and next buttons appear only when the player config enables them.
                // onConfigChange can later switch them off for individual items.
                setUsePreviousAction(msConfig?.notificationHasPrevious ?: false)
                setUseNextAction(msConfig?.notificationHasNext ?: false)
                msConfig?.let { setSmallIcon(it.notificationIconUrl) }
                setUseFastForwardAction(false)
                // Public visibility shows the full notification content on the lock screen, unlike
                // the secret startup notification.
                setVisibility(Notification.VISIBILITY_PUBLIC)
                setUseRewindAction(false)
                setPriority(NotificationCompat.PRIORITY_MAX)
            }
        // Setting the session active lets it receive media button events, which onStartCommand
        // forwards through MediaButtonReceiver.
        mediaSession = MediaSessionCompat(msPlayer?.get()?.playerContext ?: this, TAG).apply {
            isActive = true
        }
        // When notificationColor equals -1, the session token is attached and the system styles
        // the notification. Any other value colors it with the mini-player color. updateContent
        // repeats this choice.
        if (msConfig?.notificationColor == -1)
            playerNotificationManager.setMediaSessionToken(mediaSession.sessionToken)
        else {
            playerNotificationManager.setColorized(true)
            msMiniPlayerConfig?.let {
                playerNotificationManager.setColor(it.color)
            }
        }

        if(!isReceiverRegistered) {
            isReceiverRegistered = true
            // Android 13 and later take an explicit export flag when registering receivers. Older
            // versions use the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                registerReceiver(myBroadCastReceiver, intentFilter, RECEIVER_EXPORTED)
            }else{
                registerReceiver(myBroadCastReceiver, intentFilter)
            }
        }

        // Binding the Player makes the manager start posting notifications, and those
        // notifications drive the listener above.
        playerNotificationManager.setPlayer(msPlayer?.get()?.getMsPlayer())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand: action: ${intent?.action}, flags: $flags, startId: $startId")
        try {
            // Routes media button intents to the session, but only once onCreate has built it.
            if (::mediaSession.isInitialized) MediaButtonReceiver.handleIntent(mediaSession, intent)
            // A null intent arrives when the system restarts a sticky service. Returning
            // START_NOT_STICKY then stops further restarts.
            if (intent == null) {
                return Service.START_NOT_STICKY
            } else if (intent.action == getPackageName() + ".action.startforeground") {
                msPlayer?.get()?.addPlayerCallback(object : MediastreamPlayerCallback {
                    override fun onLiveAudioCurrentSongChanged(data: JSONObject?) {
                        Log.d(TAG, "onLiveAudioCurrentSongChanged called: $data")
                        // Song data is used only when automatic filling is on, the content is live
                        // audio and the JSON is non-empty. Any other case resets the fields from
                        // the config's fixed notification values.
                        if(msConfig?.fillAutomaticallyAudioNotification == true && msConfig?.type == MediastreamPlayerConfig.VideoTypes.LIVE && msConfig?.playerType == MediastreamPlayerConfig.PlayerType.AUDIO && data!!.length() > 0) {
                            msMiniPlayerConfig?.let {
                                // For example, the data {"song":"A","artist":"B"} gives songName
                                // "A", description "B" and imageUrl "", because optString returns
                                // "" for a missing key.
                                it.songName = data.optString("song") ?: msConfig?.notificationSongName ?: ""
                            }
                            msMiniPlayerConfig?.let {
                                it.description = data.optString("artist", "") ?: msConfig?.notificationDescription ?: ""
                            }
                            msMiniPlayerConfig?.let {
                                it.imageUrl = data.optString("poster", "") ?: msConfig?.notificationImageUrl ?: ""
                            }
                        }else{
                            msMiniPlayerConfig?.let {
                                it.songName = msConfig?.notificationSongName ?: ""
                            }
                            msMiniPlayerConfig?.let {
                                it.description = msConfig?.notificationDescription ?: ""
                            }
                            msMiniPlayerConfig?.let {
                                it.imageUrl = msConfig?.notificationImageUrl ?: ""
                            }
                        }

                        msMiniPlayerConfig?.let {
                            // The color and icon are copied from the config on every song change,
                            // so updateContent below colors and styles with current values.
                            it.color = msConfig?.notificationColor!!
                        }
                        msMiniPlayerConfig?.let {
                            it.imageIconUrl = msConfig?.notificationIconUrl!!
                        }
                        // Pushes the new values into the session metadata and rebuilds the
                        // notification.
                        updateContent()
                    }


                    override fun onLocalSourceAdded() {}

                    override fun onNewSourceAdded() {}

                    override fun onPlay() {}

                    override fun onPause() {}

                    override fun onEnd() {}

                    override fun onConfigChange(config: MediastreamMiniPlayerConfig?) {
                        Log.d(TAG, "onConfigChange imageUrl: ${msMiniPlayerConfig?.imageUrl}")
                        // The new mini-player config replaces the shared one only in auto-advance
                        // mode. The button toggles below apply either way.
                        if(msConfig?.loadNextAutomatically == true) msMiniPlayerConfig = config
                        if(msConfig?.notificationHasPrevious == true)
                            // A button is shown only if the config enables it and the item allows
                            // it. For example, with notificationHasNext true and setStateNext
                            // false, the next button is hidden.
                            playerNotificationManager.setUsePreviousAction(config?.setStatePrev == true)
                        if(msConfig?.notificationHasNext == true)
                            playerNotificationManager.setUseNextAction(config?.setStateNext == true)
                    }

                    override fun onReady() {}

                    override fun offFullscreen() {}

                    override fun onError(error: String?) {}

                    override fun onBuffering() {}

                    override fun onFullscreen() {}

                    override fun onPrevious() {}

                    override fun onNext() {}

                    override fun onEmbedErrors(error: JSONObject?) {}

                    override fun onAdEvents(type: AdEvent.AdEventType) {}

                    override fun onAdErrorEvent(error: AdError) {}

                    override fun onCastAvailable(isConnected: Boolean?) {}

                    override fun onCastSessionStarting() {}

                    override fun onCastSessionStarted() {}

                    override fun onCastSessionStartFailed() {}

                    override fun onCastSessionEnding() {}

                    override fun onCastSessionEnded() {}

                    override fun onCastSessionResumed() {}

                    override fun onCastSessionResuming() {}

                    override fun onCastSessionResumeFailed() {}

                    override fun onCastSessionSuspended() {}

                    override fun onPlaybackErrors(error: JSONObject?) {}
                })
            } else if (intent.action == getPackageName() + ".action.stopforeground") {
                stopForeground(true)
                stopSelf()
            }
            // Returned for start, stop and unrecognised actions alike, so Android may recreate the
            // service after killing it.
            return START_STICKY
        } catch (e: Exception) {
            Log.e(TAG, "Error onStartCommand: ${e.message}")
        }
        // Tells Android to not recreate the service if killed
        return START_NOT_STICKY
    }

    /**
     * Needs setupPlayerNotificationManager to have run, because updateContent uses mediaSession
     * and playerNotificationManager directly.
     */
    fun overrideCurrentMiniPlayerConfig(config: MediastreamMiniPlayerConfig) {
        msMiniPlayerConfig = config
        updateContent()
    }

    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered, so this flag guards both registerReceiver and unregisterReceiver.
     */
    private var isReceiverRegistered = false

    private fun updateContent() {
        Log.d(TAG, "msMiniPlayerConfig?.imageUrl: ${msMiniPlayerConfig?.imageUrl}")
        // Starts as the launcher icon, so the session metadata has artwork even without an image
        // URL.
        var mLargeIconBitmap: Bitmap? = BitmapFactory.decodeResource(
            resources,
            R.mipmap.ic_launcher
        )

        Glide.with(this)
            .asBitmap()
            .load(msMiniPlayerConfig?.imageUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    mLargeIconBitmap = resource
                }
            })

        // A null mini-player config leaves the title null and the artist and album as "".
        mediaSession.setMetadata(
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, msMiniPlayerConfig?.songName)
                .putString(
                    MediaMetadataCompat.METADATA_KEY_ARTIST,
                    msMiniPlayerConfig?.description ?: ""
                )
                .putString(
                    MediaMetadataCompat.METADATA_KEY_ALBUM,
                    msMiniPlayerConfig?.albumName ?: ""
                )
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, mLargeIconBitmap)
                .build()
        )

        if (msConfig?.notificationColor == -1)
            playerNotificationManager.setMediaSessionToken(mediaSession.sessionToken)
        else {
            playerNotificationManager.setColorized(true)
            msMiniPlayerConfig?.let {
                playerNotificationManager.setColor(it.color)
            }
        }
        msConfig?.let {
            playerNotificationManager.setSmallIcon(it.notificationIconUrl)
        }
        // Makes the manager rebuild the notification, asking the description adapter again for the
        // title, text and large icon.
        playerNotificationManager.invalidate()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
        // The receiver is removed before the player is released, so a late next or previous tap
        // finds no registered receiver.
        unregisterReceiver()
        isReceiverRegistered = false
        // The manager is detached from the player before the player is released, so it stops
        // observing a player that is being torn down.
        if (::playerNotificationManager.isInitialized) playerNotificationManager.setPlayer(null)
        if (::mediaSession.isInitialized) mediaSession.release()
        msPlayer?.get()?.releasePlayer()
        // Clearing the shared setup means a new initializeService call is needed before the
        // service is started again. Otherwise onCreate finds msContainer null.
        msContext = null
        msConfig = null
        msContainer = null
        msMiniPlayerConfig = null
        msPlayerCallback = null
        msPlayer = null
        heldPlayer = null
        stopForeground(true)
        stopSelf()
    }

    private fun unregisterReceiver() {
        if(isReceiverRegistered){
            this@MediastreamPlayerService.unregisterReceiver(myBroadCastReceiver)
            isReceiverRegistered = false
        }
    }

    /**
     * Does nothing when there is no live player.
     */
    fun changeSpeed(playbackSpeed:Float) {
        msPlayer?.get()?.changeSpeed(playbackSpeed)
    }

    /**
     * Swiping the app's task away stops the service, so playback does not outlive the app's
     * screens.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        stopSelf()
        unregisterReceiver()
    }
}
