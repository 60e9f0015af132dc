/*
 * Runs the sign-in screen: the user picks the student or teacher tab, then signs in with an
 * account and password, QQ, WeChat or the fltrp button, and the reply decides the next screen.
 * onCreate wires the views; the tab listeners set labels, the USER_LOGIN preference and
 * userLoginType. Both login paths read the login button's label to send role 1 or 2. Replies go to
 * onLoginResponse for students or onTeacherLoginResponse for teachers, which store the user in
 * Token and preferences and start ServiceKTS. A student with a complete profile then goes through
 * enterAfterLogin, which saves book data before opening CActivityGroup.
 */
package com.nordaza.code.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.ext.RequestInfo.NetRequestCallback;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.activity.study.NewChooseBookActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.ServiceKTS;
import com.nordaza.code.service.helper.LoginHelper;
import com.nordaza.code.service.helper.LoginHelperFactory;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.ClearEditText;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.xbz1l.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Login screen built on BaseOtherLoginActivity, which runs the third-party authorization and calls
 * back into onThirdPartyLogin; every button registered with this listener is routed through
 * onClick by view id.
 */
public class LoginActivity extends BaseOtherLoginActivity implements OnClickListener {

	private ClearEditText userIdEdit = null;
	private ClearEditText passwordEdit = null;
	/**
	 * Rebuilt from LoginHelperFactory on every onResume; nothing else in this class reads it.
	 */
	private LoginHelper loginHelper;

	private TextView loginButton = null;
	private TextView registerButton = null;
	private TextView studentTab = null;
	private TextView teacherTab = null;
	private TextView forgetPasswordButton = null;
	private TextView chooseLoadText = null;

	private ImageView userIdClearButton = null;
	private ImageView passwordClearButton = null;
	private ImageView fltrpLoginButton = null;
	private ImageView teacherLine = null;
	private ImageView studentLine = null;

	protected RelativeLayout loginLayout = null;

	private LinearLayout studentLoadLayout = null;
	private LinearLayout thirdLoadLayout = null;
	private LinearLayout teacherLoadLayout = null;

	/**
	 * Open id from the last third-party authorization; stays empty for password logins and is
	 * handed to the teacher web screen as OPEN_ID.
	 */
	private String openId = "";

	/**
	 * True when the launching intent carries the relogin extra; onKeyDown then swallows the back
	 * key, so the user cannot leave without signing in again.
	 */
	private boolean reLogin = false;
	/**
	 * One-shot flag set in onCreate for a relogin launch and cleared in onResume before the
	 * forced-offline dialog shows, so the dialog appears once rather than on every resume.
	 */
	private boolean kickedOffline = false;

	/**
	 * 1 means student and 2 means teacher; set by the tabs and written to USER_LOGIN on register
	 * and on successful login.
	 */
	private int userLoginType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_load_activity_new);

		this.studentLine = (ImageView) findViewById(R.id.student_line);
		this.teacherLine = (ImageView) findViewById(R.id.teacher_line);

		this.studentTab = (TextView) findViewById(R.id.student_load);
		this.teacherTab = (TextView) findViewById(R.id.teacher_load);

		this.loginLayout = (RelativeLayout) findViewById(R.id.login_layout);

		// 用户名密码
		this.userIdEdit = (ClearEditText) findViewById(R.id.user_login_id_edit);
		this.userIdEdit.addTextChangedListener(userIdTextWatcher);
		this.userIdEdit.setOnFocusChangeListener(userIdFocusListener);
		this.passwordEdit = (ClearEditText) findViewById(R.id.user_login_pass_edit);
		this.passwordEdit.addTextChangedListener(passwordTextWatcher);
		this.passwordEdit.setOnFocusChangeListener(passwordFocusListener);

		// 第三方登录
		this.thirdLoadLayout = (LinearLayout) findViewById(R.id.ll_third_load);

		this.fltrpLoginButton = (ImageView) findViewById(R.id.fltrp_login_iv);
		this.fltrpLoginButton.setOnClickListener(this);

		this.loginButton = (TextView) findViewById(R.id.user_login_bt);
		this.loginButton.setOnClickListener(this);

		// 选择登录方式
		this.chooseLoadText = (TextView) findViewById(R.id.user_choose_load);

		this.forgetPasswordButton = (TextView) findViewById(R.id.tv_login_forget_pwd);
		this.forgetPasswordButton.setOnClickListener(this);

		this.registerButton = (TextView) findViewById(R.id.register_bt);
		this.registerButton.setOnClickListener(this);

		this.userIdClearButton = (ImageView) findViewById(R.id.iv_login_username_clean);
		this.userIdClearButton.setOnClickListener(this);
		this.passwordClearButton = (ImageView) findViewById(R.id.iv_login_password_clean);
		this.passwordClearButton.setOnClickListener(this);
		// Defaults USER_LOGIN to student (1), matching userLoginType's starting value and the
		// student tab shown first.
		PreferencesUtil.putPreferences("USER_LOGIN", 1);
		this.studentLoadLayout = (LinearLayout) findViewById(R.id.student_load_ll);
		// The login button label set here, "学生登录", is the exact string the login click and
		// onThirdPartyLogin compare against to choose role 1, so the label and those comparisons
		// must change together.
		this.studentLoadLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				userIdEdit.setHint("请输入学生账号");
				passwordEdit.setHint("请输入学生密码");
				loginButton.setText("学生登录");
				registerButton.setText("学生注册");
				PreferencesUtil.putPreferences("USER_LOGIN", 1);
				teacherTab.setTextColor(getResources().getColor(
						R.color.mid_font_color));
				studentTab.setTextColor(getResources().getColor(
						R.color.main_default_color));
				chooseLoadText.setText("学生快速登录");
				fltrpLoginButton.setVisibility(View.VISIBLE);
				thirdLoadLayout.setVisibility(View.VISIBLE);
				studentLine.setVisibility(View.VISIBLE);
				teacherLine.setVisibility(View.INVISIBLE);

				userLoginType = 1;
			}
		});
		this.teacherLoadLayout = (LinearLayout) findViewById(R.id.teacher_load_ll);
		// Hides only the fltrp button, which the student tab makes visible again; the third-party
		// layout stays visible, so QQ and WeChat remain available to teachers, whose replies go to
		// onTeacherLoginResponse.
		this.teacherLoadLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				userIdEdit.setHint("请输入教师账号");
				passwordEdit.setHint("请输入教师密码");
				loginButton.setText("教师登录");
				registerButton.setText("教师注册");
				PreferencesUtil.putPreferences("USER_LOGIN", 2);
				chooseLoadText.setText("教师快速登录");
				fltrpLoginButton.setVisibility(View.GONE);
				teacherTab.setTextColor(getResources().getColor(
						R.color.main_default_color));
				studentTab.setTextColor(getResources().getColor(
						R.color.mid_font_color));
				studentLine.setVisibility(View.INVISIBLE);
				teacherLine.setVisibility(View.VISIBLE);
				userLoginType = 2;
			}
		});

		// 第三方
		messageHandler = new BaseActivity.MessageHandler();
		this.findViewById(R.id.qq_login_iv).setOnClickListener(this);
		this.findViewById(R.id.weixin_login_iv).setOnClickListener(this);

		// A true extra marks a relogin launch; it sets both the back-key lock and the one-time
		// forced-offline notice.
		this.reLogin = this.getIntent().getBooleanExtra(
				"LoginActivityreLoginActivity", false);
		// 被挤下线
		if (reLogin) {
			this.kickedOffline = true;
		}
		// Runs after every view is wired, so a cancelled agreement finishes an activity that is
		// already fully built.
		checkServiceAgreement();
	}

	/**
	 * 检查服务协议
	 */
	private void checkServiceAgreement() {
		// Confirming stores true, so later launches skip the dialog; cancelling finishes the
		// activity, so the form cannot be used without agreeing.
		boolean isAgree = PreferencesUtil.getPreferences("is_agree_service_agreement", false);
		if(!isAgree){
			DialogManager.getInstance().showServiceAgreementDialog(this, new DialogManager.HintActionListener() {
				@Override
				public void onConfirmClick() {
					PreferencesUtil.putPreferences("is_agree_service_agreement", true);
				}

				@Override
				public void onCancelClick() {
					finish();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		this.loginHelper = LoginHelperFactory.create(this);
		if (this.kickedOffline) {
			this.kickedOffline = false;
			// Shown from onResume rather than onCreate so the activity is visible when the notice
			// appears.
			DialogManager.getInstance().showCancelableLoadingDialog(this,
					"您的帐号在另一设备登录，您已被迫下线", "确认", R.layout.dialog_msg,
					true, true);
		}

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
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onThirdPartyLogin(String openid, String accessToken) {
		this.openId = openid;
		if (this.loginButton.getText().toString()
				.compareTo("学生登录") == 0) {
			NetLoading.getInstance().getUserOtherLogin(this,
					1, openid, accessToken, loginType,
					new NetRequestCallback() {

						@Override
						public void requestSuccess(Exception error,
								int errorCode, String jsonString,
								boolean isCache) {
							onLoginResponse(errorCode, jsonString);
						}
					});
		} else {
			NetLoading.getInstance().getUserOtherLogin(this,
					2, openid, accessToken, loginType,
					new NetRequestCallback() {

						@Override
						public void requestSuccess(Exception error,
								int errorCode, String jsonString,
								boolean isCache) {
							onTeacherLoginResponse(errorCode, jsonString);
						}
					});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_login_username_clean:
			// Clearing the text also fires afterTextChanged, which hides the button on empty text;
			// hiding it here makes that explicit.
			userIdEdit.setText("");
			userIdClearButton.setVisibility(View.GONE);
			break;
		case R.id.iv_login_password_clean:
			passwordEdit.setText("");
			passwordClearButton.setVisibility(View.GONE);
			break;
		case R.id.user_login_bt:
			// 用户登录
			String userid = userIdEdit.getText().toString();
			String userPassword = passwordEdit.getText().toString();
			if (CheckUtil.isEmpty(userid)) {
				showPopupAndDismissLater(this, "要输入帐号哦", loginLayout);
				return;
			}
			if (CheckUtil.isEmpty(userPassword)) {
				showPopupAndDismissLater(this, "要输入密码哦", loginLayout);
				return;
			}

			if (!isNetworkAvailable(this)) {
				DialogManager.getInstance().showNoContentHint(this, true, null,
						"",
						"没有网络哦,\n快把网络打开吧!", "知道了",
						new DialogManager.OkCancelListener() {

							@Override
							public void clickOk(String content) {
							}

							@Override
							public void clickCancel() {
							}
						});
				return;
			}
			if (this.loginButton.getText().toString()
					.compareTo("学生登录") == 0) {// 学生登陆
				// The soft keyboard is hidden before the student request so the result popup is
				// not covered.
				InputMethodManager imm = (InputMethodManager) view.getContext()
						.getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						view.getApplicationWindowToken(), 0);
				NetLoading.getInstance().getUserLogin(this,
						1, userid, userPassword,
						new NetRequestCallback() {

							@Override
							public void requestSuccess(Exception error,
									int errorCode, String jsonString,
									boolean isCache) {

								onLoginResponse(errorCode, jsonString);
							}
						});
			} else {
				NetLoading.getInstance().getUserLogin(this,
						2, userid, userPassword,
						new NetRequestCallback() {

							@Override
							public void requestSuccess(Exception error,
									int errorCode, String jsonString,
									boolean isCache) {
								onTeacherLoginResponse(errorCode, jsonString);
							}
						});
			}
			break;
		case R.id.tv_login_forget_pwd:
			startActivity(new Intent(getApplicationContext(),
					ForgetPasswordActivity.class));
			break;
		case R.id.register_bt:
			// user register
			Intent intent = new Intent(this, NewRegisterActivity.class);
			// Saves the currently chosen role and resets USER_FLTRPLPAD to -1 before opening
			// registration with request code 1107; both roles use the same screen and code.
			PreferencesUtil.putPreferences("USER_LOGIN",
					this.userLoginType);
			PreferencesUtil.putPreferences("USER_FLTRPLPAD", -1);
			if (this.userLoginType == 1) {
				startActivityForResult(intent, 1107);
			} else if (this.userLoginType == 2) {
				startActivityForResult(intent, 1107);
			}
			break;
		case R.id.qq_login_iv:
			// Marks the request as QQ (1) for the later getUserOtherLogin call; QQ passes no
			// fallback listener.
			this.loginType = 1;
			this.authorizePlatform(new QQ(this), null, null, -1);
			break;
		case R.id.weixin_login_iv:
			// Marks WeChat (3); the fallback posts message 1 to wechatHandler instead of showing
			// the popup directly, so the popup is shown on the thread that owns that handler.
			this.loginType = 3;
			// 微信没有安装时回调
			TimelineFallbackListener callback = new TimelineFallbackListener() {

				@Override
				public void onFallback() {
					wechatHandler.sendMessage(wechatHandler.obtainMessage(1));
				}
			};
			this.authorizePlatform(new Wechat(this), callback, null, 0);
			break;
		case R.id.fltrp_login_iv:
			// The fltrp path only checks the network and then hands off to FltrpLoadActivity; the
			// account fields are not read.
			if (!isNetworkAvailable(this)) {
				DialogManager.getInstance().showNoContentHint(this, true, null,
						"",
						"没有网络哦,\n快把网络打开吧!", "知道了",
						new DialogManager.OkCancelListener() {

							@Override
							public void clickOk(String content) {
							}

							@Override
							public void clickCancel() {
							}
						});
				return;
			}
			Intent fltrp_intent = new Intent(this, FltrpLoadActivity.class);
			startActivity(fltrp_intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes this screen when the result code is 1107 and the returned intent sets
		// INTENT_RESULT_BACK true, so a finished registration does not return to the form.
		switch (resultCode) {
		case 1107:// 注册
			Boolean finish = data.getBooleanExtra(
					"INTENT_RESULT_BACK", false);
			if (finish) {
				this.finish();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 教师登录回调
	 * 
	 * @param errorCode
	 * @param jsonString
	 */
	protected void onTeacherLoginResponse(int errorCode, String jsonString) {
		// Only HTTP-style code 200 is treated as a reply; any other code shows the server-busy
		// hint. A 200 reply whose model is empty or fails CheckCode shows the wrong-credentials
		// hint instead.
		if (errorCode == 200) {
			UserMsgModel userModel = ModelParser.parseModel(jsonString,
					UserMsgModel.class);
			if (!CheckUtil.isEmpty(userModel) && userModel.CheckCode()) {
				PreferencesUtil.putPreferences("USER_FLTRPLPAD", -1);
				PreferencesUtil.putPreferences("USER_LOGIN",
						this.userLoginType);
				// Token takes the new model first, clearUserMsg runs next and putUserMsg stores
				// the new model last; the same order is used in onLoginResponse.
				Token.getInstance().userMsgModel = userModel.data;
				UserMsgModel.clearUserMsg();
				Token.getInstance().userMsgModel.putUserMsg();
				MobclickAgent.onProfileSignIn(Token.getInstance().userMsgModel
						.getId());
				Intent service_intent = new Intent(
						KutingshuoLibrary.getAppContext(), ServiceKTS.class);
				// Start type 998 is the same value the student path sends to ServiceKTS after
				// login.
				service_intent.putExtra(AppConstants.SERVICE_START_TYPE,
						998);
				startService(service_intent);
				// Teachers go straight to the web screen with the returned name, password and the
				// stored open id; this screen then finishes so back does not return to login.
				Intent intent = new Intent(this,
						TeacherLoginWebActivity.class);
				intent.putExtra("USER_NAME_LOGIN",
						userModel.data.getName());
				intent.putExtra("USER_PASS_LOGIN",
						userModel.data.getPassword());
				intent.putExtra("OPEN_ID", openId);
				startActivity(intent);
				this.finish();
			} else {
				showPopupAndDismissLater(this, "帐号或密码错啦", loginLayout);
			}
		} else {
			showPopupAndDismissLater(this, "服务器繁忙,请稍后重试", loginLayout);
		}
	}

	/**
	 * 学生登录回调
	 * 
	 * @param errorCode
	 * @param jsonString
	 */
	@Override
	protected void onLoginResponse(int errorCode, String jsonString) {
		// Same storing sequence as the teacher path, then the next screen depends on the profile:
		// an empty mobile or empty nickname sends the user to ImproveUserInfoActivity with the
		// left button hidden; only a complete profile reaches enterAfterLogin.
		if (errorCode == 200) {
			UserMsgModel userModel = ModelParser.parseModel(jsonString,
					UserMsgModel.class);

			if (!CheckUtil.isEmpty(userModel) && userModel.CheckCode()) {
				PreferencesUtil.putPreferences("USER_FLTRPLPAD", -1);
				PreferencesUtil.putPreferences("USER_LOGIN",
						this.userLoginType);
				Token.getInstance().userMsgModel = userModel.data;
				UserMsgModel.clearUserMsg();
				Token.getInstance().userMsgModel.putUserMsg();
				MobclickAgent.onProfileSignIn(Token.getInstance().userMsgModel
						.getId());
				Intent service_intent = new Intent(
						KutingshuoLibrary.getAppContext(), ServiceKTS.class);
				service_intent.putExtra(AppConstants.SERVICE_START_TYPE,
						998);
				startService(service_intent);
				if (CheckUtil.isEmpty(Token.getInstance().userMsgModel
						.getMobile())
						|| CheckUtil.isEmpty(Token.getInstance().userMsgModel
								.getNickname())) {
					Intent intent = new Intent(this,
							ImproveUserInfoActivity.class);
					intent.putExtra("USER_PHONE_LOGIN",
							userModel.data.getMobile());
					intent.putExtra("USER_NICKNAME",
							userModel.data.getNickname());
					intent.putExtra(AppConstants.SHOW_LEFT_BUTTON, false);
					startActivity(intent);
					this.finish();
				} else {
					enterAfterLogin();
				}
			} else {
				showPopupAndDismissLater(this, "帐号或密码错啦", loginLayout);
			}
		} else {
			// 弹出提示
			showPopupAndDismissLater(this, "服务器繁忙,请稍后重试", loginLayout);
		}
	}

	/**
	 * 登录并更新书籍数据
	 */
	private void enterAfterLogin() {
		// Loads the study books after a complete student login. Type "4" entries are saved as
		// listen data and set hasListenBook; type "0" or "1" entries are saved as the chosen book,
		// and their unit list is fetched when the id is non-empty. Other types are ignored.
		// Example: entries type "0" with id "12" and type "4" save the book, fetch units for 12,
		// save listen data and skip refreshListenData before opening CActivityGroup.
		NetLoading.getInstance().getNewStudyBook(this, new NetRequestCallback() {

			@Override
			public void requestSuccess(Exception error, int errorCode, String jsonString, boolean isCache) {
				if (errorCode == 200) {
					NetBookModel bookModelArray = ModelParser.parseModel(jsonString, NetBookModel.class);
					if (!CheckUtil.isEmpty(bookModelArray) && bookModelArray.CheckCode() && !CheckUtil.isEmpty(bookModelArray.data)) {
						NetBookModel netBookModel;
						for (int idx = 0; idx < bookModelArray.data.size(); idx++) {
							netBookModel = bookModelArray.data.get(idx);
							if (netBookModel.getType().compareTo("4") == 0) {
								hasListenBook = true;
								NetBookModel.saveListenData(netBookModel);
							} else if (netBookModel.getType().compareTo("0") == 0 || netBookModel.getType().compareTo("1") == 0) {
								NetBookModel.saveChooseBookMsg(netBookModel);
								if (!CheckUtil.isEmpty(netBookModel.getId())) {
									NetBookModel.getUnitList(netBookModel.getId());
								}
							}
						}
						if (!hasListenBook) {
							NetBookModel.refreshListenData();
						}
						// to cactivitygroup
						Intent intent = new Intent(LoginActivity.this, CActivityGroup.class);
						startActivity(intent);
						finish();
					} else {
						// A reply with no books or a failed check sends the student to book
						// selection with CHOOSE_BOOK set and no left button.
						Intent i = new Intent(LoginActivity.this, NewChooseBookActivity.class);
						i.putExtra("CHOOSE_BOOK", true);
						i.putExtra(AppConstants.SHOW_LEFT_BUTTON, false);
						startActivity(i);
						LoginActivity.this.finish();
					}

				} else {
					// On a non-200 reply the user is already stored in Token and preferences, but
					// this screen stays open with a hint.
					showPopupAndDismissLater(LoginActivity.this, "服务器连接失败,请稍后再试!",
							loginLayout);
				}
			}

		});
	}

	// 微信
	private Handler wechatHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				showPopupAndDismissLater(LoginActivity.this, "请安装微信客户端",
						loginLayout);
			}
		}
	};

	/**
	 * Shows the clear button only while focused and when the trimmed text is non-empty, so "  "
	 * keeps it hidden; losing focus always hides it.
	 */
	public OnFocusChangeListener userIdFocusListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean b) {
			if (b) {

				if (userIdEdit.getText().toString().trim().length() > 0) {
					userIdClearButton.setVisibility(View.VISIBLE);
				}
			} else {
				userIdClearButton.setVisibility(View.GONE);
			}

		}
	};

	public OnFocusChangeListener passwordFocusListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean b) {
			if (b) {

				if (passwordEdit.getText().toString().trim().length() > 0) {
					passwordClearButton.setVisibility(View.VISIBLE);
				}
			} else {
				passwordClearButton.setVisibility(View.GONE);
			}

		}
	};

	public TextWatcher userIdTextWatcher = new TextWatcher() {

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
			// Re-evaluated after every edit, so typing the first visible character shows the
			// button and deleting the last one hides it.
			if (userIdEdit.getText().toString().trim().length() > 0) {
				userIdClearButton.setVisibility(View.VISIBLE);
			} else {
				userIdClearButton.setVisibility(View.GONE);
			}
		}
	};
	public TextWatcher passwordTextWatcher = new TextWatcher() {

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
			if (passwordEdit.getText().toString().trim().length() > 0) {
				passwordClearButton.setVisibility(View.VISIBLE);
			} else {
				passwordClearButton.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void initTitleBar() {
	}

	/**
	 * 捕获按键事件
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back during a relogin is swallowed and does nothing. Otherwise only the first event of a
		// press counts (repeat count 0). With exitAppOnBack, a press more than 2000 ms after the
		// last one shows a toast and records the time; a second press within 2000 ms ends the
		// process. Example: presses at 10000 and 11500 ms differ by 1500, so the second exits.
		// Other keys go to the superclass.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!this.reLogin) {
				if (event.getRepeatCount() == 0) {
					if (this.exitAppOnBack) {
						if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
							ToastUtil.toast(getResources().getString(
									R.string.exit_info));
							lastBackPressTime = System.currentTimeMillis();
						} else {
							System.exit(0);
						}
					} else {
						this.finish();
					}
				}
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 是否听过书 */
	private boolean hasListenBook = false;
	/** 记录上次按下实体返回键的时刻 */
	private long lastBackPressTime = 0;

	/** 是否是该界面默认的返回退出应用操作 */
	public boolean exitAppOnBack = true;

	/**
	 * 微信未安装时回调
	 */
	public TimelineFallbackListener wechatNotInstalledCallback = new TimelineFallbackListener() {

		@Override
		public void onFallback() {
			showPopupAndDismissLater(LoginActivity.this, "请安装微信客户端",
					loginLayout);
		}
	};
}
