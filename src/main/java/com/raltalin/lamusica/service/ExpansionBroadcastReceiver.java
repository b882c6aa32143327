package com.raltalin.lamusica.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The alarm receiver that the expansion downloader wakes up through (see
 * ExpansionDownloaderService.getAlarmReceiverClassName): it starts the downloader service again.
 */
public class ExpansionBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm's intent is not read: every alarm starts the same downloader service, whatever
        // the intent carries.
        context.startService(new Intent(context, ExpansionDownloaderService.class));
    }
}
