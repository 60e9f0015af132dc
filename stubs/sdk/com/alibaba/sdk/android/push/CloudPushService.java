/*
 * Stand-in for the Alibaba push SDK's CloudPushService (com.alibaba.sdk.android.push); the
 * service itself is made by PushServiceFactory.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    void register(Context context, CommonCallback callback);

    String getDeviceId();
}
