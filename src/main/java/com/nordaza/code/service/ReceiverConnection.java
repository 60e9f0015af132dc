/*
 * Listens for a broadcast and, if Wi-Fi or mobile data reports CONNECTED, starts ServiceKTS with
 * command 1000 so that pending course scores are uploaded once the network is back. Any exception
 * while querying connectivity or starting the service is logged as a warning and dropped.
 */
package com.nordaza.code.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.nordaza.code.base.Constants;
import com.nordaza.code.base.KutingshuoLibrary;

public class ReceiverConnection extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // getNetworkInfo can return null on devices without that radio; such a radio
            // is treated as not connected.
            NetworkInfo.State wifiState = wifi != null ? wifi.getState() : null;
            NetworkInfo mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State mobileState = mobile != null ? mobile.getState() : null;
            // The constants sit on the left, so a null state from a missing radio just compares
            // false; one connected network is enough.
            if (NetworkInfo.State.CONNECTED == wifiState || NetworkInfo.State.CONNECTED == mobileState) {
                Intent intent2 = new Intent(KutingshuoLibrary.getInstance(), ServiceKTS.class);
                // Command 1000 selects the course score upload branch in ServiceKTS; a repeat
                // arriving while that upload is in flight is dropped there.
                intent2.putExtra(Constants.EXTRA_COMMAND_TYPE, 1000);
                intent2.putExtra(Constants.EXTRA_INDEX, -1);
                context.startService(intent2);
            }
        } catch (Exception exp) {
            Log.w(getClass() + ".onReceive()", "ConnectionReceiver.onReceive() Exp:" + exp.getMessage());
        }
    }
}
