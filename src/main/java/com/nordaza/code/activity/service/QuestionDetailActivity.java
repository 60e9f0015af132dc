/*
 * Shows the question title passed by QuestionActivity under "title" and loads a fixed help page
 * into a WebView with built-in zoom controls; the title bar's back text closes it.
 */
package com.nordaza.code.activity.service;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.ktslib.R;

public class QuestionDetailActivity extends BaseActivity {
	private WebView webView;
	private TextView titleTextView;
	private String pageTitle="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_question_detail_activity);
		// If the extra is absent, pageTitle becomes null and the heading is set from that null.
		pageTitle=getIntent().getStringExtra("title");
		titleTextView=(TextView)findViewById(R.id.tv_service_detail_title);
		titleTextView.setText(pageTitle);
		webView=(WebView)findViewById(R.id.wv_service_detail_webview);
		webView.loadUrl("http://help.example/question-detail");
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to another app.
		webView.setWebViewClient(new UrlOverrideWebViewClient());
        webView.getSettings().setBuiltInZoomControls(true);
	}
	
	
	class UrlOverrideWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return  super.shouldOverrideUrlLoading(view, url);

		}
		
	}

	/** 初始化导航 */
	@Override
	protected void initTitleBar() {
		setCenterText("常见问题");
		setLeftText("帮助");
		setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
