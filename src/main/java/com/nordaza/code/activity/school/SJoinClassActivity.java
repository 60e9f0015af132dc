/*
 * Joins a class by an 8-character class password, or hands off to SchoolAddressActivity for a join
 * without one. submitJoin validates the input, calls NetLoading.joinClass and maps the parsed
 * Student code to either a transition to CActivityGroup or a hint. Hints go through
 * showHintMessage, which shows the inherited popupWindow. It also starts a DismissTimerThread that
 * posts message 14 to DismissHandler two seconds later to close the popup. Result code 1104 tells
 * the caller whether the join went through.
 */
package com.nordaza.code.activity.school;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.entity.Student;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.xbz1l.R;

/**
 * 加入班级
 */
public class SJoinClassActivity extends BaseActivity implements View.OnClickListener {

    private EditText pwdEdit = null;
    private RelativeLayout joinLayout = null;
    private ImageView pwdIcon = null;

    private Button joinButton;
    private Button noPwdButton;
    private ImageView pwdCleanButton = null;

    /**
     * Created in onCreate on the main thread, so messages from the timer thread are handled on the
     * UI thread, where the popup can be dismissed.
     */
    private SJoinClassActivity.DismissHandler handler = null;
    private SJoinClassActivity.DismissTimerThread dismissThread3 = null;
    private LinearLayout joinClassLayout = null;

    /**
     * Taken from the "service" extra, default 0. Only when it is 0 do the title-bar back and the
     * success path report result 1104.
     */
    private int serviceType = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_class_activity);
        joinClassLayout = (LinearLayout) findViewById(R.id.joinclass_layout);
        joinLayout = (RelativeLayout) findViewById(R.id.rl_school_class_join);
        pwdEdit = (EditText) findViewById(R.id.et_school_class_pwd);
        pwdEdit.addTextChangedListener(pwdWatcher);
        joinButton = (Button) findViewById(R.id.btn_school_join_class);
        joinButton.setOnClickListener(this);
        noPwdButton = (Button) findViewById(R.id.btn_school_no_classpwd);
        noPwdButton.setOnClickListener(this);
        pwdIcon = (ImageView) findViewById(R.id.iv_school_pwd);
        pwdCleanButton = (ImageView) findViewById(R.id.iv_school_pwd_clean);
        pwdCleanButton.setOnClickListener(this);

        serviceType = getIntent().getIntExtra("service", 0);

        handler = new SJoinClassActivity.DismissHandler();
    }

    @Override
    protected void initTitleBar() {
        setCenterText("学校的地区");
        setLeftText("我的");
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (serviceType == 0) {
                    setBackResult(1104, false);
                }
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_school_pwd_clean:
                pwdEdit.setText("");
                break;
            case R.id.btn_school_join_class:
                submitJoin();
                break;
            case R.id.btn_school_no_classpwd:
                Intent intent = new Intent(SJoinClassActivity.this, SchoolAddressActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 1108);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: empty input, length other than 8, then no network. Each failure shows
     * one hint and stops. trim() runs first, so surrounding spaces do not count toward the length.
     */
    private void submitJoin() {
        String pwd = pwdEdit.getText().toString().trim();
        if (CheckUtil.isEmpty(pwd)) {
            showHintMessage("班级密码不能为空");
        } else {
            if (pwd.length() != 8) {
                showHintMessage("班级密码为8位数字");
            } else {
                if (!isNetworkAvailable(this)) {
                    showHintMessage("没有联网哦");
                } else {
                    String userId = PreferencesUtil.getPreferences(
                            "USER_ID_LOGIN", "");
                    NetLoading.getInstance().joinClass(this, userId, pwd,
                            new RequestInfo.NetRequestCallback() {
                                @Override
                                public void requestSuccess(Exception error,
                                                           int httpStatusCode, String json,
                                                           boolean netRequestSuccess) {
                                    // A 200 whose body fails to parse or fails CheckCode goes to
                                    // the else branch. Code 10002 means a wrong password, code 1
                                    // means the teacher blocked joining, and anything else,
                                    // including a null model, gives the generic message.
                                    if (httpStatusCode == 200) {
                                        Student student = ModelParser.parseModel(json,
                                                Student.class);
                                        if (!CheckUtil.isEmpty(student) && student.CheckCode()) {
                                            Intent intent = new Intent(SJoinClassActivity.this, CActivityGroup.class);
                                            startActivity(intent);
                                            sendChangePageBroadcast(2);
                                            if (serviceType == 0) {
                                                setBackResult(1104, true);
                                            }
                                            finish();
                                        } else {
                                            if (!CheckUtil.isEmpty(student)
                                                    && student.code == 10002) {
                                                showHintMessage("班级密码错误");
                                            } else if (!CheckUtil.isEmpty(student)
                                                    && student.code == 1) {
                                                showHintMessage("此班级被老师禁止加入哦");
                                            } else {
                                                showHintMessage("没有班级信息");
                                            }
                                        }
                                    } else {
                                        showHintMessage("服务器繁忙,请稍候再试");
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * 密码框改变监控
     */
    public TextWatcher pwdWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // INVISIBLE rather than GONE keeps the clear icon's space, so the field does not shift
            // while typing.
            if (pwdEdit.getText().toString().length() > 0) {
                pwdCleanButton.setVisibility(View.VISIBLE);
            } else {
                pwdCleanButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 显示消息
     *
     * @param content
     */
    public void showHintMessage(String content) {
        // Only one hint shows at a time: a message arriving while a popup is showing is dropped,
        // not queued. Each hint that is shown starts its own two-second timer thread.
        if (popupWindow == null || !popupWindow.isShowing()) {
            showPopupMessage(content, joinClassLayout, 100);
            dismissThread3 = new SJoinClassActivity.DismissTimerThread();
            dismissThread3.start();
        }
    }

    /**
     * 两秒关闭弹出框
     */
    class DismissTimerThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                Thread.sleep(2000L);
                // 14 is the only message code DismissHandler acts on.
                handler.sendMessage(handler.obtainMessage(14));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 关闭弹出框的handler
     */
    class DismissHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 14:
                    // The popup may already be closed, or set to null by onPause, so it is checked
                    // before dismissing.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting the popup to null here means a timer that fires after pause finds nothing to
        // dismiss.
        if (!CheckUtil.isEmpty(popupWindow)) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on resultCode, not requestCode, expecting SchoolAddressActivity's result under
        // 1108. On success this screen also closes and passes 1104 with true to its own caller,
        // whatever serviceType is.
        switch (resultCode) {
            case 1108:
                boolean result = data.getBooleanExtra("INTENT_RESULT_BACK", false);
                if (result) {
                    setBackResult(1104, true);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 监听物理返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // On a root screen, back needs two presses within 2000 ms to exit the process; the
            // first press shows the exit hint and records the time. Otherwise back reports 1104
            // with false and closes.
            if (isRootScreen) {
                if (System.currentTimeMillis() - lastBackTime > 2000) {
                    ToastUtil.toast(getResources().getString(R.string.exit_info));
                    lastBackTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                }
            } else {
                setBackResult(1104, false);
                finish();
            }
            onKeyDown = true;
        } else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    private long lastBackTime = 0;
    /**
     * Public and false by default; when it is true, back follows the double-press exit path.
     */
    public boolean isRootScreen = false;
}
