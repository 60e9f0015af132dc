/*
 * Hosts a teacher-side web page in a WebView. The page address is built from either an open ID or
 * the passed user name and password, appended to a fixed base address. onCreate reads the intent
 * extras and preferences, builds pageUrl, and loads it when the network is up; it also sends a
 * separate request for share data, which fills teacherShare. The close button asks for
 * confirmation, then asks the server for the chosen book and opens either the study screen or the
 * book-choice screen. The share button acts only once teacherShare has been filled.
 */
package com.nordaza.code.activity.user;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.activity.shareandlogin.ShareHelper;
import com.nordaza.code.activity.study.NewChooseBookActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.entity.BannerEntity;
import com.nordaza.code.model.entity.ShareEntity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.StringUtil;
import com.nordaza.code.widget.ConfirmDialog;
import com.nordaza.xbz1l.R;

import java.util.HashMap;

public class TeacherLoginWebActivity extends BaseActivity implements View.OnClickListener, ShareHelper.ShareCallback {
	private WebView webView = null;

	private LinearLayout closeLayout = null;
	private RelativeLayout titleLayout = null;
	private RelativeLayout bottomLayout = null;
	private RelativeLayout loadingLayout = null;

	private TextView closeText = null;
	private TextView titleText = null;
	private TextView shareText = null;

	private ImageView closeImage = null;
	private ImageView shareImage = null;
	private LinearLayout shareLayout;
	private LinearLayout noNetworkLayout;
	private TextView refreshText;

	private String pageUrl = null;
	/**
	 * Ends in "?", so the query parameters are appended to it directly.
	 */
	String baseUrl = "http://teacher.school.example/site/mimproveinfo?";
	private int loginType = 1;
	private String openId = "";
	/**
	 * Stays null until fetchShareData gets a valid reply. While it is empty, the share click does
	 * nothing.
	 */
	private BannerEntity.TeacherShare teacherShare = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_login_web);

		closeLayout = (LinearLayout) findViewById(R.id.teacher_login_close_layout);
		closeLayout.setOnClickListener(this);
		closeImage = (ImageView) findViewById(R.id.teacher_login_close_img);
		closeText = (TextView) findViewById(R.id.teacher_login_close_text);

		titleText = (TextView) findViewById(R.id.teacher_login_title_text);

		shareText = (TextView) findViewById(R.id.teacher_login_share_text);
		shareImage = (ImageView) findViewById(R.id.teacher_login_share_img);
		shareLayout = (LinearLayout) findViewById(R.id.teacher_login_share_layout_rl);
		shareLayout.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.teacher_login_webview);
		webView.setVisibility(View.VISIBLE);
		noNetworkLayout = (LinearLayout) findViewById(R.id.web_no_network_layout);
		noNetworkLayout.setVisibility(View.GONE);
		refreshText = (TextView) findViewById(R.id.web_no_network_refresh_tv);
		refreshText.setOnClickListener(this);
		Intent intent = getIntent();
		String logUser = intent.getStringExtra("USER_NAME_LOGIN");
		String logPass = intent.getStringExtra("USER_PASS_LOGIN");
		String pass_md5 = PreferencesUtil.getPreferences("USER_PASS_LIGHT", "");
		openId = intent.getStringExtra("OPEN_ID");
		loginType = PreferencesUtil.getPreferences("USER_LOGIN", 1);
		// An open ID takes priority and gives "type=2&name=" plus the ID. Otherwise name a and
		// password b give "...?type=1&name=a&pwd=b".
		if (!CheckUtil.isEmpty(openId)) {
			pageUrl = baseUrl + "type=2&name="+openId;
		} else {
			pageUrl = baseUrl + "type=1&name="+logUser+"&pwd="+logPass;
		}
		// 地址中可能带有密码，日志里只记录基础地址
		Log.i("ndd   ="+baseUrl);
		Log.i("murl   ="+baseUrl);
		// Either shows the no-network layout or loads the page. The share request below is sent in
		// both cases.
		checkNetworkAndLoad();

		fetchShareData();
	}

	private void fetchShareData() {
		// Asks for share data of type "4". Only a 200 reply that parses, passes CheckCode and has
		// data sets teacherShare, so a failed reply leaves the old value.
		NetLoading.getInstance().getShareData(this, "4", new RequestInfo.NetRequestCallback() {

			@Override
			public void requestSuccess(Exception error, int what, String msg, boolean from) {
				if (what == 200) {
					BannerEntity.TeacherShare mTeacherShare = ModelParser.parseModel(msg, BannerEntity.TeacherShare.class);
					if (!CheckUtil.isEmpty(mTeacherShare) && mTeacherShare.CheckCode() && !CheckUtil.isEmpty(mTeacherShare.getData())) {
						teacherShare = mTeacherShare.getData();
					}
				}
			}

		});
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

	private void checkNetworkAndLoad() {
		if (!isNetworkAvailable(this)) {
			// Hides the WebView and shows the refresh layout. Tapping refresh retries only once
			// the network is back.
			noNetworkLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		} else {
			loadWebPage();
		}

	}

	private void loadWebPage() {
		// Visibility is reset first, so a refresh after an offline start brings the WebView back.
		webView.setVisibility(View.VISIBLE);
		noNetworkLayout.setVisibility(View.GONE);
		// An empty pageUrl leaves the WebView visible but blank.
		if (!StringUtil.isEmpty(pageUrl)) {
			webView.setHorizontalScrollBarEnabled(false);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportMultipleWindows(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webSettings.setDomStorageEnabled(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setDisplayZoomControls(false);
			webSettings.setPluginState(WebSettings.PluginState.ON);
			// Puts the ktsCustomerApp marker in front of the stock user agent string, so requests
			// carry it.
			webSettings.setUserAgentString("ktsCustomerApp" + webSettings.getUserAgentString());
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			// No cache is used, so each load fetches the page again.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setDatabaseEnabled(true);

			webView.setWebChromeClient(new WebChromeClient());
			Log.d("getUserAgentString ", " .getSettings().getUserAgentString():" + webView.getSettings().getUserAgentString());
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// For hit-test type 2, dashes and spaces are removed from the link, for
					// example "tel:010-12 34" becomes "tel:0101234", and the result goes to a call
					// intent. Other non-empty links load in this WebView. Returning true stops the
					// WebView from handling the link itself.
					if (view.getHitTestResult().getType() == 2) {
						String number = url.replaceAll("-", "").replaceAll(" ", "");
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
						startActivity(intent);
					} else if (!CheckUtil.isEmpty(url)) {
						view.loadUrl(url);
					}
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Shows the loaded page's title, or a fixed text when the title is empty.
					String title = view.getTitle();
					if (CheckUtil.isEmpty(title)) {
						title = "英语学堂教师端";
					}
					titleText.setText(title);

				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					Log.d("error", view + ":" + errorCode + ";:" + description + ":" + failingUrl);
				}

				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// Keeps the default handling and only logs the error.
					super.onReceivedSslError(view, handler, error);
					Log.d("error", "" + error);
				}

				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
				}

			});
			webView.loadUrl(pageUrl);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_no_network_refresh_tv:
			// Does nothing while the device is still offline.
			if (isNetworkAvailable(this)) {
				loadWebPage();
			}
			break;
		case R.id.teacher_login_close_layout:
			// Confirming switches to the student side. Cancelling leaves this page open.
			ConfirmDialog.show(this, "是否进入学生端", new ConfirmDialog.ConfirmDialogListener() {
				
				@Override
				public void onConfirm() {
					openStudentSide();
				}
				
				@Override
				public void onCancel() {
					super.onCancel();
				}
			});
			break;
		case R.id.teacher_login_share_layout_rl:
			if (!CheckUtil.isEmpty(teacherShare)) {
				shareTeacherPage(teacherShare);
			}
			break;

		default:
			break;
		}

	}

	// 已选过教材则进入学习主界面，否则进入选教材界面
	public void openStudentSide() {
		// Only a 200 reply leads to navigation. Any other status leaves the teacher page open.
		NetLoading.getInstance().studyBook(this, new RequestInfo.NetRequestCallback() {

			@Override
			public void requestSuccess(Exception error, int what, String msg, boolean from) {
				if (what == 200) {
					NetBookModel.SNetBookModel mNetBookModel = ModelParser.parseModel(msg, NetBookModel.SNetBookModel.class);
					// A book counts as chosen when the model parses, passes CheckCode and has data
					// with an id. Then the choice is saved, its unit list is requested, and the
					// study group screen opens.
					if (!CheckUtil.isEmpty(mNetBookModel) && mNetBookModel.CheckCode() && !CheckUtil.isEmpty(mNetBookModel.data) && !CheckUtil.isEmpty(mNetBookModel.data.id)) {
						NetBookModel.saveChooseBookMsg(mNetBookModel.data);
						NetBookModel.getUnitList(mNetBookModel.data.id);
						Intent studyIntent = new Intent(TeacherLoginWebActivity.this, CActivityGroup.class);
						startActivity(studyIntent);
						finish();
					} else {
						Intent intent = new Intent(TeacherLoginWebActivity.this, NewChooseBookActivity.class);
						intent.putExtra(AppConstants.SHOW_LEFT_BUTTON, false);
						intent.putExtra("CHOOSE_BOOK", true);
						startActivity(intent);
						finish();
					}
				}
			}
		});
	}

	/**
	 * Uses the share location as the url, title url and site url, with a fixed site name.
	 */
	public void shareTeacherPage(BannerEntity.TeacherShare mTeacherShare) {
		if (!CheckUtil.isEmpty(mTeacherShare)) {
			ShareEntity entity = new ShareEntity();
			entity.title = mTeacherShare.getTitle();
			entity.imageUrl = mTeacherShare.getImage();
			entity.text = mTeacherShare.getSubtitle();
			entity.url = mTeacherShare.getLocation();
			entity.site = "英语学堂北京版";
			entity.titleUrl = entity.url;
			entity.siteUrl = entity.url;
			entity.venueName = mTeacherShare.getName();
			ShareHelper.getInstance().share(this, entity, new ShareHelper.ShareCallback() {

				@Override
				public void onShareStart(Platform platform) {
				}

				// Each outcome except start clears the shared isSharing flag.
				@Override
				public void onShareError(Platform platform, int what, Throwable error) {
					ShareHelper.isSharing = false;
				}

				@Override
				public void onShareComplete(Platform platform, HashMap<String, Object> map) {
					ShareHelper.isSharing = false;
				}

				@Override
				public void onShareCancel(Platform platform, int what) {
					ShareHelper.isSharing = false;
				}
			});
		}
	}

	/**
	 * No base title bar is set up; this screen sets its own titleText in onPageFinished.
	 */
	@Override
	protected void initTitleBar() {

	}

	/**
	 * These callbacks of the activity itself are empty. Sharing reports through the anonymous
	 * callback in shareTeacherPage.
	 */
	@Override
	public void onShareStart(Platform platform) {
	}

	@Override
	public void onShareError(Platform platform, int arg1, Throwable arg2) {
	}

	@Override
	public void onShareComplete(Platform platform, HashMap<String, Object> arg2) {
	}

	@Override
	public void onShareCancel(Platform platform, int arg1) {
	}
}
