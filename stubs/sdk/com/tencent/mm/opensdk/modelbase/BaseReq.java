/*
 * Stand-in for the WeChat OpenSDK's BaseReq (com.tencent.mm.opensdk.modelbase): a request that
 * the app hands to WeChat.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
