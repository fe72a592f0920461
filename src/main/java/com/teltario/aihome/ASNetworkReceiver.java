/*
 * Responds to connectivity broadcasts by working out whether the active network is connected or
 * connecting and whether it is Wi-Fi. It then passes both flags to the engine singleton.
 */
package com.teltario.aihome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.teltario.engine.AiHomeEngine;

public class ASNetworkReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean isConnected = false;
        boolean isWiFi = false;

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // With no active network both flags stay false, so the engine is told the device is
        // offline.
        if (networkInfo != null)
        {
            // Also counts a network that is still connecting as connected.
            isConnected = networkInfo.isConnectedOrConnecting();
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                isWiFi = true;
            }
            else
            {
                isWiFi = false;
            }
        }

        AiHomeEngine dataEngine = AiHomeEngine.getInstance();
        dataEngine.networkUpdateState(isConnected, isWiFi);
    }

}
