package com.nordaza.code.activity.pay;

import java.util.Map;

/**
 * The result map of an Alipay authorisation. Its result text is a list of key=value pairs joined
 * by "&" (for example result_code="200"&auth_code="..."); with removeBrackets the quotes around
 * the values are dropped. resultStatus "9000" with result_code "200" means authorised.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        // Without result text, resultCode and authCode stay null.
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            // Pieces without "=" are skipped.
            if (eq < 0) {
                continue;
            }
            // Split at the first "=", so a value may itself contain "=".
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            // At least two characters, so a lone quote is kept instead of being cut to a bad
            // range.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            // Other keys are ignored; when a key repeats, the last value wins.
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
