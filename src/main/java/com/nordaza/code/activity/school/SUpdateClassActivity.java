/*
 * Shows the student's current class and class password, built from the StudentMsg passed as the
 * "msg" extra. A button opens SJoinClassActivity to switch classes. initViews joins region,
 * school, grade and class name into one line, skipping any part that is empty or "0". When
 * SJoinClassActivity returns 1104 with true, this screen closes as well.
 */
package com.nordaza.code.activity.school;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordaza.code.activity.ServiceActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.entity.StudentMsg;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.xbz1l.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 修改班级
 */
public class SUpdateClassActivity extends BaseActivity implements View.OnClickListener {

    private Button updateButton;
    private TextView nowClassView;
    private TextView classMsgView;
    /**
     * When null, initViews fills nothing and the views keep their layout defaults.
     */
    private StudentMsg studentMsg4 = null;
    /**
     * Used only for gradeName when building the grade part of the line.
     */
    private ServiceActivity serviceHelper = new ServiceActivity();
    private TextView passwordView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_update_class);
        studentMsg4 = (StudentMsg) getIntent().getSerializableExtra("msg");
        initViews();
    }

    private void initViews() {
        nowClassView = (TextView) findViewById(R.id.tv_school_update_nowclass);
        classMsgView = (TextView) findViewById(R.id.tv_school_update_nowclass_msg);
        updateButton = (Button) findViewById(R.id.btn_school_update_class);
        updateButton.setOnClickListener(this);
        passwordView = (TextView) findViewById(R.id.class_password_tv);

        if (studentMsg4 != null) {
            String classid = studentMsg4.data.classId;
            String province = studentMsg4.data.province;
            String city = studentMsg4.data.city;
            String county = studentMsg4.data.county;
            String year = studentMsg4.data.classinfo.year;
            String classname = studentMsg4.data.classinfo.name;
            String schoolname = studentMsg4.data.schoolName;
            String classMsg = "";
            // Parts are appended with no separator between them.
            if (!CheckUtil.isEmpty(province) && province.compareTo("0") != 0) {
                classMsg += province;
            }
            if (!CheckUtil.isEmpty(city) && city.compareTo("0") != 0) {
                classMsg += city;
            }
            if (!CheckUtil.isEmpty(county) && county.compareTo("0") != 0) {
                classMsg += county;
            }
            if (!CheckUtil.isEmpty(schoolname) && schoolname.compareTo("0") != 0) {
                classMsg += schoolname;
            }
            // Inverse of JoinClassActivity's entry-year formula. With an entry year two below the
            // current year, month 10 gives grade 3 and month 5 gives grade 2.
            if (!CheckUtil.isEmpty(year) && year.compareTo("0") != 0) {
                int month = Integer.valueOf(getCurrentMonth());
                int mYear = Integer.valueOf(getCurrentYear());
                int currentYear = 0;
                if (month > 8) {
                    currentYear = mYear - Integer.valueOf(year) + 1;
                } else {
                    currentYear = mYear - Integer.valueOf(year);
                }

                classMsg += serviceHelper.gradeName(currentYear) + "年级";
            }
            if (!CheckUtil.isEmpty(classname) && classname.compareTo("0") != 0) {
                classMsg += "(" + classname + ")班";
            }
            classMsgView.setText(classMsg);

            // The class id is shown as the class password; when there is none, the label is
            // cleared and hidden.
            if (!CheckUtil.isEmpty(classid)) {
                passwordView.setVisibility(View.VISIBLE);
                passwordView.setText("班级密码:" + classid);
            } else {
                passwordView.setVisibility(View.GONE);
                passwordView.setText("");
            }
        }
    }

    /**
     * 获取当前的年份
     *
     * @return 当前年份
     */
    private String getCurrentYear() {
        return new SimpleDateFormat("yyyy").format(new Date());
    }

    /**
     * 获取当前月份
     *
     * @return 当前月份
     */
    private String getCurrentMonth() {
        return new SimpleDateFormat("MM").format(new Date());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_school_update_class:
                // No extras are passed, so SJoinClassActivity's serviceType is 0 and it reports
                // result 1104.
                startActivityForResult(new Intent(SUpdateClassActivity.this, SJoinClassActivity.class),
                        1104);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initTitleBar() {
        setCenterText("学校班级");
        setLeftText("我的");
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on result code 1104, which SJoinClassActivity passes to setBackResult. A true
        // INTENT_RESULT_BACK closes this screen too.
        switch (resultCode) {
            case 1104:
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
