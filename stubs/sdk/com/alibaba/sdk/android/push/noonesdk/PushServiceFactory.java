/*
 * Stand-in for the Alibaba push SDK's PushServiceFactory (com.alibaba.sdk.android.push.noonesdk).
 * The device id is made once per install and kept in the app's own preferences file; registering
 * always succeeds, with the answer on the main thread. No messages are ever pushed here.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {

    private static final String PREFS = "cloudpush";
    private static final String KEY_DEVICE_ID = "deviceId";

    private static String deviceId;

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
    }

    public static CloudPushService getCloudPushService() {
        return new CloudPushService() {
            @Override
            public void register(Context context, final CommonCallback callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(deviceId);
                    }
                });
            }

            @Override
            public String getDeviceId() {
                return deviceId;
            }
        };
    }
}
