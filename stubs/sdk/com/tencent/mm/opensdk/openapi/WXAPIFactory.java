/*
 * Stand-in for the WeChat OpenSDK's WXAPIFactory (com.tencent.mm.opensdk.openapi). There is no
 * WeChat client here: a PayReq is answered as WeChat answers it, by starting the app's
 * <package>.wxapi.WXPayEntryActivity with the answer in the Intent, and the answer is
 * errCode -2 (the user cancelled) unless a test has set the next one with setNextPayResult.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {

    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

    private static Integer nextErrCode;
    private static String nextErrStr;

    /** For tests only: the answer to the next PayReq (errCode 0 is paid). */
    public static synchronized void setNextPayResult(int errCode, String errStr) {
        nextErrCode = errCode;
        nextErrStr = errStr;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // The real OpenSDK also hands sign-in and share requests to WeChat; this stub
                // answers only a PayReq and gives false for any other request.
                if (!(req instanceof PayReq)) {
                    return false;
                }
                int errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                String errStr = "user cancelled";
                synchronized (WXAPIFactory.class) {
                    if (nextErrCode != null) {
                        errCode = nextErrCode;
                        errStr = nextErrStr;
                        nextErrCode = null;
                        nextErrStr = null;
                    }
                }
                String pkg = context.getPackageName();
                Intent answer = new Intent();
                answer.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra(EXTRA_ERR_CODE, errCode);
                answer.putExtra(EXTRA_ERR_STR, errStr);
                answer.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
