/*
 * Base activity for the reading screens. Pay callbacks go either to link opening or to a WeChat
 * payment, and the activity holds the download listener that fragments pass to the file loader.
 * onPayCallback forwards straight to openLink, which lets the URL parser consume a share-scheme
 * URL or opens the URL in WebActivity or an external viewer. downLoadFileListener stays null until
 * onCreate runs.
 */
package com.nordaza.code.activity.read;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nordaza.code.activity.pay.PayManager;
import com.nordaza.code.activity.service.WebActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.LibraryBaseFragmentActivity;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.model.PayEntity;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.code.service.UrlParamParser;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.xbz1l.wxapi.WxPayHelper;

public abstract class BaseReadActivity extends LibraryBaseFragmentActivity
        implements PayManager.PayCallback {
    public static final String READ_ACTIVITY_MSG = "ReadActivityMsg";

    /**
     * 文件加载的回调
     */
    public FileLoadInfo.DownLoadFileInterface downLoadFileListener = null;

    /**
     * 处理URL
     */
    protected UrlParamParser schemeHandler = new UrlParamParser();

    @Override
    public void onPayCallback(int type, boolean isShare, String title, String webUrl,
                           String imgUrl) {
        openLink(type, isShare, title, webUrl, imgUrl);
    }

    @Override
    public void onWechatPay(PayEntity payEntity) {
        // Hands only payEntity.data to WxPayHelper, with this activity as both the helper's
        // context and the paying activity.
        WxPayHelper.getInstance(this).pay(this, payEntity.data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate so that it exists before fragments trigger downloads. Only
        // the network-status callback acts, showing its message in an OK dialog; the
        // book-broadcast and unit-message callbacks do nothing.
        downLoadFileListener = new FileLoadInfo.DownLoadFileInterface() {

            @Override
            public void dialogNetStatusDialog(Context context, String status) {
                BaseActivity.showOkDialog(context, status);
            }

            @Override
            public void fragmengSendBroadcast(ReadBook book) {

            }

            @Override
            public void getUnitSencentdataMsg(String msg) {

            }
        };
    }

    /**
     * 打开链接
     *
     * @param type 0 : Webview 打开, other : 默认浏览器打开
     */
    public void openLink(int type, boolean isShare, String title, String webUrl,
                         String imgUrl) {
        // Nothing opens for an empty URL. A URL containing the custom share scheme is first
        // offered to schemeHandler and is opened normally only when handleUrl returns false; other
        // URLs skip the parser. The unbraced if governs the whole if/else below.
        if (!CheckUtil.isEmpty(webUrl)
                && (webUrl.indexOf("sharekutingshuo://") < 0 || !schemeHandler.handleUrl(this, webUrl)))
            if (type == 0) {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("web_share", isShare);
                intent.putExtra("web_url", webUrl);
                intent.putExtra("web_img", imgUrl);
                startActivity(intent);
            } else {
                // Any type other than 0 hands the URL to whatever app handles ACTION_VIEW for it,
                // with no title, share flag or image.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(webUrl);
                intent.setData(content_url);
                startActivity(intent);
            }
    }
}
