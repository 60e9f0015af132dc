package com.nordaza.code.net.netobserver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network through ConnectivityManager; a network that is not connected counts as
 * none.
 */
public class Network {

    /** The connected network, or null when there is none. */
    public static NetworkInfo getCurrentActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    /** The subtype of the active network (for mobile data, its generation), -1 without one. */
    public static int getSubType(Context context) {
        NetworkInfo info = getCurrentActiveNetwork(context);
        return info == null ? -1 : info.getSubtype();
    }
}
