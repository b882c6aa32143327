package com.raltalin.lamusica.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.raltalin.lamusica.service.PlayerService;

/**
 * Custom notification broadcast receiver that reacts to the broadcasted intents.
 */
public class NotificationBroadcast extends BroadcastReceiver {

    /**
     * The {@link Intent} action used for notification play action.
     */
    public static final String NOTIFY_PLAY = "com.raltalin.lamusica.play";

    /**
     * The {@link Intent} action used for notification pause action.
     */
    public static final String NOTIFY_PAUSE = "com.raltalin.lamusica.pause";

    /**
     * The {@link Intent} action used for notification scan station action.
     */
    public static final String NOTIFY_SCAN = "com.raltalin.lamusica.scan";

    /**
     * The {@link Intent} action used for notification add song to dislike list action.
     */
    public static final String NOTIFY_DISLIKE = "com.raltalin.lamusica.dislike";

    /**
     * The {@link Intent} action used for notification add song to like list action.
     */
    public static final String NOTIFY_LIKE = "com.raltalin.lamusica.like";

    /**
     * The {@link Intent} action used for notification play next song action.
     */
    public static final String NOTIFY_NEXT = "com.raltalin.lamusica.next";

    /**
     * The {@link Intent} action used for notification to remove the current song in the player.
     */
    public static final String NOTIFY_DELETE = "com.raltalin.lamusica.delete";

    /**
     * Called when the BroadcastReceiver is receiving an Intent broadcast.
     *
     * @param context BroadcastReceiver's Context.
     * @param intent A Broadcast intent to be received.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Hardware media button events arrive here alongside the notification actions; each branch
        // maps to a numeric PlayerService command.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Only the key-down event is handled, so a single press is not sent twice on release.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return;

            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // The paused flag is set before the service starts, so the service sees the
                    // new state when it handles the command.
                    PlayerService.paused = false;
                    context.startService(PlayerService.getServiceIntent(context, 8));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    PlayerService.paused = false;
                    context.startService(PlayerService.getServiceIntent(context, 1));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    PlayerService.paused = true;
                    context.startService(PlayerService.getServiceIntent(context, 2));
                    break;
                // Stop leaves the paused flag unchanged.
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    context.startService(PlayerService.getServiceIntent(context, 3));
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    PlayerService.paused = false;
                    context.startService(PlayerService.getServiceIntent(context, 5));
                    break;
                // Previous has no action and falls through to the default, which ignores the key.
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                default:
                    break;
            }
        } else if (intent.getAction().equals(NOTIFY_PLAY)) {
            PlayerService.paused = false;
            context.startService(PlayerService.getServiceIntent(context, 1));
        } else if (intent.getAction().equals(NOTIFY_PAUSE)) {
            PlayerService.paused = true;
            context.startService(PlayerService.getServiceIntent(context, 2));
        } else if (intent.getAction().equals(NOTIFY_NEXT)) {
            PlayerService.paused = false;
            context.startService(PlayerService.getServiceIntent(context, 5));
        } else if (intent.getAction().equals(NOTIFY_DELETE)) {
            context.startService(PlayerService.getServiceIntent(context, 9));
        } else if (intent.getAction().equals(NOTIFY_SCAN)) {
            PlayerService.paused = false;
            Intent serviceIntent = PlayerService.getServiceIntent(context, 10);
            context.startService(serviceIntent);
        } else if (intent.getAction().equals(NOTIFY_LIKE)) {
            context.startService(PlayerService.getServiceIntent(context, 12));
        } else if (intent.getAction().equals(NOTIFY_DISLIKE)) {
            // A disliked song is recorded with command 13 and then skipped with command 5, the
            // same command as next.
            PlayerService.paused = false;
            context.startService(PlayerService.getServiceIntent(context, 13));
            context.startService(PlayerService.getServiceIntent(context, 5));
        }
    }
}
