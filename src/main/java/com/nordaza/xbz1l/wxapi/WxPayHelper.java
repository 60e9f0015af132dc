/*
 * Sends a WeChat payment request built from a server order and turns WeChat's reply into
 * PayManager.payStatus. One shared instance holds the WeChat API object, created with the
 * application context. pay registers the order's appid and sends the request. handleIntent later
 * passes the reply Intent back, so onResp runs and sets the status.
 */
package com.nordaza.xbz1l.wxapi;

import android.content.Context;
import android.content.Intent;

import com.nordaza.code.activity.pay.PayManager;
import com.nordaza.code.model.PayEntity;
import com.nordaza.code.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Hands a WeChat order (the data of the server's WeChat order reply) to WeChat pay. WeChat
 * answers by starting WXPayEntryActivity, which passes its Intent to handleIntent; the answer
 * sets PayManager.payStatus as the Alipay answer does: 1 paid, 2 failed or cancelled.
 */
public class WxPayHelper implements IWXAPIEventHandler {

    private static WxPayHelper instance;
    private IWXAPI api;

    public static synchronized WxPayHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the shared instance does not hold on to the
            // Activity that first asked for it.
            instance = new WxPayHelper(context.getApplicationContext());
        }
        return instance;
    }

    private WxPayHelper(Context context) {
        api = WXAPIFactory.createWXAPI(context, null);
    }

    public void pay(Context context, PayEntity order) {
        // A null order sends nothing and leaves payStatus unchanged.
        if (order == null) {
            return;
        }
        // The API object was created without an app id, so the order's appid is registered before
        // each request.
        api.registerApp(order.appid);
        PayReq req = new PayReq();
        req.appId = order.appid;
        req.partnerId = order.partnerid;
        req.prepayId = order.prepayid;
        req.packageValue = order.packageValue;
        req.nonceStr = order.noncestr;
        req.timeStamp = order.timestamp;
        req.sign = order.sign;
        api.sendReq(req);
    }

    public void handleIntent(Intent intent) {
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any code other than success, a user cancel included, sets status 2 and shows a failure
        // toast.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            PayManager.getInstance().payStatus = 1;
        } else {
            PayManager.getInstance().payStatus = 2;
            ToastUtil.toast("支付失败");
        }
    }
}
