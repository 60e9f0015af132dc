/*
 * Lets the user join a class by picking a grade (1–6) from six tabs and a class number from a
 * grid, then submits both to the server. Grade taps go through onClick and class taps go through
 * the grid listener. Each records its choice in selectedGrade or selectedClass and calls
 * showConfirmDialog, which opens only once both are set. From the dialog, joinClassNoClass2
 * converts the grade to an entry year and posts the join. On success it posts the region ids from
 * the intent and returns result 1102. A grade saved in preferences is preselected on start, so
 * only a class tap is then needed.
 */
package com.nordaza.code.activity.school;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.CActivityGroup;
import com.nordaza.code.activity.school.adapter.ClassAdapter;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.xbz1l.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JoinClassActivity extends BaseActivity implements View.OnClickListener {

    private GridView gradeGrid;
    private GridView classGrid;
    /**
     * Labels shown in the class grid: "1班".."N班" followed by a trailing "更多" entry whose tap
     * extends the list. Both the initial build and every rebuild append "更多" last, so index size-1
     * is that entry.
     */
    private List<String> classNames = null; //点击初始化页面出现的班级号
    private List<String> gradeNames = null;
    private ClassAdapter classAdapter = null;
    /**
     * Zero-based grid position, so the class number sent is selectedClass + 1. Position 100 is the
     * "更多" slot of a full 100-class list, and showConfirmDialog refuses it.
     */
    private int selectedClass = -1; //点击点几班的position,默认值为-1
    /**
     * Grade number 1–6, set by the tabs or by restoreGradeSelection. It stays -1 until one is
     * picked, and the dialog's clickOk sets it back to -1.
     */
    private int selectedGrade = -1;
    /**
     * Sent with the join request; onCreate turns the "noid" marker from the intent into an empty
     * string.
     */
    private String schoolId = "";
    /**
     * Region ids are passed unchanged to updateProvinceCityCounty after a successful join.
     */
    private String provinceId = "";
    private String cityId = "";
    private String countyId = "";

    private TextView gradeOneView = null;
    private TextView gradeTwoView = null;
    private TextView gradeThreeView = null;
    private TextView gradeFourView = null;
    private TextView gradeFiveView = null;
    private TextView gradeSixView = null;

    /**
     * There are five icons for six grade tabs. Selecting grade n hides icons n-1 and n where they
     * exist, so grade 1 hides only icon one and grade 6 hides only icon five.
     */
    private ImageView gradeOneIcon = null;
    private ImageView gradeTwoIcon = null;
    private ImageView gradeThreeIcon = null;
    private ImageView gradeFourIcon = null;
    private ImageView gradeFiveIcon = null;

    /**
     * Grade from the "CHOOSE_BOOK_GRADE_LEVEL" preference, kept as text; restoreGradeSelection
     * parses it with Integer.valueOf when it is non-empty.
     */
    private String savedGradeLevel = "";
    /**
     * Read from preferences at submit time and kept in a field so the nested network callbacks can
     * reuse it.
     */
    String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_join_class_activity);
        schoolId = getIntent().getStringExtra("schoolid");
        provinceId = getIntent().getStringExtra("province_id");
        cityId = getIntent().getStringExtra("city_id");
        countyId = getIntent().getStringExtra("county_id");
        // compareTo is called on the extra directly, so the "schoolid" extra must be present. The
        // value "noid" means no school is chosen, and an empty string is sent instead.
        if (schoolId.compareTo("noid") == 0) {
            schoolId = "";
        }
        // Must be read before initViews, because restoreGradeSelection at the end of initViews
        // uses it.
        savedGradeLevel = PreferencesUtil.getPreferences("CHOOSE_BOOK_GRADE_LEVEL", "");
        initViews();
    }

    private void initViews() {
        gradeOneView = (TextView) findViewById(R.id.tv_grade_one);
        gradeOneView.setOnClickListener(this);
        gradeTwoView = (TextView) findViewById(R.id.tv_grade_two);
        gradeTwoView.setOnClickListener(this);
        gradeThreeView = (TextView) findViewById(R.id.tv_grade_three);
        gradeThreeView.setOnClickListener(this);
        gradeFourView = (TextView) findViewById(R.id.tv_grade_four);
        gradeFourView.setOnClickListener(this);
        gradeFiveView = (TextView) findViewById(R.id.tv_grade_five);
        gradeFiveView.setOnClickListener(this);
        gradeSixView = (TextView) findViewById(R.id.tv_grade_six);
        gradeSixView.setOnClickListener(this);

        gradeOneIcon = (ImageView) findViewById(R.id.iv_grade_one);
        gradeTwoIcon = (ImageView) findViewById(R.id.iv_grade_two);
        gradeThreeIcon = (ImageView) findViewById(R.id.iv_grade_three);
        gradeFourIcon = (ImageView) findViewById(R.id.iv_grade_four);
        gradeFiveIcon = (ImageView) findViewById(R.id.iv_grade_five);

        classGrid = (GridView) findViewById(R.id.gv_school_class_name);
        // The grid and its listener are set up before restoreGradeSelection, which only restyles
        // grade tabs and never opens the dialog.
        initClassList(); //初始化班级号列表
        setClassClickListener(); //点击班级号以后
        restoreGradeSelection();
    }

    /**
     * Re-applies a saved grade with the same styling as the matching onClick case, but without
     * calling showConfirmDialog. A value outside 1–6 leaves every tab reset and selectedGrade at
     * -1. A non-numeric value makes Integer.valueOf throw NumberFormatException.
     */
    private void restoreGradeSelection() {
        if (!CheckUtil.isEmpty(savedGradeLevel)) {
            resetGradeButtons();
            switch (Integer.valueOf(this.savedGradeLevel).intValue()) {
                case 1:
                    resetGradeButtons();
                    gradeOneView.setBackgroundResource(R.color.white);
                    gradeOneView.setTextColor(getResources().getColor(R.color.layout_background_yellow));
                    gradeOneIcon.setVisibility(View.GONE);
                    selectedGrade = 1;
                    break;
                case 2:
                    resetGradeButtons();
                    gradeTwoView.setBackgroundResource(R.color.white);
                    gradeTwoView.setTextColor(getResources().getColor(R.color.layout_background_yellow));
                    gradeOneIcon.setVisibility(View.GONE);
                    gradeTwoIcon.setVisibility(View.GONE);
                    selectedGrade = 2;
                    break;
                case 3:
                    resetGradeButtons();
                    gradeThreeView.setBackgroundResource(R.color.white);
                    gradeThreeView.setTextColor(getResources().getColor(R.color.layout_background_yellow));
                    gradeThreeIcon.setVisibility(View.GONE);
                    gradeTwoIcon.setVisibility(View.GONE);
                    selectedGrade = 3;
                    break;
                case 4:
                    resetGradeButtons();
                    gradeFourView.setBackgroundResource(R.color.white);
                    gradeFourView.setTextColor(getResources().getColor(R.color.layout_background_yellow));
                    gradeThreeIcon.setVisibility(View.GONE);
                    gradeFourIcon.setVisibility(View.GONE);
                    selectedGrade = 4;
                    break;
                case 5:
                    resetGradeButtons();
                    gradeFiveView.setBackgroundResource(R.color.white);
                    gradeFiveView.setTextColor(getResources().getColor(R.color.layout_background_yellow));
                    gradeFiveIcon.setVisibility(View.GONE);
                    gradeFourIcon.setVisibility(View.GONE);
                    selectedGrade = 5;
                    break;
                case 6:
                    resetGradeButtons();
                    gradeSixView.setBackgroundResource(R.color.white);
                    gradeSixView.setTextColor(getResources().getColor(R.color.layout_background_yellow));
                    gradeFiveIcon.setVisibility(View.GONE);
                    selectedGrade = 6;
                    break;
            }
        }
    }

    /**
     * Resets all tabs, then highlights the given tab and hides the one given icon. Unlike the
     * switch cases, it hides a single icon and leaves selectedGrade unchanged.
     */
    private void highlightGrade(TextView textView, ImageView imageView) {
        resetGradeButtons();
        textView.setBackgroundResource(R.color.white);
        textView.setTextColor(getResources().getColor(R.color.layout_background_yellow));
        imageView.setVisibility(View.GONE);
    }

    /**
     * Restores the unselected look on all six tabs and shows all five icons; grade six has no icon
     * to restore. Every selection path calls this first, so at most one tab appears highlighted.
     */
    private void resetGradeButtons() {
        gradeOneView.setBackgroundResource(R.color.join_class_gray_bg);
        gradeOneView.setTextColor(getResources().getColor(R.color.white));
        gradeOneIcon.setVisibility(View.VISIBLE);

        gradeTwoView.setBackgroundResource(R.color.join_class_gray_bg);
        gradeTwoView.setTextColor(getResources().getColor(R.color.white));
        gradeTwoIcon.setVisibility(View.VISIBLE);

        gradeThreeView.setBackgroundResource(R.color.join_class_gray_bg);
        gradeThreeView.setTextColor(getResources().getColor(R.color.white));
        gradeThreeIcon.setVisibility(View.VISIBLE);

        gradeFourView.setBackgroundResource(R.color.join_class_gray_bg);
        gradeFourView.setTextColor(getResources().getColor(R.color.white));
        gradeFourIcon.setVisibility(View.VISIBLE);

        gradeFiveView.setBackgroundResource(R.color.join_class_gray_bg);
        gradeFiveView.setTextColor(getResources().getColor(R.color.white));
        gradeFiveIcon.setVisibility(View.VISIBLE);

        gradeSixView.setBackgroundResource(R.color.join_class_gray_bg);
        gradeSixView.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 初始化班级名称列表
     */
    private void initClassList() {
        // A fresh list replaces any previous one. The adapter is created with selected position
        // -1, so no class starts highlighted.
        classNames = new ArrayList<String>();
        for (int i = 1; i <= 20; i++) {
            // 初始显示1～20班
            classNames.add(i + "班");
        }
        classNames.add("更多");
        classAdapter = new ClassAdapter(this, classNames, -1);
        classGrid.setAdapter(classAdapter);
    }

    /**
     * 点击班级号后出现加入班级的对话框
     */
    private void setClassClickListener() {
        classGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on index size-1 hits "更多" and extends the list. Starting from 21 items,
                // tapping index 20 rebuilds 1–25班 plus "更多" (26 items), and each later tap adds
                // five. At size 96, j is capped at 100, giving 101 items. After that the size
                // check fails, so a tap on "更多" falls through to the else branch with position
                // 100, which showConfirmDialog rejects.
                if (position == classNames.size() - 1 && classNames.size() <= 100) {
                    // The list is rebuilt from 1 instead of appended to, so every existing label
                    // keeps its position.
                    classNames.clear();
                    for (int j = 1; j <= position + 5 && j <= 100; j++) {
                        classNames.add(j + "班");
                    }
                    classNames.add("更多");
                    classAdapter.setItems(classNames);
                    classAdapter.notifyDataSetChanged();

                } else {
                    // Any other tap is a class choice. The adapter highlights it, and the dialog
                    // opens only if a grade is already set.
                    selectedClass = position;
                    classAdapter.setSelectedPosition(position);
                    classAdapter.notifyDataSetChanged();
                    showConfirmDialog();
                }
            }
        });
    }

    /**
     * 获取当前的年份
     *
     * @return 当前年份
     */
    private String getCurrentYear() {
        // Formatted with the default locale; joinClassNoClass2 parses the result with
        // Integer.valueOf.
        return new SimpleDateFormat("yyyy").format(new Date());
    }

    /**
     * 获取当前月份
     *
     * @return 当前月份
     */
    private String getCurrentMonth() {
        // Returns a two-digit month such as "09", which Integer.valueOf reads as 9.
        return new SimpleDateFormat("MM").format(new Date());
    }

    /**
     * 年级和班级都选好后显示确认对话框
     */
    private void showConfirmDialog() {
        // Both choices must be made. selectedClass 100 is the "更多" slot of a full list and has no
        // class behind it.
        if (selectedClass >= 0 && selectedGrade >= 0 && selectedClass != 100) {
            // Example: grade 3 with grid position 4 reads "您的班级是:3年级5班".
            String info = "您的班级是:" + selectedGrade + "年级" + (selectedClass + 1) + "班";
            DialogManager.getInstance().showDefaultDialog(this, "请确定", info, null, "返回修改", "OK,提交"
                    , new DialogManager.OkCancelListener() {

                @Override
                public void clickOk(String content) {
                    // clickOk discards the choice: both selections go back to -1 and the tab and
                    // grid highlights are cleared, so the user must pick again.
                    selectedClass = -1;
                    selectedGrade = -1;
                    resetGradeButtons();
                    classAdapter.setSelectedPosition(-1); //清除选中的班级
                    classAdapter.notifyDataSetChanged(); //通知adapter刷新
                }

                @Override
                public void clickCancel() {
                    // clickCancel is the path that submits the join with the current selection.
                    joinClassNoClass2();
                }

            });
        }
    }

    /**
     * 按所选年级和班级加入班级
     */
    private void joinClassNoClass2() {
        // The logged-in user id; when it is empty, nothing is sent and only a toast is shown.
        userId = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
        if (CheckUtil.isEmpty(userId)) {
            ToastUtil.toast("用户id为空");
        } else {
            // The no-network dialog has empty callbacks, so the selection is kept and the dialog
            // can be reopened by tapping again.
            if (!isNetworkAvailable(this)) {
                DialogManager.getInstance().showNoContentHint(this, true, null,
                        "", "没有网络哦,\n快把网络打开吧!", "知道了",
                        new DialogManager.OkCancelListener() {

                            @Override
                            public void clickOk(String content) {
                            }

                            @Override
                            public void clickCancel() {
                            }

                        });

            } else {
                int month = Integer.valueOf(getCurrentMonth());
                int year = Integer.valueOf(getCurrentYear());
                String classYear = "";
                // Converts grade to entry year, with months 9–12 counted as the new school year.
                // Grade 3 chosen in month 10 gives year − 2; chosen in month 5, it gives year − 3.
                // SUpdateClassActivity applies the inverse.
                if (month > 8) {
                    // 小学入学是9月开始
                    classYear = String.valueOf(year - selectedGrade + 1);
                } else {
                    classYear = String.valueOf(year - selectedGrade);
                }
                // The class number is one-based: grid position 0 is sent as "1".
                NetLoading.getInstance().joinClassNoClass(this, userId,
                        String.valueOf(selectedClass + 1), classYear, schoolId,
                        new RequestInfo.NetRequestCallback() {

                            @Override
                            public void requestSuccess(Exception error, int httpStatusCode,
                                                       String json, boolean netRequestSuccess) {
                                // Only the HTTP status is checked, not the response body. The
                                // region update is nested here so it runs only after the join
                                // returned 200.
                                if (httpStatusCode == 200) {
                                    NetLoading.getInstance().updateProvinceCityCounty(JoinClassActivity.this, userId, provinceId, cityId,
                                            countyId, new RequestInfo.NetRequestCallback() {
                                                @Override
                                                public void requestSuccess(Exception error, int httpStatusCode,
                                                                           String json, boolean netRequestSuccess) {
                                                    if (httpStatusCode == 200) {
                                                        // Opens the activity group, broadcasts page 2 and
                                                        // reports result 1102 with true before finishing.
                                                        // The title-bar back path reports 1102 with false
                                                        // instead.
                                                        Intent intent = new Intent(JoinClassActivity.this, CActivityGroup.class);
                                                        startActivity(intent);
                                                        sendChangePageBroadcast(2);
                                                        setBackResult(1102, true);
                                                        finish();
                                                    } else {
                                                        ToastUtil.toast("服务器繁忙,请稍候再试!");
                                                    }
                                                }
                                            });
                                } else {
                                    ToastUtil.toast("服务器繁忙,请稍候再试!");
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each case restyles the tabs as in restoreGradeSelection, records the grade and then
        // tries the dialog. Picking a grade after a class therefore opens it immediately.
        switch (view.getId()) {
            case R.id.tv_grade_one:
                resetGradeButtons();
                gradeOneView.setBackgroundResource(R.color.white);
                gradeOneView.setTextColor(getResources().getColor(R.color.layout_background_yellow));
                gradeOneIcon.setVisibility(View.GONE);
                selectedGrade = 1;
                showConfirmDialog();
                break;
            case R.id.tv_grade_two:
                resetGradeButtons();
                gradeTwoView.setBackgroundResource(R.color.white);
                gradeTwoView.setTextColor(getResources().getColor(R.color.layout_background_yellow));
                gradeOneIcon.setVisibility(View.GONE);
                gradeTwoIcon.setVisibility(View.GONE);
                selectedGrade = 2;
                showConfirmDialog();
                break;
            case R.id.tv_grade_three:
                resetGradeButtons();
                gradeThreeView.setBackgroundResource(R.color.white);
                gradeThreeView.setTextColor(getResources().getColor(R.color.layout_background_yellow));
                gradeThreeIcon.setVisibility(View.GONE);
                gradeTwoIcon.setVisibility(View.GONE);
                selectedGrade = 3;
                showConfirmDialog();
                break;
            case R.id.tv_grade_four:
                resetGradeButtons();
                gradeFourView.setBackgroundResource(R.color.white);
                gradeFourView.setTextColor(getResources().getColor(R.color.layout_background_yellow));
                gradeThreeIcon.setVisibility(View.GONE);
                gradeFourIcon.setVisibility(View.GONE);
                selectedGrade = 4;
                showConfirmDialog();
                break;
            case R.id.tv_grade_five:
                resetGradeButtons();
                gradeFiveView.setBackgroundResource(R.color.white);
                gradeFiveView.setTextColor(getResources().getColor(R.color.layout_background_yellow));
                gradeFiveIcon.setVisibility(View.GONE);
                gradeFourIcon.setVisibility(View.GONE);
                selectedGrade = 5;
                showConfirmDialog();
                break;
            case R.id.tv_grade_six:
                resetGradeButtons();
                gradeSixView.setBackgroundResource(R.color.white);
                gradeSixView.setTextColor(getResources().getColor(R.color.layout_background_yellow));
                gradeFiveIcon.setVisibility(View.GONE);
                selectedGrade = 6;
                showConfirmDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initTitleBar() {
        setCenterText("加入班级");
        setLeftText("选择学校");
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving by the title bar reports 1102 with false, the counterpart of the success
                // path in joinClassNoClass2.
                setBackResult(1102, false);
                finish();
            }
        });
    }
}
