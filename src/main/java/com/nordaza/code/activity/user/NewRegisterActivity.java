/*
 * Registers a new account from an ID and password form, then signs the user in and sends them to
 * the next screen. Each edit to either field runs updateButtonState, which enables the register
 * button only while both trimmed fields are non-empty. A click then checks the lengths and the
 * password rule in onClick before submitRegister sends loginType, userId, password and userExtra
 * to the server. On a 200 reply with a valid model, the user model goes into the Token singleton,
 * the login type is saved, a background service is started, and this screen is replaced by either
 * the profile-completion screen or the book-choice screen.
 */
package com.nordaza.code.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.service.CurrentChangePassdActivity;
import com.nordaza.code.activity.study.NewChooseBookActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.net.WebViewPage;
import com.nordaza.code.service.ServiceKTS;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.widget.ClearEditText;
import com.nordaza.xbz1l.R;
import com.umeng.analytics.MobclickAgent;

public class NewRegisterActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ClearEditText userIdEdit = null;
	private ClearEditText passwordEdit = null;
	private TextView registerButton = null;
	private TextView registerTipsView;
	private CheckBox pwdDisplayCheck = null;
	private LinearLayout rootLayout = null;
	/**
	 * Login mode read from the USER_LOGIN preference in onCreate, defaulting to 1. It is sent with
	 * the register request and written back to the preference on success.
	 */
	public int loginType = 1;
	// 当输入框内容发生改变是，要判断按钮是否可编辑
	public TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		// Runs after every edit to either field, so the button state follows the current text.
		@Override
		public void afterTextChanged(Editable s) {
			updateButtonState();
		}
	};
	/**
	 * userId and password are copied from the fields only when the register button is clicked, and
	 * they are not trimmed. userExtra is never changed in this class, so it is sent as an empty
	 * string.
	 */
	private String userId = "";
	private String password = "";
	private String userExtra = "";
	/**
	 * Only its containsNoCjkOrSpace check is used, as one of the password conditions in onClick.
	 */
	private CurrentChangePassdActivity passwordChecker = new CurrentChangePassdActivity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		bindViews();
		// Uses 1 when no login mode has been stored yet.
		loginType = PreferencesUtil.getPreferences("USER_LOGIN", 1);
		messageHandler = new BaseActivity.MessageHandler();

	}

	private void bindViews() {
		rootLayout = (LinearLayout) findViewById(R.id.new_register);
		userIdEdit = (ClearEditText) findViewById(R.id.et_user_id);
		passwordEdit = (ClearEditText) findViewById(R.id.et_user_pwd);
		userIdEdit.addTextChangedListener(inputWatcher);
		passwordEdit.addTextChangedListener(inputWatcher);
		pwdDisplayCheck = (CheckBox) findViewById(R.id.checkbox_pwd_display);
		pwdDisplayCheck.setOnCheckedChangeListener(this);
		registerButton = (TextView) findViewById(R.id.tv_newregister);
		registerTipsView = (TextView) findViewById(R.id.tv_register_tips);
		registerTipsView.setOnClickListener(this);
		// The button starts disabled with the paused background because both fields are empty
		// until the watcher sees input.
		registerButton.setEnabled(false);
		registerButton.setBackgroundResource(R.drawable.tv_register_pause);
		registerButton.setOnClickListener(this);
	}

	private void updateButtonState() {
		// Both values are trimmed, so a field holding only spaces keeps the button disabled: "   "
		// trims to length 0.
		String userName = userIdEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		// 根据填写的用户信息来判断注册按钮是否可以点击
		if (userName.length() > 0 && password.length() > 0) {
			registerButton.setEnabled(true);
			registerButton.setBackgroundResource(R.drawable.tv_register_resume);
		} else {
			registerButton.setEnabled(false);
			registerButton.setBackgroundResource(R.drawable.tv_register_pause);
		}
	}

	private void submitRegister() {
		// With no network, only a popup is shown and no request is sent.
		if (!isNetworkAvailable(this)) {
			showPopupAndDismissLater(NewRegisterActivity.this, "没有联网哦", rootLayout);
		} else {
			NetLoading.getInstance().getUserRegister(NewRegisterActivity.this, loginType, userId, password, userExtra, new RequestInfo.NetRequestCallback() {

				@Override
				public void requestSuccess(Exception error, int what, String msg, boolean from) {

					// Any status other than 200 shows the busy-server popup. A 200 whose body
					// fails to parse or fails CheckCode shows the account-exists popup.
					if (what == 200) {
						UserMsgModel mUserMsgModel = ModelParser.parseModel(msg, UserMsgModel.class);
						if (mUserMsgModel != null && mUserMsgModel.CheckCode()) {
							//保存登录方式
							PreferencesUtil.putPreferences("USER_LOGIN", loginType);
							//登录
							Token.getInstance().userMsgModel = mUserMsgModel.data;
							// The parsed data is stored on the Token singleton before putUserMsg
							// and the analytics sign-in, and both read it back from there.
							Token.getInstance().userMsgModel.putUserMsg();
							MobclickAgent.onProfileSignIn(Token.getInstance().userMsgModel.getId());
							
							Intent service = new Intent(KutingshuoLibrary.getAppContext(), ServiceKTS.class);
							// Starts ServiceKTS through the application context with start type
							// 998.
							service.putExtra(AppConstants.SERVICE_START_TYPE, 998);
							startService(service);
							// 昵称和手机号均不为空则直接进入选教材界面，否则先进入完善信息界面
							if (CheckUtil.isEmpty(Token.getInstance().userMsgModel.getMobile())
									|| CheckUtil.isEmpty(Token.getInstance().userMsgModel.getNickname())) {
								// Passes the entered ID, the server's mobile and nickname, and the
								// login type so the next screen can prefill them.
								Intent intent = new Intent(NewRegisterActivity.this, ImproveUserInfoActivity.class);
								intent.putExtra("USER_ID_LOGIN", userId);
								intent.putExtra("USER_PHONE_LOGIN", Token.getInstance().userMsgModel.getMobile());
								intent.putExtra("USER_NICKNAME", Token.getInstance().userMsgModel.getNickname());
								intent.putExtra("TEACHER_LOAD", loginType);
								intent.putExtra("IMPROVE_INFO", true);
								startActivity(intent);
								// Both branches report a true result and finish, so this screen
								// leaves the back stack once registration succeeds.
								NewRegisterActivity.this.setBackResult(1107, true);
								NewRegisterActivity.this.finish();
							} else {								
								Intent intent = new Intent(NewRegisterActivity.this, NewChooseBookActivity.class);
								intent.putExtra(AppConstants.SHOW_LEFT_BUTTON, false);
								intent.putExtra("CHOOSE_BOOK", true);
								startActivity(intent);
								NewRegisterActivity.this.setBackResult(1107, true);
								NewRegisterActivity.this.finish();
							}
						} else {
							showPopupAndDismissLater(NewRegisterActivity.this, "帐号已存在", rootLayout);

						}
					} else {
						//服务器繁忙
						showPopupAndDismissLater(NewRegisterActivity.this, "服务器繁忙,请稍候再试!", rootLayout);
					}
				}
			});

		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_newregister:
			// Values are taken untrimmed, so the length limits count spaces: "abc   " has length 6
			// and passes the ID check even though it trims to 3.
			userId = userIdEdit.getText().toString();
			password = passwordEdit.getText().toString();
			// Accepts ID lengths 6 to 18: a length of 5 fails the > 5 test, and 19 fails the <= 18
			// test.
			if (!(userId.length() > 5 && userId.length() <= 18)) {
				showPopupAndDismissLater(this, "帐号为6-18位数字、字母、下划线", rootLayout);
			} else if (!(password.length() > 5 && passwordChecker.containsNoCjkOrSpace(password) && password.length() <= 18)) {
				// The password must be 6 to 18 characters and pass containsNoCjkOrSpace. The first
				// rule that fails decides which popup appears.
				showPopupAndDismissLater(this, "密码为6-18位字符,不含空格", rootLayout);
			} else if (password.length() > 18 && userId.length() > 18 && password.length() < 18 && userId.length() < 18) {
			} else {
				submitRegister();
			}
			break;
		case R.id.tv_register_tips:
			// Opens the agreement and privacy page, with its title from resources and the web URL
			// at index 4 from WebViewPage.
			openUrl(0, 5, false, getString(R.string.user_service_agreement_and_privacy_policy), WebViewPage.getInstance()
					.getWebUrl(4), null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked shows the text through the visible-password variation. Unchecked restores
		// masking by combining the text class with the password variation.
		if (isChecked) {
			passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press is handled, so a held, repeating key does not
		// finish twice. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setBackResult(1107, false);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void initTitleBar() {
		setLeftText("");
		setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title-bar left button mirrors the back key: it reports false and finishes.
				setBackResult(1107, false);
				finish();
			}
		});
		setCenterText("注册");
	}

	@Override
	public void onBackPressed() {

		// Finishes without setting a result, unlike the back-key and title-bar paths.
		super.onBackPressed();
		finish();
	}
}
