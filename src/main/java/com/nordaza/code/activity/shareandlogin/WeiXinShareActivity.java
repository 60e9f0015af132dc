/*
 * Shares the app through ShareHelper with the app name as title, text and site and one web page
 * URL for every link. It acts as its own callback and closes on cancel, completion or error,
 * resetting the shared flag each time.
 */
package com.nordaza.code.activity.shareandlogin;

import android.os.Bundle;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.entity.ShareEntity;
import com.nordaza.code.net.WebViewPage;
import com.nordaza.xbz1l.R;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

/**
 * 微信分享: shares the app's about page through ShareHelper (the user picks WeChat or QQ) and
 * closes once the share has ended.
 */
public class WeiXinShareActivity extends BaseActivity implements ShareHelper.ShareCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareEntity entity = new ShareEntity();
        entity.title = getString(R.string.app_name);
        entity.text = entity.title;
        entity.site = entity.title;
        // Index 0 of WebViewPage; the same URL is reused below for the title and site links.
        entity.url = WebViewPage.getInstance().getWebUrl(0);
        entity.titleUrl = entity.url;
        entity.siteUrl = entity.url;
        // Nothing ends this screen until one of the three outcome callbacks below runs.
        ShareHelper.getInstance().share(this, entity, this);
    }

    @Override
    protected void initTitleBar() {
    }

    @Override
    public void onShareStart(Platform platform) {
    }

    @Override
    public void onShareCancel(Platform platform, int code) {
        // Reached also when the picker dialog is dismissed, with a null platform and before the
        // flag was ever set. Resetting it here is harmless then.
        ShareHelper.isSharing = false;
        finish();
    }

    @Override
    public void onShareComplete(Platform platform, HashMap<String, Object> hashMap) {
        ShareHelper.isSharing = false;
        finish();
    }

    @Override
    public void onShareError(Platform platform, int code, Throwable throwable) {
        ShareHelper.isSharing = false;
        finish();
    }
}
