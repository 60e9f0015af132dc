/*
 * Asks a newly signed-in user for a real name and phone number, and sends them with the user id
 * from the "USER_ID_LOGIN" extra through getImproveInfo. Both fields may be prefilled from intent
 * extras. One shared text watcher enables the next button only while both are non-empty, and the
 * click runs name and phone format checks before submitting. On success the returned user model
 * replaces the one in Token, ServiceKTS is started, and the login type is saved. The user then
 * goes to a teacher web login for login type 2, or to book choice otherwise. The SHOW_LEFT_BUTTON
 * extra decides whether back leads to LoginActivity or is blocked.
 */
package com.nordaza.code.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.study.NewChooseBookActivity;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.ServiceKTS;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.xbz1l.R;

import java.util.regex.Pattern;

public class ImproveUserInfoActivity extends BaseActivity implements OnClickListener {

    private String userId;
    private LinearLayout improveInfoLayout = null;
    private EditText phoneInput = null;
    private EditText nameInput = null;
    private TextView nextButton = null;

    /**
     * Read from the "USER_LOGIN" preference in onCreate with default 1, and written back after a
     * successful submit; value 2 sends the user to TeacherLoginWebActivity.
     */
    public int loginType = 1;

    /**
     * Comes from the SHOW_LEFT_BUTTON extra (default true) and is re-read in both initTitleBar and
     * onKeyDown.
     */
    private boolean showLoginOnBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info);
        messageHandler = new MessageHandler();
        loginType = PreferencesUtil.getPreferences("USER_LOGIN", 1);
        initViews();

        // 读取传值信息
        readUserId();
    }

    private void readUserId() {
        userId = getIntent().getStringExtra("USER_ID_LOGIN");
    }

    private void initViews() {
        improveInfoLayout = (LinearLayout) findViewById(R.id.improve_info);
        nameInput = (EditText) findViewById(R.id.et_user_name);
        // Both fields share one watcher, attached before the prefilled values are set below. So
        // setText already runs updateNextButton, and a fully prefilled form starts enabled.
        nameInput.addTextChangedListener(inputWatcher);
        phoneInput = (EditText) findViewById(R.id.et_phonenum);
        phoneInput.addTextChangedListener(inputWatcher);
        nextButton = (TextView) findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);

        nextButton.setEnabled(false);
        nextButton.setBackgroundResource(R.drawable.tv_register_pause);

        Intent intent = getIntent();
        String phone = intent.getStringExtra("USER_PHONE_LOGIN");
        String name = intent.getStringExtra("USER_NICKNAME");
        if (!CheckUtil.isEmpty(phone)) {
            phoneInput.setText(phone);
        }
        if (!CheckUtil.isEmpty(name)) {
            nameInput.setText(name);
        }
    }

    /**
     * Both trimmed values must be non-empty, so a field holding only spaces keeps the button
     * disabled; the format checks come later in onClick.
     */
    private void updateNextButton() {
        String name = nameInput.getText().toString().trim();
        String verifyCode = phoneInput.getText().toString().trim();
        if (name.length() > 0 && verifyCode.length() > 0) {
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.tv_register_resume);
        } else {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.tv_register_pause);
        }
    }

    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateNextButton();
        }
    };
    /***
     * 真实姓名：字母、中文
     */
    public String nameRegex = "^[A-Za-z\u4e00-\u9fa5]{1,}";

    /**
     * Compiles nameRegex on each call and uses matches(), so the whole input must fit the pattern.
     * For example, "李雷" and "Lilei" pass, while "Li Lei" fails on the space and "李2" on the digit.
     */
    public boolean isValidName(String password) {
        return Pattern.compile(nameRegex).matcher(password).matches();
    }

    /**
     * 手机号验证
     **/
    public static boolean isValidPhone(String mobile) {
        // Null or empty input fails before the regex runs.
        if (TextUtils.isEmpty(mobile))
            return false;
        // The whole string must be exactly 11 digits starting with 1: "13800000000" passes, while
        // "+8613800000000" and a 10-digit number fail.
        String mobiles = "[1]\\d{10}";
        return mobile.matches(mobiles);
    }

    private String nameText = "";
    private String phoneText = "";

    @Override
    public void onClick(View v) {
        // The untrimmed text is stored and later sent, so a leading or trailing space fails both
        // checks instead of being stripped. Only the next button has this listener, so any click
        // here validates and submits.
        nameText = nameInput.getText().toString();
        phoneText = phoneInput.getText().toString();
        // Name is checked before phone, and only the first failure is shown.
        if (!isValidName(nameText)) {
            String info = "真实姓名为1-18字母、中文";
            showPopupAndDismissLater(this, info, improveInfoLayout);
        } else if (!isValidPhone(phoneText)) {
            String info = "手机号格式错误";
            showPopupAndDismissLater(this, info, improveInfoLayout);
        } else {
            submitInfo();
        }
    }

    public boolean submitting = false;

    private void submitInfo() {
        // With no network, only the offline message is shown and no request is made.
        if (isNetworkAvailable(
                ImproveUserInfoActivity.this)) {
            NetLoading.getInstance().getImproveInfo(
                    ImproveUserInfoActivity.this,
                    userId, nameText, phoneText,
                    new RequestInfo.NetRequestCallback() {
                        @Override
                        public void requestSuccess(Exception arg0, int status,
                                                   String arg2, boolean arg3) {
                            // A non-200 status shows the busy message. A 200 whose body does not
                            // parse, or whose CheckCode() is false, shows nothing and leaves the
                            // form as it is.
                            if (status == 200) {
                                UserMsgModel middle = ModelParser.parseModel(arg2, UserMsgModel.class);
                                if (middle != null && middle.CheckCode()) {
                                    // The parsed data replaces Token's user model before
                                    // putImproveUserMsg is called through it; the service intent
                                    // below carries start type 998.
                                    Token.getInstance().userMsgModel = middle.data;
                                    Token.getInstance().userMsgModel.putImproveUserMsg();
                                    Intent startLast = new Intent(KutingshuoLibrary.getAppContext(),
                                            ServiceKTS.class);
                                    startLast.putExtra(AppConstants.SERVICE_START_TYPE,
                                            998);
                                    startService(startLast);

                                    PreferencesUtil.putPreferences("USER_LOGIN",
                                            loginType);

                                    // Login type 2 passes the name and password from the response
                                    // to the teacher web login. Any other value opens book choice
                                    // without a left button and with CHOOSE_BOOK true, then
                                    // reports 1107 with true to the caller.
                                    if (!CheckUtil.isEmpty(loginType) && loginType == 2) {
                                        Intent web_intent = new Intent(ImproveUserInfoActivity.this,
                                                TeacherLoginWebActivity.class);
                                        web_intent.putExtra("USER_NAME_LOGIN", middle.data.getName());
                                        web_intent.putExtra("USER_PASS_LOGIN", middle.data.getPassword());
                                        ImproveUserInfoActivity.this.startActivity(web_intent);
                                        ImproveUserInfoActivity.this.finish();
                                    } else {
                                        Intent bookIntent = new Intent(ImproveUserInfoActivity.this, NewChooseBookActivity.class);
                                        bookIntent.putExtra(AppConstants.SHOW_LEFT_BUTTON, false);
                                        bookIntent.putExtra("CHOOSE_BOOK", true);
                                        ImproveUserInfoActivity.this.startActivity(bookIntent);
                                        setBackResult(1107, true);
                                        finish();
                                    }

                                }
                            } else {
                                String info = "服务器繁忙,请稍候再试!";
                                showPopupAndDismissLater(
                                        ImproveUserInfoActivity.this, info,
                                        improveInfoLayout);
                            }
                        }
                    });
        } else {
            String info = "没有联网哦";
            showPopupAndDismissLater(ImproveUserInfoActivity.this, info, improveInfoLayout);
        }
    }

    @Override
    protected void initTitleBar() {
        // When true, the left title button opens LoginActivity and closes this screen; when false
        // the button is hidden.
        showLoginOnBack = getIntent().getBooleanExtra(AppConstants.SHOW_LEFT_BUTTON, true);
        if (showLoginOnBack) {
            setLeftVisible(true);
            setLeftClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(ImproveUserInfoActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            setLeftVisible(false);
        }
        setCenterText(getString(R.string.user_improve_info));
    }

    /****
     * back button
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // If back should lead to login, a back press opens LoginActivity and finishes, and the
        // event still goes on to super.onKeyDown. Otherwise the first back press is consumed and
        // does nothing, so back cannot leave this screen; repeats and other keys go to the base
        // class.
        showLoginOnBack = getIntent().getBooleanExtra(AppConstants.SHOW_LEFT_BUTTON, true);
        if (showLoginOnBack) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Intent intent = new Intent();
                intent.setClass(ImproveUserInfoActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return result;
        }
        result = super.onKeyDown(keyCode, event);

        return result;
    }
}
