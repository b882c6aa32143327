/*
 * Builds and posts an ongoing media-style notification for the current track, taking title,
 * subtitle, large icon and tap target from a MediaControllerCompat bound to the session token
 * passed in. Constructing the class registers the notification channel first, so showNotification
 * can post to NOW_PLAYING_CHANNEL_ID at once, and hideNotification removes the notification by the
 * same fixed ID. Each of the six buttons sends a broadcast whose intent action is one of the
 * string constants below. The content is read only when the notification is built, so
 * showNotification must be called again after the metadata changes.
 */
package com.raltalin.lamusica.listener20

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat

import androidx.core.app.NotificationCompat

import com.google.android.exoplayer2.ExoPlayer
import com.raltalin.lamusica.R
import com.raltalin.lamusica.service20.LaMusicaService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

const val NOW_PLAYING_CHANNEL_ID = "com.raltalin.lamusica"
/**
 * Every post uses this one ID, so a later notify replaces the shown notification instead of adding
 * a second one.
 */
const val NOW_PLAYING_NOTIFICATION_ID = 45881
/**
 * These strings are both the broadcast actions and the button titles, because createAction passes
 * the same value for both.
 */
const val PLAY = "play"
const val PAUSE = "pause"
const val NEXT = "next"
const val BACKWARD = "backward"
const val FORWARD = "forward"
const val SCAN = "scan"
private const val TAG = "NotificationManager"

class LaMusicaNotificationManager(
    private val context: Context,
    private val player: ExoPlayer,
    sessionToken: MediaSessionCompat.Token,
    private val laMusicaService: LaMusicaService
) {
    private val serviceJob = SupervisorJob()
    private val serviceScope = CoroutineScope(Dispatchers.Main + serviceJob)
    private val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val mediaController = MediaControllerCompat(context, sessionToken)

    init {
        createNotificationChannel()
    }

    /**
     * Creating a channel whose ID already exists updates its name and description and does not add
     * a second channel.
     */
    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            NOW_PLAYING_CHANNEL_ID,
            context.getString(R.string.channel_name),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = context.getString(R.string.channel_description)
        }
        notificationManager.createNotificationChannel(channel)
    }

    fun showNotification() {
        val notification = buildNotification()
        notificationManager.notify(NOW_PLAYING_NOTIFICATION_ID, notification)
    }

    fun hideNotification() {
        notificationManager.cancel(NOW_PLAYING_NOTIFICATION_ID)
    }

    /**
     * When the session has no metadata yet, the ?. chains give null, and the notification is built
     * with no title, text or large icon.
     */
    fun buildNotification(): android.app.Notification {
        // Obtener iconos para los botones usando referencias directas y compatibles
        val playIcon = R.drawable.exo_icon_play
        val pauseIcon = R.drawable.exo_icon_pause
        val nextIcon = R.drawable.exo_icon_next
        val backwardIcon = R.drawable.ic_backward_15_miniplayer
        val forwardIcon = R.drawable.ic_forward_15_miniplayer
        val recycleIcon = R.drawable.ic_scan
        
        // Media-style notification built from the session's current metadata
        val notificationBuilder = NotificationCompat.Builder(context, NOW_PLAYING_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_sbs_48)
            .setContentTitle(mediaController.metadata?.description?.title)
            .setContentText(mediaController.metadata?.description?.subtitle)
            .setLargeIcon(mediaController.metadata?.description?.iconBitmap)
            .setContentIntent(mediaController.sessionActivity)
            .setStyle(
                androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mediaController.sessionToken)
            )
            .addAction(
                createAction(PLAY, playIcon)
            )
            .addAction(
                createAction(PAUSE, pauseIcon)
            )
            .addAction(
                createAction(NEXT, nextIcon)
            )
            .addAction(
                createAction(BACKWARD, backwardIcon)
            )
            .addAction(
                createAction(FORWARD, forwardIcon)
            )
            .addAction(
                createAction(SCAN, recycleIcon)
            )
            .setOngoing(true)

        return notificationBuilder.build()
    }

    private fun createAction(action: String, iconRes: Int): NotificationCompat.Action {
        // Setting the package limits delivery of the broadcast to receivers in this app.
        val intent = Intent(action).setPackage(context.packageName)
        // All six PendingIntents use request code 0, but each intent has a different action, so
        // the system treats them as six separate PendingIntents.
        return NotificationCompat.Action(
            iconRes,
            action,
            PendingIntent.getBroadcast(
                context,
                0,
                intent,
                pendingIntentsCompatFlags()
            )
        )
    }

    /**
     * From API 31 the system requires a mutability flag, so FLAG_MUTABLE is returned there. Below
     * that, FLAG_UPDATE_CURRENT replaces the extras of a PendingIntent that matches.
     */
    private fun pendingIntentsCompatFlags(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    }
}
