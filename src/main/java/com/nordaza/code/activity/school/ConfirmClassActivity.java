/*
 * Lets the user join a class by entering a class password, and can also open
 * SchoolAddressActivity. A confirm click validates the trimmed password and checks the network,
 * then calls NetLoading.joinClass with the stored user id. The parsed Student reply decides
 * between finishing the screen and showing a tip. Tips appear in the inherited popupWindow, and a
 * DelayThread dismisses them two seconds later by posting message 14 to DismissHandler on the main
 * thread. onPause drops any popup, so a late dismiss message finds nothing to close.
 */
package com.nordaza.code.activity.school;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.entity.Student;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.xbz1l.R;

public class ConfirmClassActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in onCreate on the main thread, so its messages are handled there, where the popup
     * may be touched.
     */
    private DismissHandler dismissHandler = null;
    private DelayThread delayThread = null;
    private Button confirmButton = null;
    private Button overSelectButton = null;
    private EditText pwdEdit = null;
    private ImageView cleanButton = null;
    private ImageView classKeyImage = null;
    private RelativeLayout confirmLayout = null;
    private LinearLayout rootLayout = null;

    public TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
        }

        @Override
        public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
        }

        @Override
        public void afterTextChanged(Editable paramEditable) {
            // Whitespace-only input counts as empty; INVISIBLE keeps the clean button's space in
            // the layout.
            if (ConfirmClassActivity.this.pwdEdit.getText().toString().trim().length()
                    > 0) {
                ConfirmClassActivity.this.cleanButton.setVisibility(View.VISIBLE);
            } else {
                ConfirmClassActivity.this.cleanButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.school_confirm_class_activity);
        initViews();
        this.dismissHandler = new DismissHandler();
    }

    private void initViews() {
        this.rootLayout = ((LinearLayout) findViewById(R.id.confirm_class_layout));
        this.pwdEdit = ((EditText) findViewById(R.id.et_school_confirm_pwd));
        this.pwdEdit.addTextChangedListener(this.pwdWatcher);
        this.confirmLayout = ((RelativeLayout) findViewById(R.id.rl_confirm_class));
        this.classKeyImage = ((ImageView) findViewById(R.id.iv_classkey));
        this.cleanButton = ((ImageView) findViewById(R.id.iv_school_confirm_pwd_clean));
        this.cleanButton.setOnClickListener(this);
        this.confirmButton = ((Button) findViewById(R.id.btn_school_confirm_class));
        this.confirmButton.setOnClickListener(this);
        this.confirmButton.setEnabled(true);
        this.overSelectButton = ((Button) findViewById(R.id.btn_school_confirm_overselect_school));
        this.overSelectButton.setOnClickListener(this);
    }

    // Shows a short hint popup that is dismissed again after two seconds
    public void showTip(String paramString)
    {
        // A tip requested while another is visible is dropped rather than queued.
        if ((this.popupWindow == null) || (!this.popupWindow.isShowing())) {
            showPopupMessage(paramString, this.rootLayout, 100);
            // Each shown tip starts its own thread, which sleeps two seconds before asking the
            // handler to dismiss the popup.
            this.delayThread = new DelayThread();
            this.delayThread.start();
        }
    }

    @Override
    protected void initTitleBar() {
        setCenterText("认证班级");
        setLeftText("我的");
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                ConfirmClassActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_school_confirm_pwd_clean:
                this.pwdEdit.setText("");
                break;
            case R.id.btn_school_confirm_class:
                // Only the trimmed text is checked and sent. It must be non-empty and exactly
                // eight characters long, so seven or nine characters stop here with a tip.
                String pwd = this.pwdEdit.getText().toString()
                        .trim();
                if (CheckUtil.isEmpty(pwd)) {
                    showTip("班级密码不能为空");
                    return;
                }
                if (pwd.length() != 8) {
                    showTip("班级密码为8位数字");
                    return;
                }
                // The user id defaults to an empty string when none is stored, and is sent as
                // read.
                String userId = PreferencesUtil.getPreferences("USER_ID_LOGIN",
                        "");
                // Without a network no request is made; the dialog's listeners do nothing.
                if (!isNetworkAvailable(this)) {

                    DialogManager.getInstance().showNoContentHint(this, true, null, "", "没有网络哦,\n快把网络打开吧!", "知道了", new DialogManager.OkCancelListener() {
                        @Override
                        public void clickOk(String value) {

                        }

                        @Override
                        public void clickCancel() {

                        }
                    });
                    return;
                }
                NetLoading.getInstance().joinClass(this, userId,
                        pwd, new RequestInfo.NetRequestCallback() {
                            @Override
                            public void requestSuccess(Exception e,
                                                       int statusCode, String result, boolean fromCache) {
                                // Any status other than 200 gives the busy tip without parsing the
                                // body.
                                if (statusCode == 200) {
                                    Student student = ModelParser
                                            .parseModel(result,
                                                    Student.class);
                                    // Outcomes are checked in order: CheckCode() true means the
                                    // class was joined, then codes 10002 and 1 each get their own
                                    // tip, and any other reply gets the no-class tip.
                                    if (!CheckUtil.isEmpty(student)
                                            && student.CheckCode()) {
                                        // A page-change broadcast with argument 2 is sent before
                                        // this screen closes.
                                        sendChangePageBroadcast(2);
                                        finish();
                                    } else if (!CheckUtil.isEmpty(student)
                                            && student.code == 10002) {
                                        showTip("班级密码错误");
                                    } else if (!CheckUtil.isEmpty(student)
                                            && student.code == 1) {
                                        showTip("此班级被老师禁止加入哦");
                                    } else {
                                        showTip("没有班级信息");
                                    }
                                } else {
                                    showTip("服务器繁忙,请稍候再试...");
                                }
                            }

                        });
                break;
            case R.id.btn_school_confirm_overselect_school:
                // The school picker is opened with type 0 under request code 1103.
                Intent intent = new Intent(this,SchoolAddressActivity.class);
                intent.putExtra("type",0);
                startActivityForResult(intent,1103);

                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing and clearing the popup here means a dismiss message still pending from
        // DelayThread finds null and does nothing.
        if (!CheckUtil.isEmpty(this.popupWindow)) {
            if (this.popupWindow.isShowing()) {
                this.popupWindow.dismiss();
            }
            this.popupWindow = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch reads resultCode, so this runs only when the picker returns result code 1103.
        // A true INTENT_RESULT_BACK extra closes this screen too, and a missing extra counts as
        // false.
        switch (resultCode){
            case 1103:
                boolean isBack = data.getBooleanExtra("INTENT_RESULT_BACK",false);
                if(isBack){
                    finish();
                }
                break;
        }
    }

    /**
     * Waits off the main thread, then sends message 14 instead of touching the popup directly; an
     * interrupt skips the dismiss.
     */
    class DelayThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                sleep(2000L);
                ConfirmClassActivity.this.dismissHandler.sendMessage(ConfirmClassActivity.this.dismissHandler.obtainMessage(14));
            } catch (InterruptedException localInterruptedException) {
                localInterruptedException.printStackTrace();
            }
        }
    }

    /**
     * The popup may already be gone, closed by onPause or dismissed another way, so it is only
     * dismissed when present and showing; other message codes are ignored.
     */
    class DismissHandler extends Handler {
        @Override
        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            switch (paramMessage.what) {
                case 14:
                    if ((ConfirmClassActivity.this.popupWindow == null) || (!ConfirmClassActivity.this.popupWindow.isShowing())) {
                        break;
                    }
                    ConfirmClassActivity.this.popupWindow.dismiss();
            }
        }
    }
}
