/*
 * Shows a web page whose address, title, image and share flag come from intent extras, and adds
 * sharing and payment handling around it. onCreate reads the activity type, may start a share-data
 * request, then calls loadUrlFromIntent, which decodes and adjusts the address and hands off to
 * initWebView to configure the view, a download handler, a JavaScript bridge and a WebViewClient.
 * For each navigation, the WebViewClient either loads the address in this view or passes it to
 * openUrl. Payment callback addresses record their result in PayManager, which the back-press
 * dialog reads later. Bridge calls from page script store values in fields and post codes to
 * messageHandler4, which parses share JSON into webH5Model.
 */
package com.nordaza.code.activity.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.Platform;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.pay.PayManager;
import com.nordaza.code.activity.shareandlogin.ShareHelper;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.WebH5Model;
import com.nordaza.code.model.entity.BannerEntity;
import com.nordaza.code.model.entity.ShareEntity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.UrlParamParser;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.StringUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.ktslib.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class WebActivity extends BaseActivity {

    /**
     * Intent extra keys. loadUrlFromIntent URL-decodes the web address as UTF-8, so callers may
     * pass it encoded.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_WEB_URL = "web_url";
    public static final String EXTRA_WEB_IMG = "web_img";
    public static final String EXTRA_WEB_SHARE = "web_share";
    public static final String EXTRA_WEB_ENTRY = "web_entry";
    public static final String EXTRA_ACTIVITY_TYPE = "web_activity_type";

    private WebView webView;

    private String title = "";
    /**
     * Current page address. It starts as the decoded extra and is overwritten by
     * shouldOverrideUrlLoading whenever a navigation is loaded in this view.
     */
    private String url = "";
    private String imageUrl = "";
    private boolean shareEnabled = false;
    /**
     * Read in onCreate with default 0. Only the value 5 triggers the share-data requests and the
     * share button.
     */
    private int activityType = 0;
    /**
     * Set once from the initial address. When true, every back path shows the payment-result
     * dialog instead of finishing straight away.
     */
    private boolean isPayUrl = false;
    /**
     * Filled by whichever share-data callback runs last; both callbacks assign it. The click
     * handlers check it for emptiness before sharing.
     */
    private BannerEntity.TeacherShare teacherShare = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = (WebView) this.findViewById(R.id.wb_act_web);

        activityType = getIntent().getIntExtra(EXTRA_ACTIVITY_TYPE, 0);
        // With type 5, share data is requested under key "5". The share button is installed only
        // if the response code checks out, the data is non-empty and it has a location. That
        // location gets base share info added and is copied into url, so both fields hold the same
        // address.
        if (activityType == 5) {
            NetLoading.getInstance().getShareData(WebActivity.this, "5", new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int requestId, String content, boolean isCache) {
                    if (requestId == 200) {
                        BannerEntity.TeacherShare teacherShareInternal = ModelParser.parseModel(content, BannerEntity.TeacherShare.class);
                        if (!CheckUtil.isEmpty(teacherShareInternal) && teacherShareInternal.CheckCode() && !CheckUtil.isEmpty(teacherShareInternal.getData())) {
                            teacherShare = teacherShareInternal.getData();
                            if (!CheckUtil.isEmpty(teacherShare.getLocation())) {
                                teacherShare.setLocation(Token.addBaseShareInfo(teacherShare.getLocation(), 5));
                                teacherShare.setUrl(teacherShare.getLocation());
                                setRightImageAndClick(R.mipmap.icon_banner_web_share, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!CheckUtil.isEmpty(teacherShare)) {
                                            shareContent(teacherShare);
                                        }
                                    }
                                });
                            }
                        }
                    }

                }
            });
        }
        // Runs right after the request is sent, so the page starts loading without waiting for
        // share data.
        loadUrlFromIntent();
    }

    /**
     * Closes any open dialog first, then asks about the payment. The confirm button finishes the
     * screen only when PayManager already holds success, which is set when a callback address with
     * result=success was loaded. Cancel always finishes.
     */
    private void showPayResultDialog() {
        DialogManager.getInstance().dismissDialog(true);
        DialogManager.getInstance().showConfirmDialog(this, "支付状态", "是否支付成功", null, "支付成功", "放弃支付", new DialogManager.OkCancelListener() {
            @Override
            public void clickOk(String content) {
                if (PayManager.getInstance().isPaySuccess()) {
                    finish();
                }
            }

            @Override
            public void clickCancel() {
                finish();
            }
        });
    }

    /**
     * Single exit path shared by onBackPressed, onKeyDown and the title-bar left button, so the
     * payment check applies to all of them.
     */
    private void handleBackPress() {
        if (isPayUrl) {
            showPayResultDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        handleBackPress();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = true;
        // The back key is consumed here by returning true, so super never sees it. Every other key
        // is passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
            handleBackPress();

            return true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    protected void initTitleBar() {
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard tied to the clicked view's window before leaving the
                // screen.
                InputMethodManager im = (InputMethodManager) v.getContext()
                        .getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                        0);
                handleBackPress();
            }
        });
        // Second share request for type 5, under key "4". Unlike the onCreate callback, it
        // rewrites the url field rather than location, and it installs the button whether or not a
        // location is present.
        if (activityType == 5) {
            NetLoading.getInstance().getShareData(this, "4", new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int requestId, String content, boolean isCache) {
                    if (requestId == 200) {
                        BannerEntity.TeacherShare teacherShareInternal = ModelParser.parseModel(content, BannerEntity.TeacherShare.class);
                        if (!CheckUtil.isEmpty(teacherShareInternal) && teacherShareInternal.CheckCode() && !CheckUtil.isEmpty(teacherShareInternal.getData())) {
                            teacherShare = teacherShareInternal.getData();
                            teacherShare.setUrl(Token.addBaseShareInfo(teacherShare.getUrl(), 5));
                            setRightBackgroundAndClick(R.mipmap.icon_banner_web_share, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!CheckUtil.isEmpty(teacherShare)) {
                                        shareContent(teacherShare);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Maps the share data onto a ShareEntity. location becomes url, titleUrl and siteUrl alike,
     * while subtitle becomes the text. Nothing is shared if the argument is empty.
     */
    public void shareContent(BannerEntity.TeacherShare name) {
        if (!CheckUtil.isEmpty(name)) {
            ShareEntity shareData = new ShareEntity();
            shareData.title = name.getTitle();
            shareData.imageUrl = name.getImage();
            shareData.text = name.getSubtitle();
            shareData.url = name.getLocation();
            shareData.site = "示例应用";
            shareData.titleUrl = shareData.url;
            shareData.siteUrl = shareData.url;
            shareData.venueName = name.getName();
            // The complete, error and cancel callbacks each reset ShareHelper.isSharing to false;
            // the start callback does nothing.
            ShareHelper.getInstance().share(this, shareData, new ShareHelper.ShareCallback() {
                @Override
                public void onShareComplete(Platform platform, HashMap<String, Object> map) {
                    ShareHelper.isSharing = false;
                }

                @Override
                public void onShareError(Platform platform, int i, Throwable throwable) {
                    ShareHelper.isSharing = false;
                }

                @Override
                public void onShareCancel(Platform platform, int j) {
                    ShareHelper.isSharing = false;
                }

                @Override
                public void onShareStart(Platform platform) {
                }
            });
        }
    }

    private void loadUrlFromIntent() {
        String inputUrl = getIntent().getStringExtra(EXTRA_WEB_URL);
        if (!TextUtils.isEmpty(inputUrl)) {
            try {
                // Decodes the address, e.g. "a%2Fb%3Fx%3D1" becomes "a/b?x=1". If UTF-8 is
                // reported unsupported, the raw extra is kept.
                url = URLDecoder.decode(inputUrl, "utf-8");
            } catch (UnsupportedEncodingException e) {
                url = inputUrl;
            }
        }
        Log.d("request_url", url);
        // The title extra may be null; the check below replaces a null or empty title with the app
        // name. The share flag defaults to true when the extra is absent.
        title = getIntent().getStringExtra(EXTRA_TITLE);
        shareEnabled = getIntent().getBooleanExtra(EXTRA_WEB_SHARE, true);
        imageUrl = getIntent().getStringExtra(EXTRA_WEB_IMG);
        if (CheckUtil.isEmpty(title)) {
            title = getString(R.string.app_name);
        }
        setCenterText(title);
        titleResolved = true;
        // An empty address falls back to a fixed home address, so initWebView always has something
        // to load.
        if (CheckUtil.isEmpty(url)) {
            url = "http://www.listenhub.example/";
        }
        // Addresses under the /ktsweb/ path are passed through Token.getWebPubInfo before loading.
        if (url.indexOf("/ktsweb/") >= 0) {
            url = Token.getInstance().getWebPubInfo(url);
        }
        // Only the initial address is checked for the payment path; later navigations never change
        // isPayUrl.
        if (url.indexOf("pay/alipay") >= 0) {
            isPayUrl = true;
        }
        initWebView();
    }

    /**
     * onPageFinished replaces the bar title from the page only while this is false.
     */
    private boolean titleResolved = false;

    private void initWebView() {
        Log.d("setWidgetState", "获取的url是:" + url);
        if (StringUtil.isEmpty(url)) {
            return;
        }
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the JsBridge calls. Multiple windows and automatic window
        // opening let script open new windows.
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // Prepends a fixed marker to the default agent string with no separator, e.g. "Mozilla/5.0
        // …" becomes the marker immediately followed by "Mozilla/5.0 …".
        settings.setUserAgentString("ktsApp" + settings.getUserAgentString());
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // LOAD_NO_CACHE makes every load go to the network instead of the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDatabaseEnabled(true);

        // Downloads are not saved here; each one is handed to another app as an ACTION_VIEW
        // intent.
        webView.setDownloadListener(new DownloadHandler());

        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);
        webView.setWebChromeClient(new WebChromeClient());
        // Bridge methods marked @JavascriptInterface can be called from page script under the same
        // name as the agent marker. WebView runs such calls on a background thread, not the UI
        // thread.
        webView.addJavascriptInterface(new JsBridge(), "ktsApp");


        Log.d("getUserAgentString ", ""
                + " .getSettings().getUserAgentString():"
                + webView.getSettings().getUserAgentString());
        webView.setWebViewClient(new WebViewClient() {//重写WebViewClient类
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebView.HitTestResult hittestResult = null;//定义一个HitTestResult对象
                hittestResult = view.getHitTestResult();//然后通过WebView的getHitTestResult()方法获得HitTestResult的实例化。
                if (!CheckUtil.isEmpty(url)) {
                    if (url.indexOf("sharekutingshuo://") >= 0) {
                        openUrl(0, 0, true, getString(R.string.app_name), url, "");
                    } else if (!CheckUtil.isEmpty(hittestResult)) {
                        // Payment callback, e.g. an address ending in
                        // "?result=success&trade_no=42". It sets paySuccess to true and trade
                        // number "42" in PayManager, then loads the page here. Without
                        // "result=success", paySuccess is set to false.
                        if (url.indexOf("listenhub.example/alipay/callback") >= 0
                                || url.indexOf("coursesite.example/pay/callback") >= 0) {
                            if (url.indexOf("result=success") >= 0) {
                                PayManager.getInstance().setPaySuccess(true);
                            } else {
                                PayManager.getInstance().setPaySuccess(false);
                            }
                            UrlParamParser urlParam = new UrlParamParser();
                            urlParam.parseUrl(url);
                            PayManager.getInstance().setTradeNo(urlParam.getParam("trade_no"));
                            WebActivity.this.url = url;
                            view.loadUrl(url);
                        } else if (url.indexOf("alipay.com") >= 0 || url.indexOf("listenhub.example") >= 0
                                || url.indexOf("coursesite.example/pay/") >= 0) {
                            // Payment-provider and own-site addresses stay in this view, and url
                            // tracks them.
                            WebActivity.this.url = url;
                            view.loadUrl(url);
                        } else if (hittestResult.getType() == WebView.HitTestResult.ANCHOR_TYPE
                                || hittestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
                                || hittestResult.getType() == WebView.HitTestResult.EDIT_TEXT_TYPE
                                || hittestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                                ) {
                            // Navigations from a tapped link, image or text field open through
                            // openUrl instead of replacing this page.
                            openUrl(0, 0, true, getString(R.string.app_name), url, "");
                        } else if (url.indexOf("/nordaza/") >= 0 && hittestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE && CheckUtil.isEmpty(hittestResult.getExtra())) {
                            // An address under /nordaza/ with an unknown hit type and no extra
                            // also goes through openUrl. That case has to be checked before the
                            // next branch, which would otherwise load it here.
                            openUrl(0, 0, true, getString(R.string.app_name), url, "");
                        } else if (hittestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE && CheckUtil.isEmpty(hittestResult.getExtra())) {
                            // Any other unknown-type navigation with no extra, e.g. a script
                            // redirect, loads in this view.
                            WebActivity.this.url = url;
                            view.loadUrl(url);
                        }
                    } else {
                        // With no hit-test result at all, only the known hosts load here; the rest
                        // go through openUrl.
                        if (url.indexOf("alipay.com") >= 0 || url.indexOf("listenhub.example") >= 0 || url.indexOf("coursesite.example/pay/") >= 0) {
                            WebActivity.this.url = url;
                            view.loadUrl(url);
                        } else {
                            if (!CheckUtil.isEmpty(hittestResult) && !CheckUtil.isEmpty(hittestResult.getExtra()) && url.indexOf("sharekutingshuo://") < 0) {
                                WebActivity.this.url = Token.getInstance().getWebPubInfo(url);
                                view.loadUrl(url);
                            } else {
                                openUrl(0, 0, true, getString(R.string.app_name), url, "");
                            }
                        }
                    }
                }
                // Also returned for an empty address, which is then ignored.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoadingDialog();

                String pageTitle = view.getTitle();
                if (CheckUtil.isEmpty(pageTitle)) {
                    pageTitle = getString(R.string.app_name);
                }
                if (!titleResolved) {
                    if (CheckUtil.isEmpty(title)) {
                        title = pageTitle;
                        setCenterText(title);
                        titleResolved = true;
                    } else if (title.compareTo(getString(R.string.app_name)) == 0) {
                        title = pageTitle;
                        setCenterText(title);
                        titleResolved = true;
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Load errors are only logged, with code, description and failing address.
                Log.d("error",
                        "" + view + ":" + errorCode + ";:" + description
                                + ":" + failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                Log.d("error", "" + error);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

        });
        webView.loadUrl(url);
    }

    /**
     * Any download address is opened as a plain ACTION_VIEW intent; the agent, disposition, type
     * and length are not used.
     */
    private class DownloadHandler implements DownloadListener {
        public void onDownloadStart(String downloadUrl, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(downloadUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    /**
     * Message codes posted by JsBridge and read in messageHandler4.what.
     */
    private final int MSG_WEB_TITLE = 1;
    private final int MSG_SHARE_JSON = 2;
    private final int MSG_SHARE_VISIBLE = 3;
    private final int MSG_SHARE_OBJECT = 4;

    /**
     * Created with no explicit Looper while the activity is built, so handleMessage runs on the
     * main thread even though bridge calls arrive on a background thread.
     */
    private Handler messageHandler4 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Parses the stored JSON string unless it is empty or the literal text
                // "undefined".
                case MSG_SHARE_JSON:
                    if (!CheckUtil.isEmpty(shareJson) && shareJson.compareTo("undefined") != 0) {
                        webH5Model = WebH5Model.getData(shareJson);
                    }
                    break;
                case MSG_SHARE_VISIBLE:
                    int shareVisible = msg.arg1;

                    break;
                case MSG_SHARE_OBJECT:
                    // Turns the stored object into its JSON text and parses that into webH5Model.
                    if (!CheckUtil.isEmpty(shareObject)) {
                        webH5Model = WebH5Model.getData(shareObject.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Written by bridge calls and read by the handler. A message carries only its code, so the
     * handler reads whatever the field holds when it runs. If two share calls arrive before
     * handling, both messages see the later value.
     */
    private WebH5Model webH5Model = null;
    private String pendingTitle = "";
    private String shareJson = "";
    private JSONObject shareObject = new JSONObject();

    public class JsBridge {
        @JavascriptInterface
        public String webStringToHtml() {
            return null;
        }

        @JavascriptInterface
        public void setWebViewTitle(String t) {
            Message msg = new Message();
            msg.what = MSG_WEB_TITLE;
            pendingTitle = t;
            messageHandler4.sendMessage(msg);
        }

        @JavascriptInterface
        public void setAPPViewShareShow(boolean visible) {
            Message msg = new Message();
            msg.what = MSG_SHARE_VISIBLE;
            pendingTitle = title;
            msg.arg1 = visible ? 1 : 0;
            messageHandler4.sendMessage(msg);
        }

        @JavascriptInterface
        public void setAppViewShare(JSONObject t) {
            Log.i("share obj " + t.toString());
            Message msg = new Message();
            msg.what = MSG_SHARE_OBJECT;
            shareObject = t;
            messageHandler4.sendMessage(msg);
        }

        @JavascriptInterface
        public void setAppViewShare(String strJson) {
            Log.i("share strJson " + strJson);
            Message msg = new Message();
            msg.what = MSG_SHARE_JSON;
            shareJson = strJson;
            messageHandler4.sendMessage(msg);
        }

        @JavascriptInterface
        public void setAppViewShare(String title, String url, String imgUrl) {
            Log.i("share url " + url);
        }
    }
}
