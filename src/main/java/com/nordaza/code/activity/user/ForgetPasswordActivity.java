/*
 * Checks a user name and a mobile number with the server before moving on to the password reset
 * screen. Two watchers keep the next button enabled only while both trimmed fields are non-empty,
 * and they show each field's clear icon while it has text. Focus listeners hide a clear icon when
 * its field loses focus. A click on next checks the network, and checkAccount then maps the server
 * code either to starting ForgetResetPasswordActivity for a result or to a message. showMessage
 * shows one popup at a time, and a background thread asks DismissHandler to close it after two
 * seconds.
 */
package com.nordaza.code.activity.user;

import android.content.Intent;
import android.net.Uri;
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
import com.nordaza.code.model.entity.UpdatePwd;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.xbz1l.R;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements
        View.OnClickListener {

    private boolean pending = false;

    private TextView nextButton = null;

    private ImageView userPicture = null;

    private ImageView usernameClearButton = null;

    private RelativeLayout usernameLayout = null;

    private LinearLayout rootLayout = null;

    private EditText usernameInput = null;

    private EditText mobileInput = null;

    private DismissHandler dismissHandler = null;

    private DelayedDismissThread delayThread = null;

    private ImageView mobileClearButton = null;

    private TextView callServiceButton = null;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_forget_activity);
        rootLayout = (LinearLayout) findViewById(R.id.forget_password_layout);
        usernameInput = (EditText) findViewById(R.id.et_forget_username);
        usernameInput.addTextChangedListener(usernameWatcher);
        userPicture = (ImageView) findViewById(R.id.iv_forget_user_picture);
        usernameClearButton = (ImageView) findViewById(R.id.iv_forget_username_clean);
        usernameClearButton.setOnClickListener(this);
        usernameLayout = (RelativeLayout) findViewById(R.id.rl_forget_username);
        nextButton = (TextView) findViewById(R.id.tv_forget_next);
        nextButton.setEnabled(false);
        nextButton.setBackgroundResource(R.drawable.service_update_password);
        nextButton.setOnClickListener(this);
        mobileClearButton = (ImageView) findViewById(R.id.iv_forget_mobile_clean);
        mobileClearButton.setOnClickListener(this);
        mobileInput = (EditText) findViewById(R.id.et_forget_mobile);
        mobileInput.addTextChangedListener(mobileWatcher);
        callServiceButton = (TextView) findViewById(R.id.tv_forgetpwd_callservice);
        callServiceButton.setOnClickListener(this);
        setupFocusListeners();
        // The handler is created in onCreate on the main thread, so the default Handler binds to
        // that thread's looper and dismissals run there.
        dismissHandler = new DismissHandler();
    }

    public TextWatcher usernameWatcher = new TextWatcher() {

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
            updateNextButton();
            // Icon visibility follows the trimmed text, so a field that holds only spaces hides
            // its clear icon.
            if (usernameInput.getText().toString().trim().length() > 0) {
                usernameClearButton.setVisibility(View.VISIBLE);
            } else {
                usernameClearButton.setVisibility(View.GONE);
            }
        }
    };

    public TextWatcher mobileWatcher = new TextWatcher() {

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
            updateNextButton();
            if (mobileInput.getText().toString().trim().length() > 0) {
                mobileClearButton.setVisibility(View.VISIBLE);
            } else {
                mobileClearButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * For example, the user name "a" with the mobile "1" enables the button. Text made only of
     * spaces counts as empty after trimming.
     */
    private void updateNextButton() {
        String username = usernameInput.getText().toString().trim();
        String mobile = mobileInput.getText().toString().trim();
        if (username.length() > 0 && mobile.length() > 0) {
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.service_update_name);
        } else {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.service_update_password);
        }
    }

    /**
     * Losing focus always hides a field's clear icon. Gaining focus shows it only when the field's
     * raw text is non-empty.
     */
    private void setupFocusListeners() {
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (usernameInput.getText().toString().length() > 0) {
                        usernameClearButton.setVisibility(View.VISIBLE);
                    } else {
                        usernameClearButton.setVisibility(View.GONE);
                    }
                } else {
                    usernameClearButton.setVisibility(View.GONE);
                }
            }
        });
        mobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mobileInput.getText().toString().length() > 0) {
                        mobileClearButton.setVisibility(View.VISIBLE);
                    } else {
                        mobileClearButton.setVisibility(View.GONE);
                    }
                } else {
                    mobileClearButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Set to true when showMessage opens a popup and back to false when the handler or onPause
     * dismisses it. While it is true, new messages are blocked.
     */
    private boolean dialogShowing = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_forget_username_clean:
                usernameInput.setText("");
                break;
            case R.id.iv_forget_mobile_clean:
                mobileInput.setText("");
                break;
            case R.id.tv_forget_next:
                // The values are trimmed before sending. They are final so the callback can pass
                // the user name on to the reset screen.
                final String username = usernameInput.getText().toString()
                        .trim();
                final String mobile = mobileInput.getText().toString().trim();

                if (isNetworkAvailable(ForgetPasswordActivity.this)) {
                    checkAccount(username, mobile);
                } else {
                    showMessage("请连接网络哦");
                }
                break;
            case R.id.tv_forgetpwd_callservice:
                callCustomerService();
                break;
            default:
                break;
        }
    }

    /**
     * The reply code decides the outcome. Code 1015 opens ForgetResetPasswordActivity with the
     * user name and request code 1106. Codes 10002 and 1016 show fixed messages, and any other
     * code shows the server's msg. A status other than 200 shows the busy message.
     */
    private void checkAccount(final String username, final String mobile) {
        NetLoading.getInstance().checkUserNameOrMobile(ForgetPasswordActivity.this, username, mobile, new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int statusCode, String content, boolean isSuccess) {
                if (statusCode == 200) {
                    UpdatePwd aModel = ModelParser.parseModel(content, UpdatePwd.class);
                    String msg = aModel.msg;
                    if (aModel.code == 1015) {
                        Intent intent = new Intent(ForgetPasswordActivity.this, ForgetResetPasswordActivity.class);
                        intent.putExtra("username", username);
                        startActivityForResult(intent, 1106);
                    } else if (aModel.code == 10002) {
                        showMessage("帐号不存在呀");
                    } else if (aModel.code == 1016) {
                        showMessage("请检查帐号、真实姓名、手机号哦");
                    } else {
                        showMessage(msg);
                    }
                } else {
                    showMessage("服务器繁忙,请稍候再试");
                }
            }
        });
    }

    /**
     * A confirmation dialog comes first, and only its OK button places the call. Starting an
     * ACTION_CALL activity can throw, for example a SecurityException when the call-phone
     * permission is missing, so the exception is caught and printed.
     */
    private void callCustomerService() {
        DialogManager.getInstance().showMessageDialog(
                ForgetPasswordActivity.this, false,
                "呼叫客服电话 400-555-0100", "服务时间 9:00-21:00", null, "呼叫", "取消",
                new DialogManager.OkCancelListener() {
                    @Override
                    public void clickOk(String text) {
                        // call phone
                        try {
                            Intent phoneIntent = new Intent("android.intent.action.CALL",
                                    Uri.parse("tel:4005550100"));
                            startActivity(phoneIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void clickCancel() {
                    }
                });
    }

    /**
     * A message is dropped while a popup is still showing. Messages that arrive within the
     * two-second window are lost, not queued.
     */
    public void showMessage(String message) {
        try {
            if (popupWindow != null && dialogShowing) {
                return;
            }
            showPopupMessage(message, rootLayout, 100);
            dialogShowing = true;
            // Each popup that is shown gets its own sleeper thread. The guard above allows only
            // one thread per visible popup.
            delayThread = new DelayedDismissThread();
            delayThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sleeps 2000 ms off the main thread, then sends message 14 to dismissHandler so that the
     * dismissal happens on the main thread. If the thread is interrupted, the message is not sent.
     */
    class DelayedDismissThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                Thread.sleep(2000);
                dismissHandler.sendMessage(dismissHandler
                        .obtainMessage(14));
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
                    // Both conditions are checked again because onPause may already have dismissed
                    // the popup and cleared popupWindow before the delayed message arrives.
                    if (popupWindow != null && dialogShowing) {
                        popupWindow.dismiss();
                        dialogShowing = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses a popup that is still showing and drops the reference. A dismiss message that
        // arrives later then finds popupWindow null and does nothing.
        if (!CheckUtil.isEmpty(popupWindow)) {
            if (dialogShowing) {
                popupWindow.dismiss();
                dialogShowing = false;
            }
            popupWindow = null;
        }
    }

    @Override
    protected void initTitleBar() {
        setLeftText("登录");
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setCenterText(getString(R.string.user_forget_pass));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode. If a child returns result 1106 with
        // INTENT_RESULT_BACK set to true, this screen closes too. Any other result leaves it open.
        switch (resultCode) {
            case 1106:
                boolean result = data.getBooleanExtra("INTENT_RESULT_BACK", false);
                if (result) {
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
