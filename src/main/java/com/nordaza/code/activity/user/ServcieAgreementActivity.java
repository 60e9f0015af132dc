/*
 * Shows a fixed agreement page in a WebView with built-in zoom, under a title bar whose left
 * button closes the screen.
 */
package com.nordaza.code.activity.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.ktslib.R;

public class ServcieAgreementActivity extends BaseActivity {
	private WebView agreementWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_service_agreement_activity);

		agreementWebView = (WebView) findViewById(R.id.wv_register_service_agreement_webview);
		agreementWebView.loadUrl("http://www.agreement.example/");
		// The client is set after loadUrl has been called, and it handles every later navigation.
		agreementWebView.setWebViewClient(new AgreementWebViewClient());
		agreementWebView.getSettings().setBuiltInZoomControls(true);
	}

	@Override
	protected void initTitleBar() {
		setCenterText("服务协议");
		setLeftText("注册");
		setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Loads each requested link in this same WebView, then returns the superclass's default
	 * decision.
	 */
	class AgreementWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

}
