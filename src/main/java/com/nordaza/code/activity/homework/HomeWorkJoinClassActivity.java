/*
 * Lets a student join a class by typing its password. The input is checked locally for emptiness,
 * length and network, then sent to the server with the stored login user id. On success a per-user
 * join flag is saved and the screen finishes with result 1001 and true. Server codes map to popups
 * over the root layout, a clear icon follows whether the field has text, and the back key and
 * title button both finish with 1001 and false.
 */
package com.nordaza.code.activity.homework;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.entity.Student;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.ktslib.R;

/**
 * 通过密码加入班级页面
 */
public class HomeWorkJoinClassActivity extends BaseHomeWorkActivity implements
		View.OnClickListener {
	
	private EditText classPwdEdit = null;
	private TextView joinButton = null;
	private TextView whatIsPwdText = null;
	private ImageView cleanImage = null;
	private LinearLayout rootLayout = null;

	/**
	 * 班级密码输入监听
	 */
	private TextWatcher pwdTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			// arg3 is the count of characters just inserted, so any deletion, for example removing
			// one digit from "1234", hides the icon even though text remains, while typing shows
			// it.
			if (arg3 == 0) {// 删除
				cleanImage.setVisibility(View.INVISIBLE);
			} else if (arg3 > 0) {// 输入
				cleanImage.setVisibility(View.VISIBLE);
			}
		}
		
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_join_class_layout);
		messageHandler = new BaseActivity.MessageHandler();
		initViews();
	}
	/**
	 * 初始化界面
	 */
	private void initViews(){
		rootLayout = (LinearLayout) findViewById(R.id.homework_join_class_layout);
		classPwdEdit = (EditText) findViewById(R.id.homework_join_class_pwd_et);
		classPwdEdit.addTextChangedListener(pwdTextWatcher);
		classPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus, or focusing an empty or whitespace-only field, hides the icon with
				// GONE rather than the INVISIBLE used while typing.
				if (hasFocus && classPwdEdit.getText().toString().trim().length() > 0) {
					cleanImage.setVisibility(View.VISIBLE);
					} else {
						cleanImage.setVisibility(View.GONE);
					}
			}
		});
		// Looked up after the focus listener is registered; the listener reads cleanImage only
		// when a focus change arrives.
		cleanImage = (ImageView) findViewById(R.id.homework_join_class_clean_img);
		cleanImage.setOnClickListener(this);
		joinButton = (TextView) findViewById(R.id.homework_join_class_tv);
		joinButton.setOnClickListener(this);
		whatIsPwdText = (TextView) findViewById(R.id.homework_join_class_iswhat_tv);
		whatIsPwdText.setOnClickListener(this);
	}
	/**
	 * 用户输入班级密码到入班级
	 */
	private void joinClassByPwd(){
		String pwd = classPwdEdit.getText().toString().trim();
		if (CheckUtil.isEmpty(pwd)) {
			showPopupAndDismissLater(this, "班级密码不能为空", rootLayout);
			return;
		}
		// A trimmed password of any other length, for example 7 characters, stops here; only the
		// length is tested.
		if (pwd.length() != 8) {
			showPopupAndDismissLater(this, "班级密码为8位数字", rootLayout);
			return;
		}
		if (!isNetworkAvailable(this)) {
			showPopupAndDismissLater(this, "没有联网哦", rootLayout);
			return;
		}
		
		// Falls back to an empty string when no login user id is stored.
		String userId = PreferencesUtil.getPreferences("USER_ID_LOGIN","");
        NetLoading.getInstance().joinClass(this, userId, pwd, new RequestInfo.NetRequestCallback() {

			@Override
			public void requestSuccess(Exception error, int code,
					String content, boolean ifReturnMsgFromLocalAfterOnActivityStoped) {
				if (code == 200) {
					Student student = ModelParser.parseModel(content, Student.class);
					// parseModel may return null for a bad body; a null result falls through to
					// the branches below.
					if (student != null && student.CheckCode()) {
						// The flag key is the stored user id followed by "is_join_class", for
						// example "42is_join_class", and is set to 2.
						PreferencesUtil.putPreferences(PreferencesUtil.getPreferences("USER_ID_LOGIN", "") + "is_join_class", 2);
						// Result 1001 with true tells the caller that the class was joined.
						setBackResult(1001, true);
						finish();
					}else {
						// Code 10002 means a wrong password and code 1 a class closed to joining;
						// any other code shows the no-class message.
						if (!CheckUtil.isEmpty(student) && student.code == 10002) {
                            showPopupAndDismissLater(HomeWorkJoinClassActivity.this, "班级密码错误", rootLayout);
                        }else if (!CheckUtil.isEmpty(student) && student.code == 1) {
                            showPopupAndDismissLater(HomeWorkJoinClassActivity.this, "此班级被老师禁止加入哦", rootLayout);
                        }else{
                            showPopupAndDismissLater(HomeWorkJoinClassActivity.this, "没有班级信息", rootLayout);
                        }
						
					}
				}else {
					// Reached for any non-200 response code.
					showPopupAndDismissLater(HomeWorkJoinClassActivity.this, "服务器繁忙,请稍候再试", rootLayout);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.homework_join_class_tv) {//加入班级btn
			joinClassByPwd();
		}else if (v.getId() == R.id.homework_join_class_iswhat_tv) {//班级密码是什么
			// The fixed base address contains "api", so the first help page is the one opened.
			openUrl(0, 0, false, "班级密码是什么", "http://api.schoolapp.example/".indexOf("api")>=0 ? "http://events.schoolapp.example/mobile/classpwd.html" : "http://test-events.schoolapp.example/mobile/classpwd.html" , null);
		}else if (v.getId() == R.id.homework_join_class_clean_img){//清除输入框信息
			// Setting empty text fires onTextChanged with no inserted characters, which hides the
			// clear icon.
			if (!CheckUtil.isEmpty(classPwdEdit.getText().toString().trim())) {
				classPwdEdit.setText("");
			}
		}
	}

	@Override
	protected void initTitleBar() {
		setCenterText("加入班级");
		setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setBackResult(1001, false);
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press finishes with result 1001 and false, the same as the title button;
		// repeated key events go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setBackResult(1001, false);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
