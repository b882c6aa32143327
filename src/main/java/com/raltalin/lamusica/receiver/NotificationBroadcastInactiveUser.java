package com.raltalin.lamusica.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltalin.lamusica.service.PlayerService;

/**
 * Custom notification broadcast receiver that reacts for inactive users.
 */
public class NotificationBroadcastInactiveUser extends BroadcastReceiver {

    /**
     * The {@link Intent} action used for notification play action.
     */
    public static final String NOTIFY_PLAY = "com.raltalin.lamusica.play";

    /**
     * The {@link Intent} action used for dismissing notification.
     */
    public static final String NOTIFY_DISMISS = "com.raltalin.lamusica.dismiss";

    /**
     * Called when the BroadcastReceiver is receiving an Intent broadcast.
     *
     * @param context BroadcastReceiver's Context.
     * @param intent A Broadcast intent to be received.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // This receiver uses its own command codes, 17 and 16, which are distinct from the ones in
        // NotificationBroadcast even though the play action string is the same.
        if (intent.getAction().equals(NOTIFY_PLAY)) {
            context.startService(PlayerService.getServiceIntent(context, 17));
        } else if (intent.getAction().equals(NOTIFY_DISMISS)) {
            context.startService(PlayerService.getServiceIntent(context, 16));
        }
    }
}
