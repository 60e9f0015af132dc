/*
 * Checks SIM readiness and network reachability through the telephony and connectivity system
 * services.
 */
package com.nordaza.code.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 手机SIM卡与网络状态工具类
 */
public class MobileUtils {
    /**
     * SIM卡是否就绪可用
     */
    public static boolean isCanUseSim(Context context) {
        try {
            TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any state other than ready, such as absent or locked, yields false, as does any
            // exception from the lookup.
            return TelephonyManager.SIM_STATE_READY == mgr.getSimState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否有手机卡且网络畅通
     */
    public static boolean checkPhoneNet(Context context){
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        Log.d("tg","==========sim.state======>"+tm.getSimState());
        if(tm.getSimState()!= TelephonyManager.SIM_STATE_READY){
            return false;
        }else{
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network may be Wi-Fi rather than cellular, so a ready SIM plus any
            // available connection passes.
            NetworkInfo info = manager.getActiveNetworkInfo();
            return  (info != null && info.isAvailable());
        }

    }
}
