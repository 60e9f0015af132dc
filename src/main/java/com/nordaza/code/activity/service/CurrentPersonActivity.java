/*
 * Shows the signed-in user's profile, lets the user change name, password and phone, bind QQ or
 * WeChat, and sign out in two steps. onCreate attaches the shared onClick dispatcher to the rows
 * and registers statusReceiver. onResume reloads the nickname from preferences and redraws the
 * binding rows from the user model held by Token. Tapping QQ or WeChat sets loginType and starts
 * authorization in the base class. That reaches onThirdPartyLogin, which sends the bind request
 * and hands the reply to onLoginResponse. The receiver registered in onCreate is unregistered in
 * onDestroy, so the two calls must stay paired.
 */
package com.nordaza.code.activity.service;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.user.BaseOtherLoginActivity;
import com.nordaza.code.activity.user.LoginActivity;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.xbz1l.R;

public class CurrentPersonActivity extends BaseOtherLoginActivity implements
		View.OnClickListener {

	// 昵称
	private TextView nameTextView = null;
	private TextView emptyTextView = null;
	// 退出
	private TextView quitTextView = null;
	// 取消
	private TextView cancelTextView = null;
	// 退出按钮
	private Button quitButton = null;
	private RelativeLayout quitLayout = null;
	private RelativeLayout passLayout = null;
	private LinearLayout messageLayout = null;
	private LinearLayout nameLayout = null;
	private RelativeLayout updatePhoneLayout = null;

	private Dialog loadingDialog = null;
	private TextView mobileTextView = null;
	private TextView qqTitleTextView = null;
	private TextView qqTextView = null;
	private TextView wechatTitleTextView = null;
	private TextView wechatTextView = null;

	private String userNickname = "";
	/**
	 * Index of the matching third_bind entry, where -1 means no match; each refresh resets it to
	 * -1 before scanning.
	 */
	private int qqBindIndex = -1;
	private int wechatBindIndex = -1;

	/**
	 * Reused by each navigation case in onClick and holds only the most recently launched intent.
	 */
	Intent launchIntent = null;

	// 用于更新状态
	public static final String ACTION_BOOK_UPDATE = "STUDY_BOOK_UPDATE";
	public static final String EXTRA_SCORE_UPDATE_STATUS = "STUDY_BOOK_SCORE_UPDATE_STATUS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_current_person_activity);
		// 初始化分享工具
		ShareSDK.initSDK(this);

		nameLayout = (LinearLayout) findViewById(R.id.service_current_name_layout);
		mobileTextView = (TextView) findViewById(R.id.current_person_mobile);
		nameLayout.setOnClickListener(this);
		passLayout = (RelativeLayout) findViewById(R.id.service_current_pass_layout);
		passLayout.setOnClickListener(this);
		updatePhoneLayout = (RelativeLayout) findViewById(R.id.service_current_updatephone_layout);
		updatePhoneLayout.setOnClickListener(this);
		findViewById(R.id.service_current_qq_layout).setOnClickListener(this);
		findViewById(R.id.service_current_wechat_layout).setOnClickListener(
				this);
		qqTitleTextView = (TextView) findViewById(R.id.current_person_qq_title);
		qqTextView = (TextView) findViewById(R.id.current_person_qq);
		wechatTitleTextView = (TextView) findViewById(R.id.current_person_wechat_title);
		wechatTextView = (TextView) findViewById(R.id.current_person_wechat);
		quitButton = (Button) findViewById(R.id.btn_service_quite);
		quitButton.setOnClickListener(this);
		quitLayout = (RelativeLayout) findViewById(R.id.rl_service_quite);
		quitTextView = (TextView) findViewById(R.id.tv_service_quite);
		quitTextView.setOnClickListener(this);
		cancelTextView = (TextView) findViewById(R.id.tv_service_cancel);
		cancelTextView.setOnClickListener(this);
		nameTextView = (TextView) findViewById(R.id.service_current_name_text);
		messageLayout = (LinearLayout) findViewById(R.id.ll_service_current_msg);
		// statusReceiver is a field initialized before onCreate runs, so it already exists when it
		// is registered here.
		messageHandler = new MessageHandler();
		// 注册上传状态广播接收器
		registerStatusReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reread on every resume, so a nickname saved to preferences while another screen was on
		// top shows when the user comes back.
		userNickname = PreferencesUtil.getPreferences("USER_NICKNAME", "");
		nameTextView.setText(userNickname);
		refreshThirdBindStatus();
	}

	/**
	 * Called from onResume and after a successful bind. If third_bind is empty it returns at once
	 * and leaves both rows as they were. Otherwise it resets both rows to the unbound text and
	 * then scans every entry: source "1" fills the QQ row and "3" the WeChat row, other sources
	 * are skipped, and a repeated source lets the later entry win. Example: a list holding one
	 * entry with source "3" leaves QQ unbound and shows WeChat as bound with that entry's name.
	 */
	public void refreshThirdBindStatus() {
		if (CheckUtil
				.isEmpty(Token.getInstance().userMsgModel.third_bind))
			return;
		qqTitleTextView.setText("QQ (未绑定 点击绑定)");
		qqTextView.setText("");
		wechatTitleTextView.setText("微信 (未绑定 点击绑定)");
		wechatTextView.setText("");
		qqBindIndex = -1;
		wechatBindIndex = -1;

		for (int i = 0; i < Token.getInstance().userMsgModel.third_bind
				.size(); i++) {
			final String source = Token.getInstance().userMsgModel.third_bind
					.get(i).source;
			switch (source) {
			case "1":
				qqBindIndex = i;
				qqTitleTextView.setText("QQ   (已绑定)");
				qqTextView
						.setText(Token.getInstance().userMsgModel.third_bind
								.get(i).name);
				break;
			case "3":
				qqBindIndex = i;
				wechatTitleTextView.setText("微信 (已绑定)");
				wechatTextView
						.setText(Token.getInstance().userMsgModel.third_bind
								.get(i).name);
				break;
			default:
				break;
			}
		}
	}

	/** 初始化导航栏 */
	@Override
	protected void initTitleBar() {
		setCenterText("个人资料");
		setLeftText("我的");
		setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Created on the activity's thread, so a message sent from the WeChat fallback, on whatever
	 * thread it runs, shows the install-WeChat popup on that thread; only what == 1 is handled.
	 */
	Handler messageHandler3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				showPopupAndDismissLater(CurrentPersonActivity.this,
						"请安装微信客户端", messageLayout);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service_current_name_layout:
			launchIntent = new Intent(CurrentPersonActivity.this,
					CurrentChangeNameActivity.class);
			startActivity(launchIntent);
			break;
		case R.id.service_current_pass_layout:
			launchIntent = new Intent(CurrentPersonActivity.this,
					CurrentChangePassdActivity.class);
			startActivity(launchIntent);
			break;
		case R.id.service_current_updatephone_layout:
			launchIntent = new Intent(CurrentPersonActivity.this,
					CurrentChangePhoneActivity.class);
			startActivity(launchIntent);
			break;
		case R.id.service_current_qq_layout:
			// Set before authorizing because onThirdPartyLogin sends loginType with the bind
			// request.
			loginType = 1;
			authorizePlatform(new QQ(this), null, null, -1);
			break;
		case R.id.service_current_wechat_layout:
			loginType = 3;
			// WeChat also passes a fallback listener, which posts message 1 to messageHandler3.
			authorizePlatform(new Wechat(this), null, new FavoriteFallbackListener() {

				@Override
				public void onFallback() {
					messageHandler3.sendMessage(messageHandler3
							.obtainMessage(1));
				}}, 1);
			break;
		// First step of sign-out: shows the confirm and cancel layout in place of the button and
		// disables the name and password rows while the choice is pending; tv_service_cancel
		// undoes these four changes.
		case R.id.btn_service_quite:
			quitButton.setVisibility(View.GONE);
			quitLayout.setVisibility(View.VISIBLE);
			nameLayout.setEnabled(false);
			passLayout.setEnabled(false);
			break;
		// 同步确定按钮
		case R.id.tv_service_commitmsg_quite:
			// The dialog stays up until statusReceiver gets a status of 0 or 1, or until onPause
			// cancels it.
			loadingDialog = DialogManager.createNetLoadingDialog(this, "上传中...");
			loadingDialog.show();
			startSyncService();
			break;
		case R.id.tv_service_quite: {
			// Stored user data is cleared and the Token model's getUserMsg is called before
			// LoginActivity opens; page code 3 is broadcast and this screen then finishes.
			UserMsgModel.clearUserMsg();

			Token.getInstance().userMsgModel.getUserMsg();
			launchIntent = new Intent(CurrentPersonActivity.this,
					LoginActivity.class);
			startActivity(launchIntent);
			sendChangePageBroadcast(3);
			finish();
		}

			break;
		case R.id.tv_service_cancel:
			quitLayout.setVisibility(View.GONE);
			quitButton.setVisibility(View.VISIBLE);
			nameLayout.setEnabled(true);
			passLayout.setEnabled(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		sendChangePageBroadcast(2);
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels the upload dialog so it does not stay on screen while the activity is paused;
		// the check skips it when no sync was started.
		if (!CheckUtil.isEmpty(loadingDialog)) {
			loadingDialog.cancel();
		}
	}

	private void registerStatusReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_BOOK_UPDATE);
		registerReceiver(statusReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
		unregisterReceiver(statusReceiver);
	}

	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0, the same as success, and any code other than 0 or 1 is
			// ignored. Both handled branches dismiss loadingDialog, which only the sync confirm
			// click sets.
			int status = intent.getIntExtra(EXTRA_SCORE_UPDATE_STATUS, 0);
			/*
			 * 更新状态
			 * 
			 * 0 上传成功 1 上传失败
			 */
			switch (status) {
			case 0:
				// 上传成功
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
						ToastUtil.toast("上传成功");
					}
				});

				break;
			case 1:
				// 上传失败
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
						ToastUtil.toast("上传失败");
					}
				});
				break;
			}
		}
	};

	/**
	 * Sends the openid, nickname and the loginType chosen in onClick; the callback passes the
	 * result code and body straight to onLoginResponse.
	 */
	@Override
	protected void onThirdPartyLogin(final String openid, String nick_name) {
		NetLoading.getInstance().getUserOtherbindLogin(this, openid,
				nick_name, loginType, new RequestInfo.NetRequestCallback() {
					@Override
					public void requestSuccess(Exception error,
							int resultcode, String backMsg, boolean isFromCatch) {
						onLoginResponse(resultcode, backMsg);
					}
				});
	}

	/**
	 * With 200 and a parsed model that passes CheckCode, it replaces Token's model with data,
	 * rewrites the stored copy, redraws the bind rows and shows a success popup. If CheckCode
	 * fails, the server's msg is shown only when it is not empty. Any code other than 200 shows a
	 * busy message. A 200 reply that parses to nothing shows nothing.
	 */
	@Override
	protected void onLoginResponse(int resultcode, String backMsg) {
		if (resultcode == 200) {
			UserMsgModel userMsgModel = ModelParser.parseModel(backMsg,
					UserMsgModel.class);
			if (!CheckUtil.isEmpty(userMsgModel)) {
				if (userMsgModel.CheckCode()) {
					Token.getInstance().userMsgModel = userMsgModel.data;
					// The old stored user data is cleared before the new model is written with
					// putUserMsg.
					UserMsgModel.clearUserMsg();
					Token.getInstance().userMsgModel.putUserMsg();
					refreshThirdBindStatus();
					showPopupAndDismissLater(CurrentPersonActivity.this,
							"绑定成功", messageLayout);
				} else if (!userMsgModel.CheckCode()
						&& !CheckUtil.isEmpty(userMsgModel.msg))
					showPopupAndDismissLater(CurrentPersonActivity.this,
							userMsgModel.msg, messageLayout);
			}
		} else {
			showPopupAndDismissLater(CurrentPersonActivity.this, "服务器繁忙,请稍后重试",
					messageLayout);
		}
	}
}
