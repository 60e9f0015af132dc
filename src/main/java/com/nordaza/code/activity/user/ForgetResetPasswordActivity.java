/*
 * Lets a user who has forgotten their password enter and confirm a new one, then sends it with the
 * account name from the "username" intent extra. The two text watchers and focus listeners keep
 * the submit button and the two clear icons in step with the fields. The submit click runs local
 * checks and then the forgetPassword request. Popup messages go through showMessage, which shows a
 * popup and starts a thread that asks a main-thread handler to close it two seconds later.
 * Success, the title-bar back button and the plain back key each report result code 1106 with a
 * success flag.
 */
package com.nordaza.code.activity.user;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.service.CurrentChangePassdActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.entity.UpdatePwd;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.xbz1l.R;

public class ForgetResetPasswordActivity extends BaseActivity implements
        OnClickListener {

    public static final String EXTRA_USER_ID = "USER_ID";
    private String username = "";

    private EditText passwordInput = null;
    private EditText confirmPasswordInput = null;
    private TextView submitButton = null;
    private ImageView clearPasswordButton = null;
    private ImageView clearConfirmPasswordButton = null;
    private RelativeLayout passwordLayout = null;
    private RelativeLayout confirmPasswordLayout = null;
    private ImageView passwordIcon = null;
    private ImageView confirmPasswordIcon = null;

    private LinearLayout rootLayout = null;

    /**
     * Created in onCreate on the main thread, so the handler is bound to the main looper and its
     * handleMessage runs where the popup can be touched.
     */
    private DismissHandler dismissHandler = null;
    /**
     * Holds only the most recently started dismiss thread; earlier threads keep running and still
     * post their dismiss message.
     */
    private DismissThread dismissThread6 = null;

    /**
     * This instance is used only for its containsNoCjkOrSpace check. It is never started, so it should
     * not depend on activity state.
     */
    private CurrentChangePassdActivity passwordChecker = new CurrentChangePassdActivity();

    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_forget_reset_activity);

        rootLayout = (LinearLayout) findViewById(R.id.reset_password_layout);
        Intent intent = getIntent();
        // Account name that resetPassword sends with the new password.
        username = intent.getStringExtra("username");

        passwordLayout = (RelativeLayout) findViewById(R.id.rl_reset_password);
        confirmPasswordLayout = (RelativeLayout) findViewById(R.id.rl_reset_confirm_password);
        passwordInput = (EditText) findViewById(R.id.et_resetpwd);
        // Watchers are attached before any text is set, so every edit, including clears from the
        // clean icons, re-runs updateSubmitState.
        passwordInput.addTextChangedListener(passwordWatcher);
        confirmPasswordInput = (EditText) findViewById(R.id.et_resetpwd_confirm);
        confirmPasswordInput.addTextChangedListener(confirmWatcher);
        submitButton = (TextView) findViewById(R.id.tv_resetpwd);
        submitButton.setOnClickListener(this);
        passwordIcon = (ImageView) findViewById(R.id.iv_reset_password_picture);
        confirmPasswordIcon = (ImageView) findViewById(R.id.iv_reset_confirm_password_picture);

        clearPasswordButton = (ImageView) findViewById(R.id.iv_resetpwd_password_clean);
        clearPasswordButton.setOnClickListener(this);
        clearConfirmPasswordButton = (ImageView) findViewById(R.id.iv_resetpwd_confirm_password_clean);
        clearConfirmPasswordButton.setOnClickListener(this);

        // Starts disabled because both fields are empty; from here on updateSubmitState sets the
        // enabled state and the background together.
        submitButton.setEnabled(false);
        submitButton.setBackgroundResource(R.drawable.service_update_password);

        dismissHandler = new DismissHandler();

        setFocusListeners();
    }

    private void setFocusListeners() {
        passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                // The clear icon shows only while this field has focus and holds at least one
                // character, and losing focus always hides it. Here spaces count, while the text
                // watcher uses the trimmed length.
                if (arg1) {
                    if (passwordInput.getText().toString().length() > 0) {
                        clearPasswordButton.setVisibility(View.VISIBLE);
                    } else {
                        clearPasswordButton.setVisibility(View.GONE);
                    }
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }
            }
        });

        // Same focus rule for the confirm field and its own clear icon.
        confirmPasswordInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg1) {
                    if (confirmPasswordInput.getText().toString().length() > 0) {
                        clearConfirmPasswordButton.setVisibility(View.VISIBLE);
                    } else {
                        clearConfirmPasswordButton.setVisibility(View.GONE);
                    }
                } else {
                    clearConfirmPasswordButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Enables submit only when both fields are non-empty after trimming, so "abc" with "   "
     * leaves it disabled. The two drawables mark the enabled and disabled look. This only gates
     * the click; the length and match checks are in resetPassword.
     */
    private void updateSubmitState() {
        String new_password = passwordInput.getText().toString().trim();
        String confirm_password = confirmPasswordInput.getText().toString().trim();

        if (new_password.length() > 0 && confirm_password.length() > 0) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.service_update_name);
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.service_update_password);
        }
    }

    private void resetPassword() {

        // The fields are not trimmed here, so leading or trailing spaces count toward the length
        // and are passed to containsNoCjkOrSpace.
        String newPassword = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        // A length greater than 5 means at least 6 characters. No upper limit is checked here,
        // although the message says 6-18.
        if ((newPassword.length() > 5 && passwordChecker.containsNoCjkOrSpace(newPassword))
                && (confirmPassword.length() > 5 && passwordChecker
                .containsNoCjkOrSpace(confirmPassword))) {
            // compareTo returns 0 only for identical strings, so this is an exact equality test.
            // For example, "abcdef" against "abcdeg" shows the mismatch message and sends nothing.
            // Checks run in order (format, match, account, network), and only the first failure is
            // shown.
            if (newPassword.compareTo(confirmPassword) != 0) {
                showMessage("两次密码不一致,请重新输入");
            } else if (CheckUtil.isEmpty(username)) {
                showMessage("帐号不能为空");
            } else if (!isNetworkAvailable(ForgetResetPasswordActivity.this)) {
                showMessage("没有联网哦");
            } else {
                // Reached only when every local check passes; the untrimmed newPassword is what
                // the request carries.
                NetLoading.getInstance().forgetPassword(this,
                        username,
                        newPassword,
                        new RequestInfo.NetRequestCallback() {
                            @Override
                            public void requestSuccess(Exception arg0,
                                                       int status, String arg2, boolean arg3) {
                                // Only status 200 is parsed; any other status shows the busy
                                // message without reading the body.
                                if (status == 200) {
                                    UpdatePwd pwd = ModelParser.parseModel(
                                            arg2, UpdatePwd.class);
                                    // Success needs a body that parses and CheckCode() true; the
                                    // caller then gets 1106 with true and this screen closes. A
                                    // null parse or a false check shows the failure message and
                                    // keeps the input.
                                    if (pwd != null && pwd.CheckCode()) {
                                        setBackResult(1106, true);
                                        finish();
                                    } else {
                                        showMessage("修改失败");
                                    }
                                } else {
                                    showMessage("服务器繁忙,请稍候再试");
                                }
                            }
                        });
            }
        } else {
            // Reached when either field has 5 characters or fewer, or fails containsNoCjkOrSpace;
            // for example, "abc12" has length 5.
            showMessage("密码为6-18位字符,不含空格");
        }
    }

    /**
     * While a popup is already showing, a new message is dropped, not queued, so only the first of
     * two quick errors is seen. Each message that is shown starts its own DismissThread.
     */
    public void showMessage(String toastInfo) {
        if (null == popupWindow || !popupWindow.isShowing()) {
            showPopupMessage(toastInfo, rootLayout, 100);
            dismissThread6 = new DismissThread();
            dismissThread6.start();
        }
    }

    /**
     * 2秒后通知关闭提示弹窗
     */
    class DismissThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // Sleeps off the UI thread, then hands what=14 to dismissHandler so the popup is
                // closed on the main thread.
                Thread.sleep(2000);
                dismissHandler.sendMessage(dismissHandler.obtainMessage(14));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    class DismissHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 14:
                    // Checks again before dismissing, because onPause may have closed and nulled
                    // the popup during the two-second wait.
                    if (null != popupWindow && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closing and dropping the popup here means a dismiss message that arrives later finds
        // nothing to close. The null check in showMessage then lets the next message through.
        if (!CheckUtil.isEmpty(popupWindow)) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    public TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-evaluates the button first, then shows the clear icon if the trimmed text is
            // non-empty, whether or not the field has focus.
            updateSubmitState();
            if (passwordInput.getText().toString().trim().length() > 0) {
                clearPasswordButton.setVisibility(View.VISIBLE);
            } else {
                clearPasswordButton.setVisibility(View.GONE);
            }
        }
    };
    public TextWatcher confirmWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same as passwordWatcher but for the confirm field, so a change in either field
            // re-checks both.
            updateSubmitState();
            if (confirmPasswordInput.getText().toString().trim().length() > 0) {
                clearConfirmPasswordButton.setVisibility(View.VISIBLE);
            } else {
                clearConfirmPasswordButton.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void initTitleBar() {
        setLeftText("返回");
        setLeftClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel path: result 1106 with false, the same as a plain back key press.
                setBackResult(1106, false);
                finish();
            }
        });
        setCenterText(getString(R.string.user_forget_pass));
    }

    @Override
    public void onClick(View v) {
        // Clearing a field fires its TextWatcher, which disables submit and hides that clear icon.
        switch (v.getId()) {
            case R.id.iv_resetpwd_password_clean:
                passwordInput.setText("");
                break;
            case R.id.iv_resetpwd_confirm_password_clean:
                confirmPasswordInput.setText("");
                break;
            case R.id.tv_resetpwd:
                resetPassword();
                break;
        }
    }

    /**
     * Time of the last counted back press in double-back mode; starting at 0 means the first press
     * always shows the toast.
     */
    private long lastBackTime = 0;
    /**
     * Defaults to false, in which case back acts like the title-bar back button.
     */
    public boolean doubleBackExit = false;

    /***
     * 返回键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first event of a held key is handled here; auto-repeats fall through to the
        // base class.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (doubleBackExit) {
                // For example, presses at 0 ms and 1500 ms end the process, while presses at 0 ms
                // and 2500 ms only show the toast again and restart the two-second window.
                if (System.currentTimeMillis() - lastBackTime > 2000) {
                    ToastUtil.toast(getResources().getString(
                            R.string.exit_info));
                    lastBackTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                }
            } else {
                setBackResult(1106, false);
                finish();
            }
            result = true;
        } else {
            // Other keys and repeated back events go to the base class.
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

}
