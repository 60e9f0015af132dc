/*
 * Lets the user edit their name and send it to the server. The field is prefilled from the saved
 * nickname preference, and a clean button is shown while it has text. submitName checks emptiness,
 * the name pattern, a stored user id and network access in that order, showing a popup tip at the
 * first failure, then sends the update through NetLoading. On a 200 reply whose parsed result
 * passes CheckCode, the name is written to Token's user model and the nickname preference and the
 * screen closes.
 */
package com.nordaza.code.activity.service;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.user.BaseOtherLoginActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.entity.Forgetpwd;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.xbz1l.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置用户昵称
 */
public class CurrentChangeNameActivity extends BaseOtherLoginActivity implements View.OnClickListener {

	private EditText nameEdit;
	private Button commitButton;
	private ImageView cleanButton = null;
	private ImageView pictureView = null;
	private RelativeLayout serviceCurrentLayout = null;
	private RelativeLayout nameLayout = null;
	private String nickname = "";

	/**
	 * Keeps the clean button in step with typing: visible for any text, hidden when the field
	 * becomes empty.
	 */
	public TextWatcher nameWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
			if (nameEdit.getText().toString().length() > 0) {
				cleanButton.setVisibility(View.VISIBLE);
			} else {
				cleanButton.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	/**
	 * Accepts one or more Latin letters or CJK ideographs with nothing else, so "Li" passes while
	 * "Li Wei" (space) and "abc1" (digit) fail; no upper length is enforced.
	 */
	public String namePattern = "^[A-Za-z\u4e00-\u9fa5]{1,}";
	/**
	 * Kept as a field so the network callback can read it; the callback sees the value set by the
	 * latest submitName call.
	 */
	String newName = "";
	private long lastBackTime = 0;
	/**
	 * False by default, so one back press closes the screen.
	 */
	public boolean confirmExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_current_change_name_activity);
		nameLayout = (RelativeLayout) findViewById(R.id.current_change_name_layout);
		commitButton = (Button) findViewById(R.id.btn_service_commit_username);
		commitButton.setOnClickListener(this);
		// Tied to the commit button's focus, not the text field's: gaining focus shows the clean
		// button if there is text, losing it hides the button.
		commitButton
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							if (nameEdit.getText().toString().length() > 0) {
								cleanButton.setVisibility(View.VISIBLE);
							}
						} else {
							cleanButton.setVisibility(View.GONE);
						}
					}
				});
		cleanButton = (ImageView) findViewById(R.id.iv_user_clean);
		cleanButton.setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.et_service_username);

		// 拿到名字
		nickname = PreferencesUtil.getPreferences("USER_NICKNAME", "");
		if (!CheckUtil.isEmpty(nickname)) {
			// append leaves the cursor after the prefilled name; the watcher is registered only
			// afterwards, so the clean button's visibility is set by hand here.
			nameEdit.append(nickname);
			cleanButton.setVisibility(View.VISIBLE);
		}
		pictureView = (ImageView) findViewById(R.id.iv_user_pictrue);
		serviceCurrentLayout = (RelativeLayout) findViewById(R.id.rl_service_current);
		nameEdit.addTextChangedListener(nameWatcher);

		messageHandler = new BaseActivity.MessageHandler();
	}

	/**
	 * Left empty; this screen does not react to third-party login or login responses.
	 */
	@Override
	protected void onThirdPartyLogin(String from, String uid) {

	}

	@Override
	protected void onLoginResponse(int code, String data) {

	}

	public boolean isValidName(String name) {
		Pattern p = Pattern.compile(namePattern);
		Matcher m = p.matcher(name);
		return m.matches();
	}

	@Override
	protected void initTitleBar() {
		setCenterText("修改真实姓名");
		setLeftText("个人资料");
		setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses any tip popup still showing and drops the reference when the screen pauses.
		if (!CheckUtil.isEmpty(popupWindow)) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow = null;
		}
	}

	private void showTip(String message) {
		// Tips are anchored to the name layout.
		showPopupAndDismissLater(this, message, nameLayout);
	}

	private void submitName() {
		newName = nameEdit.getText().toString();
		// 判断昵称
		if (CheckUtil.isEmpty(newName)) {
			showTip("真实姓名不能为空");
		} else if (!isValidName(newName)) {
			showTip("真实姓名为1-18字母、中文");
		} else {
			// 拿到用户id
			String uid = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
			// The user id comes from preferences saved at login; without it no request is sent.
			if (CheckUtil.isEmpty(uid)) {
				showTip("用户id为空");
			} else if (!isNetworkAvailable(CurrentChangeNameActivity.this)) {
				showTip("网络没有打开哦");
			} else {
				NetLoading.getInstance().updataUserName(CurrentChangeNameActivity.this,
						uid,
						newName,
						new RequestInfo.NetRequestCallback() {

							@Override
							public void requestSuccess(Exception e, int code,
									String result, boolean isNewData) {
								// Any non-200 code gets the busy-server tip and the screen stays
								// open.
								if (code == 200) {
									Forgetpwd resultModel = ModelParser
											.parseModel(result, Forgetpwd.class);
									// Only a result that passes CheckCode updates the stored name;
									// otherwise the failure tip shows and the field keeps the
									// typed name.
									if (resultModel.CheckCode()) {
										// The in-memory user model and the preference are both
										// updated so other screens read the new name.
										Token.getInstance().userMsgModel.nickname = newName;
										// nickname
										PreferencesUtil.putPreferences("USER_NICKNAME", newName);
										finish();
									} else {
										showTip("修改失败");
									}
								} else {
									showTip("服务器繁忙,请稍候再试");
								}
							}
						});
			}
		}
	}

	// 确定修改 清空输入
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 确定修改
		case R.id.btn_service_commit_username:
			submitName();
			break;
		case R.id.iv_user_clean:
			nameEdit.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event counts; held-key repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 再按一次退出
			if (confirmExit) {
				// With confirmExit set, a first press at time t shows the exit toast and records
				// t; a press at t+1500 ms closes, while one at t+2500 ms shows the toast again.
				if ((System.currentTimeMillis() - lastBackTime) > 2000) {
					ToastUtil.toast(getResources().getString(R.string.exit_info));
					lastBackTime = System.currentTimeMillis();
				} else {
					finish();
					// Ends the whole process after finishing this screen, not just this activity.
					System.exit(0);
				}
			}

			// 直接按一次退出
			else {
				finish();
			}
			// The back key is consumed here in both branches.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
