/*
 * Runs the screen where a user changes their mobile number. The stored number is shown in the
 * first field, and the new number is typed into the confirmation field, whose text watcher enables
 * the reset button and shows its clear icon. On submit, submitNewPhone checks the format, that the
 * number differs from the stored one and that the network is up. It then sends the update through
 * NetLoading and, on success, writes the new number to Token and to preferences before closing.
 * Messages use the same popup, 2000 ms DismissThread and DismissHandler pattern as the password
 * screen.
 */
package com.nordaza.code.activity.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.entity.UpdateMobileEntity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.xbz1l.R;

public class CurrentChangePhoneActivity extends BaseActivity implements
	View.OnClickListener {

	private LinearLayout mobileLayout = null;
	private EditText currentMobileEdit = null;
	private EditText confirmMobileEdit = null;
	private ImageView mobileClearIcon = null;
	private ImageView confirmClearIcon = null;
	private TextView resetButton = null;

	private DismissHandler dismissHandler = null;
	private DismissThread dismissThread5 = null;

	/**
	 * Loaded from preferences in onCreate; used both for display and for the sameness check in
	 * submitNewPhone.
	 */
	private String currentPhone = "";// 原始电话号码
	/**
	 * Set by submitNewPhone before the request and read again in the callback to store the new
	 * number.
	 */
	public String newPhone = "";// 修改后电话号码


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.currentchangemobileactivity);
		// Must be read before initViews, which shows it in the first field.
		currentPhone = PreferencesUtil.getPreferences("USER_PHONE_LOGIN",
			"");
		initViews();
	}


	public void initViews() {
		mobileLayout = (LinearLayout) findViewById(R.id.current_change_moblie_layout);
		currentMobileEdit = (EditText) findViewById(R.id.et_update_mobile);
		if (!CheckUtil.isEmpty(currentPhone)) {
			// The first field only shows the current number with a prefix; only
			// confirmMobileEdit's text is ever submitted.
			currentMobileEdit.setText("手机号" + currentPhone);
		} else {
			currentMobileEdit.setText("您没有设置手机号");
		}
		confirmMobileEdit = (EditText) findViewById(R.id.et_update_mobile_confirm);
		confirmMobileEdit.addTextChangedListener(confirmWatcher);
		mobileClearIcon = (ImageView) findViewById(R.id.iv_update_mobile_clean);
		confirmClearIcon = (ImageView) findViewById(R.id.iv_update_confirm_mobile_clean);
		confirmClearIcon.setOnClickListener(this);
		resetButton = (TextView) findViewById(R.id.tv_update_mobile_reset);
		// Starts disabled; updateResetButton enables it once the confirmation field has any text.
		resetButton.setEnabled(false);
		resetButton.setBackgroundResource(R.drawable.service_update_password);
		resetButton.setOnClickListener(this);

		initFocusListener();

		dismissHandler = new DismissHandler();
	}

	/**
	 * 提交新的手机号到服务端
	 */
	private void submitNewPhone() {

		// Not trimmed, so a space anywhere makes isValidPhone fail.
		newPhone = confirmMobileEdit.getText().toString();
		if (!isValidPhone(newPhone)) {
			showMessage("新手机号格式错误");
			return;
		}
		// Compared only when a stored number exists, so a user with no number on record skips this
		// check.
		if (!CheckUtil.isEmpty(currentPhone)
			&& currentPhone.compareTo(newPhone) == 0) {
			showMessage("两次手机号不能相同");
			return;
		}
		if (!isNetworkAvailable(CurrentChangePhoneActivity.this)) {
			showMessage("没有联网哦");
			return;
		}
		final String userId = PreferencesUtil.getPreferences(
			"USER_ID_LOGIN", "");

		// With an empty user id no request is sent; only a message is shown.
		if (!CheckUtil.isEmpty(userId)) {

			// An empty string is passed as the fourth argument.
			NetLoading.getInstance().updateMobile(this, userId, newPhone, "",
				new RequestInfo.NetRequestCallback() {
					@Override
					public void requestSuccess(Exception logic_error, int code,
											   String result, boolean b) {

						if (code == 200) {
							UpdateMobileEntity entity = ModelParser.parseModel(
								result, UpdateMobileEntity.class);
							// Code 0 counts as success: the number is written to the Token model
							// and to preferences, so the next opening of the screen shows the new
							// number. Codes 10006 and 10005 map to their own messages, and any
							// other code to a generic failure.
							if (entity.getCode() == 0) {
								Token.getInstance().userMsgModel.mobile = newPhone;
								PreferencesUtil.putPreferences(
									"USER_PHONE_LOGIN", newPhone);
								Token.getInstance().userMsgModel.mobile = newPhone;
								finish();
							} else if (entity.getCode() == 10006) {
								showMessage("两次手机号不能相同");
							} else if (entity.getCode() == 10005) {
								showMessage("原手机号错误");
							} else {
								showMessage("修改失败");
							}

						} else {
							showMessage("服务器繁忙,请稍候...");
						}
					}
				});

		} else {
			showMessage("用户id为空");
		}
	}

	/**
	 * 校验手机号格式:1开头的11位数字
	 */
	public static boolean isValidPhone(String phone) {

		if (TextUtils.isEmpty(phone)) {
			return false;
		} else {
			// String.matches must match the whole string: "10000000000" (1 followed by ten digits)
			// passes, while a 10-digit string, a 12-digit string or one with a leading "+" fails.
			String regex = "[1]\\d{10}";
			return phone.matches(regex);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.iv_update_confirm_mobile_clean:
				confirmMobileEdit.setText("");
				break;
			case R.id.tv_update_mobile_reset:
				submitNewPhone();
				break;
			default:
				break;
		}
	}

	/**
	 * 设置修改按钮的背景
	 */
	private void updateResetButton() {
		String newMobile = confirmMobileEdit.getText().toString();

		// Untrimmed, so a single space enables the button. isValidPhone then rejects it on submit.
		if (newMobile.length() > 0) {
			resetButton.setEnabled(true);
			resetButton.setBackgroundResource(R.drawable.service_update_name);
		} else {
			resetButton.setEnabled(false);
			resetButton.setBackgroundResource(R.drawable.service_update_password);
		}
	}

	private void initFocusListener() {
		confirmMobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (confirmMobileEdit.getText().toString().length() > 0) {
						confirmClearIcon.setVisibility(View.VISIBLE);
					} else {
						confirmClearIcon.setVisibility(View.GONE);
					}
				} else {
					confirmClearIcon.setVisibility(View.GONE);
				}
			}
		});

	}

	public TextWatcher confirmWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			updateResetButton();
			if (confirmMobileEdit.getText().toString().length() > 0) {
				confirmClearIcon.setVisibility(View.VISIBLE);
			} else {
				confirmClearIcon.setVisibility(View.GONE);
			}
		}

	};

	/**
	 * 显示提示信息的方法
	 *
	 * @param str
	 */
	public void showMessage(String str) {
		// One popup at a time; calls made while one is visible are dropped, and each popup shown
		// starts its own 2000 ms dismiss timer.
		if (popupWindow == null || !popupWindow.isShowing()) {
			showPopupMessage(str, mobileLayout, 100);
			dismissThread5 = new DismissThread();
			dismissThread5.start();
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		// Clearing the popup on pause makes a late message 14 from DismissThread a no-op.
		if (!CheckUtil.isEmpty(popupWindow)) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow = null;
		}
	}

	class DismissHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 14:
					if (null != popupWindow && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					break;
			}
		}
	}

	class DismissThread extends Thread {

		@Override
		public void run() {
			super.run();
			try {
				// Sleeps off the UI thread, then hands dismissal to DismissHandler, because the
				// popup must be touched on the main thread.
				Thread.sleep(2000);
				dismissHandler.sendMessage(dismissHandler
					.obtainMessage(14));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void initTitleBar() {
		setLeftTextResAndClick(R.string.user_service_account_personal,
			new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		setCenterText("修改手机");



	}
}
