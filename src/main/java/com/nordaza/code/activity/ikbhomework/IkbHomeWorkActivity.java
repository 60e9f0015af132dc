package com.nordaza.code.activity.ikbhomework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.HomeWorkReportActivity;
import com.nordaza.code.activity.newhomework.NewErrorHomeWorkListActivity;
import com.nordaza.code.activity.newhomework.adapter.BaseNewHomeWorkAdapter;
import com.nordaza.code.activity.newhomework.base.LibraryNewHomeWorkFragmentActivity;
import com.nordaza.code.activity.newhomework.widget.BaseNewHomeWorkViewPager;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.homework.HomeWorkListEntity;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Homework home of the ikb edition, in the layout of NewHomeWorkActivity: page 0 the practice
 * list of the chosen textbook (IkbHomeWorkPracticeFragment), page 1 the teacher's homework
 * (IkbHomeWorkTeacherMakeFragment). The static task ids are those of the homework last opened
 * from each page; the report that follows a submit is opened for the page shown.
 */
public class IkbHomeWorkActivity extends LibraryNewHomeWorkFragmentActivity implements View.OnClickListener {

    /**
     * Stays "" until a page sets it. The report request and the clear-answer preference key both
     * read it.
     */
    public static String practiceTaskId = "";
    public static String teacherTaskId = "";

    private BaseNewHomeWorkViewPager viewPager;
    private IkbHomeWorkPracticeFragment practiceFragment;
    private IkbHomeWorkTeacherMakeFragment teacherFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithScale(R.layout.new_home_work_base_layout);
        findViewById(R.id.new_home_work_title_back).setOnClickListener(this);
        findViewById(R.id.new_home_work_practice_tv).setOnClickListener(this);
        findViewById(R.id.new_home_work_teacher_make_tv).setOnClickListener(this);
        findViewById(R.id.new_home_work_error_layout).setOnClickListener(this);

        practiceFragment = new IkbHomeWorkPracticeFragment(this);
        teacherFragment = new IkbHomeWorkTeacherMakeFragment(this);
        List<Fragment> pages = new ArrayList<>();
        pages.add(practiceFragment);
        pages.add(teacherFragment);
        viewPager = (BaseNewHomeWorkViewPager) findViewById(R.id.new_home_work_viewpager);
        viewPager.setAdapter(new BaseNewHomeWorkAdapter(getSupportFragmentManager(), pages));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.new_home_work_title_back) {
            finish();
        } else if (id == R.id.new_home_work_practice_tv) {
            // Page indexes follow the order in which the fragments are added to pages.
            viewPager.setCurrentItem(0);
        } else if (id == R.id.new_home_work_teacher_make_tv) {
            viewPager.setCurrentItem(1);
        } else if (id == R.id.new_home_work_error_layout) {
            startActivity(new Intent(this, NewErrorHomeWorkListActivity.class));
        }
    }

    /**
     * Refreshes the chosen textbook from the server: type 1 the one chosen on the homework
     * platform (HomeWorkBookModel.getAppId), any other type the one chosen in this app. There is
     * no book chooser here; the book, its name and its units are only stored.
     */
    public void loadStudyBooks(int type) {
        if (type == 1) {
            NetBookModel.getAppidChooseBook();
        } else {
            NetBookModel.getChooseBook();
        }
    }

    /**
     * A homework marked for redo opens its report, any other the homework itself; both answer
     * with the result codes handled below.
     */
    public void openHomeWork(HomeWorkListEntity entity) {
        // Both targets are started with request 1002, so their results are told apart by result
        // code only.
        Intent intent = new Intent(this, entity.getIsDoWorkReDo() ? HomeWorkReportActivity.class : HomeWorkActivity.class);
        intent.putExtra("homework_task_id", entity.getTaskid());
        intent.putExtra("homework_task_isunit_id", entity.getMunit_id());
        intent.putExtra(HomeWorkActivity.PUT_KEY, entity);
        startActivityForResult(intent, 1002);
    }

    /**
     * 1001: a class was joined; 1002: a homework was left, its progress is read back; 1004: a
     * homework was submitted, its report opens; 3001: the report was closed, the list reloads
     * and the practice answers are cleared on the next open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Taken from the page shown when the result arrives, not from the page that opened the
        // homework.
        boolean onPractice = viewPager.getCurrentItem() == 0;
        // 1001 acts only when the back-key extra is true.
        if (resultCode == 1001 && data.getBooleanExtra(BaseActivity.RESULT_BACK_KEY, false)) {
            teacherFragment.requestUserMsg();
        } else if (resultCode == 1002) {
            if (onPractice) {
                practiceFragment.refreshCurrentItem();
            } else {
                teacherFragment.onReturnRefresh();
            }
        } else if (resultCode == 1004) {
            Intent intent = new Intent(this, HomeWorkReportActivity.class);
            // The report is started with 3001, so closing it comes back here.
            intent.putExtra("homework_task_id", onPractice ? practiceTaskId : teacherTaskId);
            startActivityForResult(intent, 3001);
        } else if (resultCode == 3001 && onPractice) {
            // The key is the prefix, then the user id, then the task id. For example, user 12 and
            // task "t5" give "IS_CLEAR_USER_ANSWER12t5". It is set to 1 before the list reloads.
            PreferencesUtil.putPreferences("IS_CLEAR_USER_ANSWER" + Token.getInstance().userMsgModel.getId() + practiceTaskId, 1);
            practiceFragment.markCurrentDone();
            practiceFragment.requestHomeWorkList(false);
        } else if (resultCode == 3001) {
            teacherFragment.requestHomeWorkList(false);
        }
    }
}
