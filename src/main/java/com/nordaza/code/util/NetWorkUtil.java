/*
 * Delegates to NetworkUtils.isConnectNetwork, so it is true only while the active network is
 * connected.
 */
package com.nordaza.code.util;

import android.content.Context;

public class NetWorkUtil {

    public static boolean checkNetworkConnection(Context context) {
        return NetworkUtils.isConnectNetwork(context);
    }
}
