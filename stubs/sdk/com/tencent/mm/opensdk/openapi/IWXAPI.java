/*
 * Stand-in for the WeChat OpenSDK's IWXAPI (com.tencent.mm.opensdk.openapi): registers the app
 * with WeChat, hands it requests, and reads WeChat's answers from the Intent it sends back.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
