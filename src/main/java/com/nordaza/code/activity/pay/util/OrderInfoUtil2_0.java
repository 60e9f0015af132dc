package com.nordaza.code.activity.pay.util;

import com.nordaza.code.model.PayEntity;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the order string handed to Alipay's PayTask.payV2 (open API 2.0, alipay.trade.app.pay):
 * the order's parameters, then "&" and their signature.
 */
public class OrderInfoUtil2_0 {

    /**
     * The parameters every order carries: app_id, method, charset, sign_type, timestamp, version.
     */
    public static Map<String, String> buildOrderParamMap(String appId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", appId);
        params.put("method", "alipay.trade.app.pay");
        params.put("charset", "utf-8");
        // "RSA" on Alipay means SHA1withRSA, the algorithm SignUtils uses; the two must change
        // together.
        params.put("sign_type", "RSA");
        params.put("timestamp", DateUtils.getDateStr(new Date(), DateUtils.FORMATOR_YMDHMS_1));
        params.put("version", "1.0");
        return params;
    }

    /**
     * The common parameters plus the trade the server made (biz_content) and its notify_url.
     */
    public static Map<String, String> buildOrderParamMap(String appId, PayEntity entity) {
        Map<String, String> params = buildOrderParamMap(appId);
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("out_trade_no", entity.out_trade_no);
            bizContent.put("subject", entity.subject);
            bizContent.put("body", entity.body);
            bizContent.put("total_amount", entity.total_amount);
            // The order is closed if not paid within 30 minutes.
            bizContent.put("timeout_express", "30m");
            bizContent.put("product_code", "QUICK_MSECURITY_PAY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("biz_content", bizContent.toString());
        // An empty notify_url is left out, so it is neither sent nor signed.
        if (!CheckUtil.isEmpty(entity.notify_url)) {
            params.put("notify_url", entity.notify_url);
        }
        return params;
    }

    /**
     * The parameters as key=value pairs in key order joined by "&", the values URL-encoded.
     */
    public static String buildOrderParam(Map<String, String> map) {
        return join(map, true);
    }

    /**
     * "sign=" and the URL-encoded signature of the parameters in key order, not encoded.
     */
    public static String getSign(Map<String, String> map, String rsaKey) {
        // The signature covers the raw values, while the text sent encodes them: {b="x y", a="1"}
        // is signed as "a=1&b=x y" and sent as "a=1&b=x+y".
        String sign = SignUtils.sign(join(map, false), rsaKey);
        // A key that cannot be read gives a null signature, which encode turns into "", so the
        // result is just "sign=".
        return "sign=" + encode(sign);
    }

    private static String join(Map<String, String> map, boolean encodeValues) {
        List<String> keys = new ArrayList<String>(map.keySet());
        // HashMap has no order; signed and sent text must both list keys sorted, or the signature
        // will not match.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // "&" only between pairs, never leading.
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = map.get(key);
            sb.append(key).append('=').append(encodeValues ? encode(value) : value);
        }
        return sb.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
