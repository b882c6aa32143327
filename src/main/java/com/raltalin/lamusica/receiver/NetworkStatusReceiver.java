/*
 * Shows a short error toast when a broadcast arrives and neither Wi-Fi nor mobile data is
 * connected. Each network type is queried on its own, and a type that returns no entry counts as
 * disconnected.
 */
package com.raltalin.lamusica.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.raltalin.lamusica.R;

public class NetworkStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConn = networkInfo != null && networkInfo.isConnected();
        // The same variable is reused for the mobile query, so the Wi-Fi result must be captured
        // in isWifiConn before this line.
        networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A device that reports no mobile network counts as not connected on mobile.
        {
            boolean isMobileConn = networkInfo != null && networkInfo.isConnected();
            if (!(isWifiConn || isMobileConn)) {
                Toast.makeText(context, R.string.err_network, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
