/*
 * Runs the screen where a user changes their password: three text fields are watched as the user
 * types, which enables the reset button only when all three have text and shows each field's clear
 * icon. On submit, onClick checks length, spaces and CJK characters, requires the old and new
 * passwords to differ and the two new entries to match, and checks the network. It then sends the
 * change through NetLoading and closes the screen on success. Every error goes through
 * showMessage, which shows a popup and starts a DismissThread that, 2000 ms later, has
 * DismissHandler close the popup on the UI thread.
 */
package com.nordaza.code.activity.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.entity.Forgetpwd;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.ktslib.R;

public class CurrentChangePassdActivity extends BaseActivity implements
	View.OnClickListener {

	private EditText oldPassEdit = null;
	private EditText newPassEdit = null;
	private EditText confirmPassEdit = null;
	private TextView resetButton = null;
	private ImageView oldPassClearIcon = null;
	private ImageView newPassClearIcon = null;
	private ImageView confirmPassClearIcon = null;
	private RelativeLayout oldPassLayout = null;;
	private RelativeLayout newPassLayout = null;;
	private RelativeLayout confirmPassLayout = null;;
	private ImageView oldPassIcon = null;
	private ImageView newPassIcon = null;
	private ImageView confirmPassIcon = null;
	private LinearLayout passwordLayout = null;

	/**
	 * Created in onCreate on the UI thread, so the default Handler constructor binds it to the
	 * main looper. It must exist before any showMessage call, because DismissThread posts to it.
	 */
	private DismissHandler dismissHandler = null;

	private DismissThread dismissThread4 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_changepass_activity);
		passwordLayout = (LinearLayout) findViewById(R.id.current_change_password_layout);
		resetButton = (TextView) findViewById(R.id.tv_update_pwd_reset);
		// Starts with the same background that updateResetButton uses when a field is empty; it is
		// swapped once all three fields have trimmed text.
		resetButton.setBackgroundResource(R.drawable.service_update_password);
		resetButton.setOnClickListener(this);
		oldPassEdit = (EditText) findViewById(R.id.user_current_oldpass_edit);
		// 添加原始密码监听器;
		oldPassEdit.addTextChangedListener(oldPassWatcher);
		newPassEdit = (EditText) findViewById(R.id.user_new_pass_edit);
		// 添加新密码监听器
		newPassEdit.addTextChangedListener(newPassWatcher);
		confirmPassEdit = (EditText) findViewById(R.id.user_new_re_pass_edit);
		// 添加确认密码监听器
		confirmPassEdit.addTextChangedListener(confirmPassWatcher);
		oldPassClearIcon = (ImageView) findViewById(R.id.iv_update_password_clean);
		oldPassClearIcon.setOnClickListener(this);
		newPassClearIcon = (ImageView) findViewById(R.id.iv_update_new_password_clean);
		newPassClearIcon.setOnClickListener(this);
		confirmPassClearIcon = (ImageView) findViewById(R.id.iv_update_newconfirm_password_clean);
		confirmPassClearIcon.setOnClickListener(this);
		// The text watchers react to typing; these focus listeners also hide a field's clear icon
		// when that field loses focus, so only the focused field can show one.
		initFocusListeners();
		dismissHandler = new DismissHandler();
	}

	/**
	 * 添加3个edittext的焦点监听器
	 */
	private void initFocusListeners() {
		oldPassEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (oldPassEdit.getText().toString().length() > 0) {
						oldPassClearIcon.setVisibility(View.VISIBLE);
					} else {
						oldPassClearIcon.setVisibility(View.GONE);
					}
				} else {
					oldPassClearIcon.setVisibility(View.GONE);
				}

			}
		});
		newPassEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (newPassEdit.getText().toString().length() > 0) {
						newPassClearIcon.setVisibility(View.VISIBLE);
					} else {
						newPassClearIcon.setVisibility(View.GONE);
					}
				} else {
					newPassClearIcon.setVisibility(View.GONE);
				}

			}
		});
		confirmPassEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (confirmPassEdit.getText().toString().length() > 0) {
						confirmPassClearIcon.setVisibility(View.VISIBLE);
					} else {
						confirmPassClearIcon.setVisibility(View.GONE);
					}
				} else {
					confirmPassClearIcon.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 显示提示信息,2秒后自动消失
	 *
	 * @param message
	 */
	public void showMessage(String message) {
		// A message that arrives while a popup is visible is dropped, not queued. Each popup that
		// is shown starts its own DismissThread, which posts message 14 after 2000 ms.
		if (popupWindow == null || !popupWindow.isShowing()) {
			showPopupMessage(message, passwordLayout, 100);
			dismissThread4 = new DismissThread();
			dismissThread4.start();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// The popupWindow from BaseActivity is dismissed and cleared on pause, so a pending
		// message 14 finds null and does nothing.
		if (!CheckUtil.isEmpty(popupWindow)) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow = null;
		}

	}

	/*
	 * 设置resetButton的样式
	 */
	private void updateResetButton() {
		// Values are trimmed, so a field holding only spaces counts as empty and keeps the button
		// disabled.
		String userCurrentPass = oldPassEdit.getText().toString().trim();
		String userNewPass = newPassEdit.getText().toString().trim();
		String userNewRePass = confirmPassEdit.getText().toString().trim();
		if (userNewPass.length() <= 0 || userNewRePass.length() <= 0
			|| userCurrentPass.length() <= 0) {
			resetButton.setBackgroundResource(R.drawable.service_update_password);
			resetButton.setEnabled(false);
		} else {
			resetButton.setEnabled(true);
			resetButton.setBackgroundResource(R.drawable.service_update_name);
		}

	}

	// 原密码监听器
	public TextWatcher oldPassWatcher = new TextWatcher() {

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
			// The icon test also trims, so typing only spaces leaves the icon hidden.
			if (oldPassEdit.getText().toString().trim().length() > 0) {
				oldPassClearIcon.setVisibility(View.VISIBLE);
			} else {
				oldPassClearIcon.setVisibility(View.GONE);
			}
		}
	};

	// 新密码监听器;
	public TextWatcher newPassWatcher = new TextWatcher() {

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
			if (newPassEdit.getText().toString().trim().length() > 0) {
				newPassClearIcon.setVisibility(View.VISIBLE);
			} else {
				newPassClearIcon.setVisibility(View.GONE);
			}

		}
	};
	// 确认密码监听器
	public TextWatcher confirmPassWatcher = new TextWatcher() {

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
			String conFirmPass = confirmPassEdit.getText().toString().trim();
			// Unlike the other two watchers, this icon shows only for a trimmed length from 6 to
			// 16: "abc12" (5) hides it, "abc123" (6) shows it, and 17 characters hide it again.
			if (conFirmPass.length() > 5 && conFirmPass.length() <= 16) {

				confirmPassClearIcon.setVisibility(View.VISIBLE);
			} else {
				confirmPassClearIcon.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 事件处理
	 */
	@Override
	public void onClick(View v) {
		int oldPassViewId = v.getId();
		if (oldPassViewId == R.id.tv_update_pwd_reset) {
			// Read untrimmed, unlike updateResetButton, so embedded or edge spaces reach
			// containsNoCjkOrSpace and are rejected.
			String currentPassWord = oldPassEdit.getText().toString();
			String newPassword = newPassEdit.getText().toString();
			String reNewPassword = confirmPassEdit.getText().toString();

			// Example: "abc12" fails on length 5, "abc 123" fails on the space, and "abc123" with
			// a matching confirmation passes to the next check.
			if (newPassword.length() <= 5
				|| !containsNoCjkOrSpace(newPassword)
				|| reNewPassword.length() <= 5
				|| !containsNoCjkOrSpace(reNewPassword)) {
				showMessage("密码为6-18位字符,不含空格");
				return;
			}

			// compareTo returns 0 exactly when the two strings are equal, so this is an exact,
			// case-sensitive sameness test.
			int newPassCompare = currentPassWord.compareTo(newPassword);

			if (newPassCompare == 0) {
				showMessage("原密码和新密码不能相同");
				return;
			}

			int reNewPassCompare = newPassword.compareTo(reNewPassword);

			if (reNewPassCompare != 0) {
				showMessage("两次密码不一致");
				return;
			}

			if (!isNetworkAvailable(this)) {
				showMessage("没有联网哦");
				return;
			}

			// Reads the stored login id, with an empty string as the default when it is absent.
			final String userId = PreferencesUtil.getPreferences(
				"USER_ID_LOGIN", "");


			// The new password is passed before the current one, in this argument order.
			NetLoading.getInstance().getChangePassword(this, userId,
				newPassword, currentPassWord,
				new RequestInfo.NetRequestCallback() {

					@Override
					public void requestSuccess(Exception logic_error, int code,
											   String result, boolean b) {
						// Only HTTP 200 gets parsed. Success needs a non-null model whose
						// CheckCode() is true; any other parsed answer is reported as a wrong old
						// password. A non-200 code is reported as a busy server.
						if (code == 200) {
							Forgetpwd mForgetpwd = ModelParser.parseModel(
								result, Forgetpwd.class);
							if (mForgetpwd != null && mForgetpwd.CheckCode()) {

								finish();
							} else {
								showMessage("原密码错误哦");
							}

						} else {
							showMessage("服务器繁忙,请稍候再试");
						}
					}
				});

		} else if (R.id.iv_update_password_clean == oldPassViewId) {
			// setText("") fires oldPassWatcher, which disables the button and hides the icon. The
			// two branches below behave the same way for their fields.
			oldPassEdit.setText("");
		} else if (R.id.iv_update_new_password_clean == oldPassViewId) {
			newPassEdit.setText("");
		} else if (R.id.iv_update_newconfirm_password_clean == oldPassViewId) {
			confirmPassEdit.setText("");
		}
	}

	/**
	 * 是否不含中文和空格
	 */
	public boolean containsNoCjkOrSpace(String str) {
		// Empty input, as judged by CheckUtil.isEmpty, skips the loop and returns true.
		boolean flag = true;

		if (!CheckUtil.isEmpty(str)) {
			char[] chars = str.toCharArray();
			for (int i = 0; i < chars.length; ++i) {
				// The bounds are strict, so only characters strictly between U+4E00 and U+9FFF are
				// rejected, along with the ASCII space.
				if ((chars[i] > '\u4E00' && chars[i] < '\u9FFF')
					|| chars[i] == ' ') {
					return false;
				}
			}
		}
		return flag;
	}

	public boolean isBlockedPassword(String str) {
		return false;
	}

	class DismissHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Reacts only to what == 14, the value DismissThread sends, and closes the popup only
			// if it still exists and is showing.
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
				// Sleeps off the UI thread so the screen stays responsive. If the thread is
				// interrupted, no message is sent and the popup stays open until onPause.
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
		// The left title action closes the screen without saving anything.
		setLeftTextResAndClick(R.string.user_service_account_personal,
			new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		setCenterText(getString(R.string.user_reset_pass));



	}

}
