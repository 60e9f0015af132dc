/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app). There is no Alipay client here, so
 * payV2 answers "6001" (the user cancelled) unless a test has set the answer for the next payment
 * with setNextResult.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> nextResult;

    /** For tests only: the answer of the next payV2 call (resultStatus "9000" is paid). */
    public static synchronized void setNextResult(String resultStatus, String result, String memo) {
        nextResult = new HashMap<String, String>();
        nextResult.put("resultStatus", resultStatus);
        nextResult.put("result", result);
        nextResult.put("memo", memo);
    }

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        synchronized (PayTask.class) {
            Map<String, String> answer = nextResult;
            nextResult = null;
            if (answer != null) {
                return answer;
            }
        }
        Map<String, String> cancelled = new HashMap<String, String>();
        cancelled.put("resultStatus", "6001");
        cancelled.put("result", "");
        cancelled.put("memo", "用户取消");
        return cancelled;
    }
}
