package com.nordaza.code.activity.pay;

import android.app.Activity;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.model.PayEntity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.ModelParser;

/**
 * The state of the payment in progress, shared by the screens that sell content: a pay screen
 * sets payStatus to 1 when a payment went through, and the screen that opened it, back in front,
 * unlocks its content and sets payStatus to 2. Web payments report through setPaySuccess.
 */
public class PayManager {
    private static PayManager instance;

    /** 0: no payment; 1: a payment just went through; 2: handled, or failed. */
    public int payStatus = 0;
    public boolean isPaying = false;
    public String tradeNo = "";
    private boolean paySuccess = false;
    private static String payInfo = "";

    /** A screen that pays for books itself. */
    public interface PayCallback {
        void onPayCallback(int payType, boolean payResult, String orderNum, String payAmount, String extJson);

        void onWechatPay(PayEntity entity);
    }

    /**
     * Synchronized so two threads asking first still share one instance.
     */
    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /** A web payment's success, or a WeChat or Alipay answer that the payment went through. */
    public boolean isPaySuccess() {
        // True on either path, so callers need not know how the payment was made.
        return paySuccess || payStatus == 1;
    }

    public void setPaySuccess(boolean paySuccess) {
        this.paySuccess = paySuccess;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    /** The pending order's details; a screen clears them when it comes back to the front. */
    public static void setPayInfo(String info) {
        payInfo = info;
    }

    /**
     * Orders the books (ids, comma-separated) through WeChat pay: the server makes the order and
     * prices it, and the callback hands it to WeChat.
     */
    public static void startPay(Activity activity, final PayCallback callback, String bookIds, String price) {
        // Marks an order request in flight until the server answers.
        getInstance().isPaying = true;
        NetLoading.getInstance().getwxpaypayseq(activity, 0, bookIds, "wxpayyiqi/index", new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int code, String response, boolean fromCache) {
                // Cleared whatever the answer code, so a failed request does not leave isPaying
                // set.
                getInstance().isPaying = false;
                if (code == 200) {
                    PayEntity entity = ModelParser.parseModel(response, PayEntity.class);
                    // The callback hears only of an order that parsed and passed CheckCode; any
                    // other answer reaches it in no way.
                    if (entity != null && entity.CheckCode()) {
                        callback.onWechatPay(entity);
                    }
                }
            }
        });
    }
}
