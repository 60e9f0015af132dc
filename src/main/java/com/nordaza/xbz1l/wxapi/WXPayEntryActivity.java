package com.nordaza.xbz1l.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * The page WeChat opens with its answer to a payment (it looks for <package>.wxapi.WXPayEntryActivity);
 * it gives the answer to WxPayHelper and closes, so the paying screen comes back to the front.
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance creates the helper from the application context if none exists yet. The
        // answer is read from this Intent before the page closes.
        WxPayHelper.getInstance(this).handleIntent(getIntent());
        finish();
    }
}
