/*
 * Answers questions about the active network that ConnectivityManager reports. Each public check
 * fetches that network afresh through activeNetwork, so every result reflects the moment of the
 * call.
 */
package com.nordaza.code.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the active network: connected, over Wi-Fi, or a WAP (proxy) mobile connection.
 */
public class NetworkUtils {

    /**
     * Null when the connectivity service is unavailable or no network is active; every public
     * check then answers false.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when any network is connected.
     */
    public static boolean isConnectNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWap(Context context) {
        NetworkInfo info = activeNetwork(context);
        String extra = info == null ? null : info.getExtraInfo();
        // Needs a connected mobile network whose extra info contains "wap" in any letter case, so
        // an extra info of "CMWAP" matches.
        return isConnectNetwork(context) && info.getType() == ConnectivityManager.TYPE_MOBILE
                && extra != null && extra.toLowerCase().contains("wap");
    }
}
