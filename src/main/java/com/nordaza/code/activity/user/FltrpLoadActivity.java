/*
 * Logs a user in with an account and a password and decides which screen comes next. The login
 * button is enabled only while the trimmed inputs meet the length rule. A click checks the rule
 * again and calls doLogin, which picks one of two server calls based on loginType from
 * preferences. Type 1 replies go to onLoginResponseCheckProfile: it stores the user, starts
 * ServiceKTS, and then either asks for a missing mobile or nickname or loads study books to choose
 * the next screen. Other types go to onLoginResponse, which stores the user and opens
 * TeacherLoginWebActivity. Leaving through the back key or the title button reports result 1107
 * with false.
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
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.widget.ClearEditText;
import com.nordaza.xbz1l.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 外研社用户登录
 */
public class FltrpLoadActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener{

    private ClearEditText userIdInput = null;

    private ClearEditText passwordInput = null;

    private TextView loginButton = null;

    private CheckBox showPasswordCheckBox = null;

    private LinearLayout rootLayout = null;

    /**
     * 登录标识<br>
     * <li> 1 : 账户登录</>
     */
    public int loginType = 1;

    /**
     * 第三方登录标识
     */
    private String openId = "";

    /**
     * Holds the raw, untrimmed text captured when the button is clicked. doLogin sends it and also
     * copies it into openId.
     */
    private String userId = "";

    private String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fltrpuser_load_activity);
        initViews();

        // Replaces the field default with the value stored under "USER_LOGIN", passing 1 as the
        // default argument. This stored value decides which branch doLogin takes.
        loginType = PreferencesUtil.getPreferences("USER_LOGIN", 1);
        messageHandler = new MessageHandler();
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.fltrp_load);
        userIdInput = (ClearEditText) findViewById(R.id.et_fltrp_userid);
        passwordInput = (ClearEditText) findViewById(R.id.et_fltrp_userpwd);

        userIdInput.addTextChangedListener(inputWatcher);
        passwordInput.addTextChangedListener(inputWatcher);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.checkbox_wypwd_display);
        showPasswordCheckBox.setOnCheckedChangeListener(this);
        loginButton = (TextView) findViewById(R.id.tv_fltrpload);
        // The button starts disabled, and only inputWatcher can enable it, through
        // updateLoginButton.
        loginButton.setEnabled(false);
        loginButton.setBackgroundResource(R.drawable.tv_register_pause);
        loginButton.setOnClickListener(this);
    }

    public TextWatcher inputWatcher = new TextWatcher() {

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
            updateLoginButton();
        }
    };

    /**
     * The rule is a trimmed user id shorter than 51 characters and a trimmed password of 6 to 16
     * characters. For example, an empty id with the password "abcdef" enables the button, because
     * the id has only an upper bound. A password of "abc" (3 characters) or one of 17 characters
     * disables it.
     */
    private void updateLoginButton() {
        String userId = userIdInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (userId.length() < 51 && password.length() > 5
                && password.length() < 17) {
            loginButton.setEnabled(true);
            loginButton.setBackgroundResource(R.drawable.tv_register_resume);
        } else {
            loginButton.setEnabled(false);
            loginButton.setBackgroundResource(R.drawable.tv_register_pause);
        }
    }

    /**
     * The network check comes first, so no request is sent while offline. openId is set to the
     * typed user id before either request, so onLoginResponse can forward it later.
     */
    private void doLogin() {
        if (!isNetworkAvailable(FltrpLoadActivity.this)) {
            showPopupAndDismissLater(FltrpLoadActivity.this,
                    "没有联网哦", rootLayout);
            return;
        }
        openId = userId;
        //账户登录
        if(loginType == 1){
            // The second argument, 1 or 2, follows loginType. Only the type-1 reply goes through
            // the profile check.
            NetLoading.getInstance().getFltrpLogin(FltrpLoadActivity.this, 1, userId, password, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int statusCode, String content, boolean isSuccess) {
                    FltrpLoadActivity.this.onLoginResponseCheckProfile(statusCode, content);
                }
            });
        }else{
            NetLoading.getInstance().getFltrpLogin(FltrpLoadActivity.this, 2, userId, password, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int statusCode, String content, boolean isSuccess) {
                    FltrpLoadActivity.this.onLoginResponse(statusCode, content);
                }
            });
        }
    }

    /**
     * A reply leads to the next screen only when the status is 200, the model parses and
     * CheckCode() passes. A failed check shows the wrong-account message, and any other status
     * shows the busy message. On success the user is saved, ServiceKTS is started with start type
     * 998, and the returned name and password are sent with openId to TeacherLoginWebActivity
     * before this screen finishes.
     */
    protected void onLoginResponse(int statusCode, String content) {
        if (statusCode == 200) {
            UserMsgModel model = ModelParser.parseModel(content, UserMsgModel.class);
            if (!CheckUtil.isEmpty(model) && model.CheckCode()) {
                PreferencesUtil.putPreferences("USER_FLTRPLPAD", 2);
                Token.getInstance().userMsgModel = model.data;
                // clearUserMsg runs before putUserMsg, so clearing cannot remove the data that was
                // just saved.
                UserMsgModel.clearUserMsg();
                Token.getInstance().userMsgModel.putUserMsg();
                MobclickAgent.onProfileSignIn(Token.getInstance().userMsgModel.getId());
                Intent intent = new Intent(KutingshuoLibrary.getInstance(), ServiceKTS.class);
                intent.putExtra(AppConstants.SERVICE_START_TYPE, 998);
                startService(intent);
                Intent intent1 = new Intent(FltrpLoadActivity.this, TeacherLoginWebActivity.class);
                intent1.putExtra("USER_NAME_LOGIN", model.data.getName());
                intent1.putExtra("USER_PASS_LOGIN", model.data.getPassword());
                intent1.putExtra("OPEN_ID", openId);
                startActivity(intent1);
                finish();
            } else {
                showPopupAndDismissLater(FltrpLoadActivity.this,
                        "帐号或密码错啦", rootLayout);
            }
        } else {
            showPopupAndDismissLater(FltrpLoadActivity.this,
                    "服务器繁忙,请稍后重试", rootLayout);
        }
    }


    /**
     * 登录后判断是否需要补全信息
     *
     * @param statusCode
     * @param content
     */
    protected void onLoginResponseCheckProfile(int statusCode, String content) {
        if (statusCode == 200) {
            UserMsgModel model = ModelParser.parseModel(content, UserMsgModel.class);
            // Unlike onLoginResponse, the stored message is not cleared before putUserMsg. A null
            // model falls through to the else branch.
            if (model != null && model.CheckCode()) {
                PreferencesUtil.putPreferences("USER_FLTRPLPAD", 2);
                Token.getInstance().userMsgModel = model.data;
                Token.getInstance().userMsgModel.putUserMsg();
                MobclickAgent.onProfileSignIn(Token.getInstance().userMsgModel.getId());
                Intent intent = new Intent(KutingshuoLibrary.getInstance(), ServiceKTS.class);
                intent.putExtra(AppConstants.SERVICE_START_TYPE, 998);
                startService(intent);
                /**
                 * 手机号或昵称为空时强制补全信息
                 */
                if(CheckUtil.isEmpty(Token.getInstance().userMsgModel.getMobile()) || CheckUtil.isEmpty(Token.getInstance().userMsgModel.getNickname())){
                    Intent i = new Intent(FltrpLoadActivity.this, ImproveUserInfoActivity.class);
                    i.putExtra("USER_ID_LOGIN", userId);
                    i.putExtra("USER_PHONE_LOGIN", Token.getInstance().userMsgModel.getMobile());
                    i.putExtra("USER_NICKNAME", Token.getInstance().userMsgModel.getNickname());
                    i.putExtra("IMPROVE_INFO", true);
                    startActivity(i);
                    // Reports 1107 with true to the caller before finishing. The back paths report
                    // the same code with false.
                    setBackResult(1107, true);
                    finish();
                }else{
                    // The profile is complete, so the next screen depends on the user's study
                    // books.
                    loadStudyBooks();
                }
            } else {
                showPopupAndDismissLater(FltrpLoadActivity.this, "帐号或密码错啦", rootLayout);
            }
        } else {
            showPopupAndDismissLater(FltrpLoadActivity.this, "服务器繁忙,请稍候再试!", rootLayout);
        }
    }

    private boolean hasListenBook = false;

    /**
     * On a 200 reply with non-empty data, each book is handled by its type string. Type "4" is
     * saved as listen data and sets hasListenBook. Types "0" and "1" are saved as chosen books,
     * and their unit list is fetched when the id is non-empty. Other types are skipped. The main
     * CActivityGroup then opens. For example, types "1" and "4" save one chosen book and one
     * listen book, and skip the refresh.
     */
    private void loadStudyBooks() {
        NetLoading.getInstance().getNewStudyBook(FltrpLoadActivity.this, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int statusCode, String content, boolean isSuccess) {
                if (statusCode == 200) {
                    NetBookModel aModel = ModelParser.parseModel(content, NetBookModel.class);
                    // 有数据时进入下一界面
                    if (!CheckUtil.isEmpty(aModel) && aModel.CheckCode() && !CheckUtil.isEmpty(aModel.data)) {
                        for (int index = 0; index < aModel.data.size(); index++) {
                            NetBookModel aBook = aModel.data.get(index);
                            if (aBook.getType().compareTo("4") == 0) {
                                hasListenBook = true;
                                NetBookModel.saveListenData(aBook);
                            } else if (aBook.getType().compareTo("0") == 0 || aBook.getType().compareTo("1") == 0) {
                                NetBookModel.saveChooseBookMsg(aBook);
                                if (!CheckUtil.isEmpty(aBook.getId())) {
                                    NetBookModel.getUnitList(aBook.getId());
                                }
                            }
                        }
                        if (!hasListenBook) {
                            //  no listen book, refresh
                            NetBookModel.refreshListenData();
                        }
                        Intent intent = new Intent(FltrpLoadActivity.this, CActivityGroup.class);
                        startActivity(intent);
                        FltrpLoadActivity.this.finish();
                    } else {
                        //没有数据进入选择教材页面
                        Intent intent = new Intent(FltrpLoadActivity.this, NewChooseBookActivity.class);
                        intent.putExtra("CHOOSE_BOOK", true); //选择教材标识
                        intent.putExtra(AppConstants.SHOW_LEFT_BUTTON, false);
                        startActivity(intent);
                        FltrpLoadActivity.this.finish();
                    }
                } else {
                    showPopupAndDismissLater(FltrpLoadActivity.this, "服务器连接失败,请稍后再试!", rootLayout);
                }

            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fltrpload:
                // This check uses the raw text, so surrounding spaces count toward the lengths
                // here, unlike in updateLoginButton. For example, a 16-character password followed
                // by a space enables the button (16 after trimming), but its raw length of 17
                // fails this check, so doLogin is not called.
                userId = userIdInput.getText().toString();
                password = passwordInput.getText().toString();
                if ((userId.length() < 51 && password.length() > 5 && password
                        .length() < 17)) {
                    doLogin();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD shows the characters. Unchecking restores the text
        // class combined with the password variation, which masks them again.
        if (isChecked) {
            passwordInput
                    .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordInput
                    .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first press, not key repeats. It reports 1107 with false, finishes, and
		// returns true to consume the event.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			setBackResult(1107, false);
            finish();
            return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void initTitleBar() {
        // The left label is empty, and a click on it reports 1107 with false, the same as the back
        // key.
        setLeftText("");
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackResult(1107, false);
                finish();
            }
        });
        setCenterText("外研社用户登录");
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
