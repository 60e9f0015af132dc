/*
 * Shows an activation-code redemption page inside a WebView. onCreate builds the page address from
 * the user id saved in preferences and the server configuration's applicationId, then refreshPage
 * either shows a no-network panel or calls loadWebPage. loadWebPage configures the WebView,
 * installs a client that routes link taps and sets the header title, and loads the address. Links
 * stay in the same WebView except phone links, which start a call.
 */
package com.nordaza.code.activity.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.StringUtil;
import com.nordaza.xbz1l.R;

/**
 * 激活码页
 */
public class ActivationCodeWebActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView=null;
	private LinearLayout closeLayout=null;
	private LinearLayout noNetworkLayout=null;// 无网络
	private String url=null;
	private TextView titleText=null;
	private TextView refreshText=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activation_code_web);

		// An empty default means an absent id still yields an address, with an empty userId
		// parameter.
		String uid=PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
		closeLayout=(LinearLayout)findViewById(R.id.activation_code_close_layout);
		noNetworkLayout=(LinearLayout)findViewById(R.id.web_no_network_layout);
		webView=(WebView)findViewById(R.id.activation_code_webview);
		titleText=(TextView)findViewById(R.id.activation_code_title_text);
		refreshText=(TextView)findViewById(R.id.web_no_network_refresh_tv);

		closeLayout.setOnClickListener(this);

		ServerConfig.getInstance();
		url = "http://s.service.example/site/active?type=1&userId=" + uid
				+ "&applicationId=" + ServerConfig.applicationId;
		refreshPage();
	}

	@Override
	protected void initTitleBar() {
	}

	/**
	 * Only the two panels' visibility is chosen here; loadWebPage reverses it when the network is
	 * available.
	 */
	private void refreshPage(){
		if (!isNetworkAvailable(this)) {
			noNetworkLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}else{
			loadWebPage();
		}
	}

	/**
	 * Settings and clients are applied again on every call, so a reload through the refresh branch
	 * reconfigures the WebView before loading.
	 */
	private void loadWebPage(){
		webView.setVisibility(View.VISIBLE);
		noNetworkLayout.setVisibility(View.GONE);
		if(!StringUtil.isEmpty(url)){
			webView.setHorizontalScrollBarEnabled(false);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			final WebSettings hybridSetting = webView.getSettings();
			//设置webview支持javascript
			hybridSetting.setJavaScriptEnabled(true);
			hybridSetting.setSupportMultipleWindows(true);
			hybridSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			hybridSetting.setDomStorageEnabled(true);
			hybridSetting.setUseWideViewPort(true);
			hybridSetting.setDisplayZoomControls(false);
			hybridSetting.setPluginState(WebSettings.PluginState.ON);// 设置插件状态
			// The fixed prefix is joined to the default user agent with no separator, letting the
			// page recognise requests from this app.
			hybridSetting.setUserAgentString("ktsCustomerApp" + hybridSetting.getUserAgentString());
			hybridSetting.setJavaScriptCanOpenWindowsAutomatically(true);
			hybridSetting.setAllowFileAccess(false);
			// 支持缩放
			hybridSetting.setSupportZoom(true);
			// 支持内置缩放控件
			hybridSetting.setBuiltInZoomControls(true);
			// Each load goes to the network instead of the WebView cache.
			hybridSetting.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
			// 开启数据库存储
			hybridSetting.setDatabaseEnabled(true);

			webView.setWebChromeClient(new WebChromeClient());
			Log.d("getUserAgentString "," .getSettings().getUserAgentString():"+webView.getSettings().getUserAgentString());
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Inside this callback url is the tapped link, which shadows the activity's
					// url field.
					if (view.getHitTestResult().getType() == WebView.HitTestResult.PHONE_TYPE) {
						// 调用拨号程序
						String u = url.replaceAll("-", "").replaceAll(" ", "");
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(u));
						startActivity(intent);
					}else {
						if (!CheckUtil.isEmpty(url)) {
							//加载的html地址
							view.loadUrl(url);
						}
					}

					// Returning true tells the WebView the link was handled here, so it does not
					// also load it.
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Pages without a title fall back to the fixed redemption heading.
					String title=view.getTitle();
					if(CheckUtil.isEmpty(title)){
						title="激活码兑换";
					}
					titleText.setText(title);
				}
				@Override
				public void onReceivedError(WebView view, int errorCode,
											String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					Log.d("error",view+":"+errorCode+";:"+description+":"+failingUrl);
				}
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// The base implementation cancels the load, so after an SSL error the page
					// stops and the error is only logged.
					super.onReceivedSslError(view, handler, error);
					Log.d("error",error+"");
				}
				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
				}
			});
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activation_code_close_layout:
				finish();
				break;

			// Reloads only while the network is available; otherwise the no-network panel stays as
			// it is.
			case R.id.web_no_network_refresh_tv:
				if (!isNetworkAvailable(this)) {
				}
				else{
					loadWebPage();
				}
				break;

		}
	}
}
