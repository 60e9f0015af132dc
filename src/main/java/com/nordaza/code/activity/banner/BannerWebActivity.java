/*
 * Shows a banner's web page in a WebView with a back button, a header title taken from the loaded
 * page and an optional share button. onCreate binds the views and calls loadBanner. loadBanner
 * reads the BannerEntity from the intent extra, decides whether sharing is offered and builds the
 * final URL. It then either shows the offline panel or calls loadWebPage, and the refresh control
 * on the offline panel calls loadWebPage again once a network is available. Sharing builds a
 * ShareEntity from the banner's share data and hands it to ShareHelper, whose callbacks clear the
 * static isSharing flag shared with that helper.
 */
package com.nordaza.code.activity.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.nordaza.code.activity.shareandlogin.ShareHelper;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.entity.BannerEntity;
import com.nordaza.code.model.entity.ShareEntity;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.StringUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.xbz1l.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class BannerWebActivity extends BaseActivity implements View.OnClickListener, ShareHelper.ShareCallback {
	/**
	 * Evaluated once, when the class is loaded, so later changes to the model's book id are not
	 * seen here; it is sent along with rewritten banner and share URLs.
	 */
	public static String bookId = NetBookModel.getBookId() + "";// 强制添加一个bookId
	private WebView webView = null;
	private LinearLayout backLayout = null;// 返回按钮
	private RelativeLayout shareLayout = null;// 分享按钮

	private TextView titleText = null;// 标题
	private TextView backText = null;// 左上角（返回）文本
	private TextView shareText = null;// 右上角（分享）文本
	private ImageView backImage = null;// 左上角（返回）图标
	private ImageView shareImage = null;// 右上角（分享）图标

	
	/**
	 * Read from the intent in loadBanner; shareBanner and onShareComplete dereference
	 * banner.share, which holds only when the share button was made visible.
	 */
	private BannerEntity banner = null;
	/**
	 * Final address the WebView loads; it starts empty and, after loadBanner, is the decoded
	 * location, a default portal address, or a token-rewritten form of either.
	 */
	private String url = "";// 页面地址
	private LinearLayout noNetworkLayout = null;// 无网络界面引导
	private TextView noNetworkRefresh = null;// 无网络界面重新加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_web_activity_layout);
		// menu
		backLayout = (LinearLayout) findViewById(R.id.banner_back_layout);
		backLayout.setOnClickListener(this);
		backImage = (ImageView) findViewById(R.id.banner_back_img);
		backText = (TextView) findViewById(R.id.banner_back_text);
		titleText = (TextView) findViewById(R.id.banner_title_text);
		shareText = (TextView) findViewById(R.id.banner_share_text);
		shareImage = (ImageView) findViewById(R.id.banner_share_img);

		shareLayout = (RelativeLayout) findViewById(R.id.banner_share_layout_rl);
		shareLayout.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.banner_webview);
		webView.setVisibility(View.VISIBLE);

		noNetworkLayout = (LinearLayout) findViewById(R.id.banner_web_no_network_layout);
		noNetworkLayout.setVisibility(View.GONE);
		noNetworkRefresh = (TextView) findViewById(R.id.banner_web_no_network_refresh_tv);
		noNetworkRefresh.setOnClickListener(this);

		loadBanner();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void loadBanner() {
		// 设置横幅内容
		banner = (BannerEntity) getIntent().getSerializableExtra("banner_share_info");
		// The share button is shown only when both the banner and its share data are present,
		// which is what lets shareBanner read banner.share without further checks.
		if (CheckUtil.isEmpty(banner)||CheckUtil.isEmpty(banner.share)) {// 没分享内容
			shareLayout.setVisibility(View.GONE);
		} else {
			shareLayout.setVisibility(View.VISIBLE);
		}
		if (CheckUtil.isEmpty(banner)) {// banner为空直接返回
			return;
		}
		String tmp = banner.getLocation();
		if (!TextUtils.isEmpty(tmp)) {
			try {
				// Locations arrive URL-encoded; if decoding throws, the raw string is kept because
				// tmp is still assigned below.
				tmp = URLDecoder.decode(tmp, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
			url = tmp;
		}
		Log.d("request_url", url);
		
		// Covers both a missing location and one that decodes to an empty string.
		if (CheckUtil.isEmpty(url)) {
			url = "http://www.app-portal.example/";
		}
		// Only URLs on the app's own host get token parameters; for example, an activity id of 42
		// makes Token rewrite the URL with type 1, bookId and 42, while an empty activity id
		// leaves it unchanged.
		if(!CheckUtil.isEmpty(url)&&url.indexOf("edu-site.example")>=0)
		{
			if (banner.getActivityId().compareTo("") != 0) {// banner id不为空
				url = Token.getInstance().setBannerOrShareInfo(url, 1, bookId,
						banner.getActivityId() + "");
				
			} 
		}
		

		// Offline at launch, the WebView is not configured at all until the refresh control
		// succeeds.
		if (!isNetworkAvailable((Context) this)) {
			noNetworkLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		} else {
			loadWebPage();
		}
	}

	/**
	 * Also called from the refresh control, so settings, clients and the script interface are
	 * applied again on each call before url is loaded.
	 */
	private void loadWebPage() {
		webView.setVisibility(View.VISIBLE);
		noNetworkLayout.setVisibility(View.GONE);
		Log.d("setWidgetState", "获取的url是:" + url);
		if (!StringUtil.isEmpty(url)) {
			webView.setHorizontalScrollBarEnabled(false);// 取消横行滚动
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setSupportMultipleWindows(true);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			settings.setDomStorageEnabled(true);
			settings.setPluginState(WebSettings.PluginState.ON);
			// Prefixing the user agent lets pages detect that they are running inside the app.
			settings.setUserAgentString("ktsCustomerApp"
					+ settings.getUserAgentString());
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setAllowFileAccess(true);
			settings.setSupportZoom(true);
			settings.setUseWideViewPort(true);
			settings.setDisplayZoomControls(false);
			settings.setBuiltInZoomControls(true);
			// With no cache, every banner load fetches the page from the network.
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setDatabaseEnabled(true);
			settings.setUseWideViewPort(true);
			settings.setDisplayZoomControls(false);
			webView.setDownloadListener(new DownloadHandler());

			webView.setWebChromeClient(new WebChromeClient());
			webView.addJavascriptInterface(new JsBridge(), "ktsApp");// ktsApp，页面可以直接调用app的方法
			
			Log.d("getUserAgentString ",
					" .getSettings().getUserAgentString():"
							+ webView.getSettings().getUserAgentString());

			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					WebView.HitTestResult hitTestResult = view.getHitTestResult();
					// A tapped phone number is dialled directly, with separators stripped first,
					// so tel:010-1234 5678 becomes tel:01012345678 before the ACTION_CALL intent
					// is started.
					if (hitTestResult.getType() == WebView.HitTestResult.PHONE_TYPE) {// 如果是电话号码就拨打
						String dialNumber = url.replaceAll("-", "");
						dialNumber = dialNumber.replaceAll(" ", "");
						Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse(dialNumber));
						startActivity(dialIntent);
					} else {// 否则加载界面
						if (!CheckUtil.isEmpty(url)) {
							view.loadUrl(url);
						}
					}
					// Returning true means the WebView never navigates on its own; every link
					// either dials or is loaded again into this same view.
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The page title replaces the header text after each finished load, falling
					// back to a fixed label when the page has no title.
					String webTitle = view.getTitle();
					if (CheckUtil.isEmpty(webTitle)) {
						webTitle = "活动页面";
					}
					titleText.setText(webTitle);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
											String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					Log.d("error", view + ":" + errorCode + ";:" + description
							+ ":" + failingUrl);
				};

				public void onReceivedSslError(WebView view,
											   SslErrorHandler handler,
											   SslError error) {

					// Defers to the default WebViewClient handling, which cancels the request, and
					// only logs the error.
					super.onReceivedSslError(view, handler, error);
					Log.d("error", error + "");
				};

				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
				}
			});
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onInitData() {

	}

	@Override
	protected void initTitleBar() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.banner_back_layout:
				// Back reports RESULT_CANCELED to the caller before closing.
				setResult(RESULT_CANCELED);
			finish();
			break;
			case R.id.banner_share_layout_rl:
				if (isNetworkAvailable((Context) this)) {
					shareBanner();
				} else {
					ToastUtil.toast("没有联网哦");
				}
				break;
			case R.id.banner_web_no_network_refresh_tv:
				// Refresh does nothing while still offline, so the offline panel stays visible.
				if (isNetworkAvailable((Context) this)) {
					loadWebPage();
				}
				break;
		}
	}

	private void shareBanner() {
		ShareEntity sE = new ShareEntity();

		sE.title = banner.share.getTitle();
		sE.imageUrl = banner.share.getImage();
		sE.text = banner.share.getSubtitle();
		sE.url = banner.share.getLocation();
		sE.site = "掌上新标准一起";

		// The share location is token-rewritten with share id and bookId only on the app's host;
		// titleUrl and siteUrl are copied afterwards, so all three carry the rewritten value.
		if(!CheckUtil.isEmpty(sE.url)&&sE.url.indexOf("edu-site.example")>=0)
		{
			sE.url = Token.getInstance().addShareInfo(1, sE.url, 1, bookId, banner.share.id, "-1");
		}
		sE.titleUrl = sE.url;
		sE.siteUrl = sE.url;
		sE.venueName = banner.share.getName();
		
		// This activity is passed as the callback, so completion, error and cancel arrive in the
		// methods below.
		ShareHelper.getInstance().share(this, sE, this);

	}

	@Override
	public void onShareStart(Platform platform) {

		
	}

	@Override
	public void onShareComplete(Platform platform,
			HashMap<String, Object> hashMap) {
		// Every outcome clears the shared isSharing flag, but only a completed share is reported,
		// through setShareCount2 with the share's type and related id.
		ShareHelper.isSharing = false;
		setShareCount2(BannerWebActivity.this, banner.share.getType(), banner.share.getRelateId());
	}

	@Override
	public void onShareError(Platform platform, int arg1, Throwable arg2) {
		ShareHelper.isSharing = false;
	}

	@Override
	public void onShareCancel(Platform platform, int arg2) {
		ShareHelper.isSharing = false;
	}
	
	public class JsBridge {

		@JavascriptInterface
		public String webStringToHtml() {// 本地接口
			return null;

		}

		@JavascriptInterface
		public void setAppViewShare(String share_url, String share_title, String share_text) {
			Log.i("share url " + share_title);

		}
		
		@JavascriptInterface
		public void setAppViewShare(String share) {
		}
		
		@JavascriptInterface
		public void setAppViewShare(JSONObject jb) {
			
		}

		@JavascriptInterface
		public void setAPPViewShareShow(boolean show) {
		}
		
		@JavascriptInterface
		public void setWebViewTitle(String title){
		}
	}

	/**
	 * Downloads are not handled inside the WebView: the URL is passed to an ACTION_VIEW intent so
	 * that another app on the device opens it.
	 */
	private class DownloadHandler implements DownloadListener{
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			
		}
		
	}
}
