package com.nordaza.code.activity.pay;

import java.util.Map;

/**
 * The result map of PayTask.payV2, read by parse(): resultStatus "9000" means paid, result is
 * the order's reply text, memo the reason shown for any other status.
 */
public class PayResult {
    private Map<String, String> rawResult;
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    /**
     * Until parse runs every getter returns null; a key missing from the map stays null.
     */
    public void parse() {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
