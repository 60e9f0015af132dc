/*
 * Hosts the homework home screen: two fragments in a view pager, practice at index 0 and
 * teacher-made papers at index 1, with two tab labels kept in step with the page. On create it
 * registers itself in the static instance, reads the application id, starts the purchase status
 * request and builds the pages. Static task ids are shared with other screens; openHomeWork sets
 * practiceTaskId. Results from the homework and report screens are routed by result code and
 * current page to refresh the matching fragment. Back needs two presses within two seconds and
 * then ends the process.
 */
package com.nordaza.code.activity.newhomework;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.homework.ChooseHomeWorkBookActivity;
import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.HomeWorkReportActivity;
import com.nordaza.code.activity.newhomework.adapter.BaseNewHomeWorkAdapter;
import com.nordaza.code.activity.newhomework.base.LibraryNewHomeWorkFragmentActivity;
import com.nordaza.code.activity.newhomework.widget.BaseNewHomeWorkViewPager;
import com.nordaza.code.activity.pay.PayManager;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.HomeWorkBookModel;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.entity.NewPayEntity;
import com.nordaza.code.model.homework.HomeWorkListEntity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class NewHomeWorkActivity extends LibraryNewHomeWorkFragmentActivity implements View.OnClickListener, LibraryNewHomeWorkFragmentActivity.HomeWorkActivityCallback {

    /**
     * Prefix of the preference key for a book's purchase flag; loadPayStatus appends the book id
     * and then the user id.
     */
    public static final String bookBuyKeyPrefix = "BOOK_IS_BUY_HOMEWORK";
    public static final String updatePracticeKey = "update_practice";

    /**
     * Points to the live activity from onCreate until onDestroy; getInstance constructs an object
     * directly and caches it when this is null.
     */
    public static NewHomeWorkActivity instance = null;
    /**
     * Set by openHomeWork for every opened entity, whichever page is current. It is used for the
     * report request and for the answer-clearing preference key.
     */
    public static String practiceTaskId = "";        //同步作业taskid
    public static String teacherTaskId = "";     //模考taskid
    public static String appCode = "";

    public static NewHomeWorkActivity getInstance() {
        if (CheckUtil.isEmpty(instance)) {
            instance = new NewHomeWorkActivity();
        }
        return instance;
    }

    private LinearLayout titleBackLayout;
    private LinearLayout errorLayout;
    private TextView practiceTv;
    private TextView mockTestTv;
    private BaseNewHomeWorkViewPager viewPager;
    private BaseNewHomeWorkAdapter adapter;
    private List<Fragment> fragmentList = new ArrayList<>();

    private NewHomeWorkPracticeFragment practiceFragment;
    private NewHomeWorkTeacherMakeFragment mockTestFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentViewWithScale(R.layout.new_home_work_base_layout);
        appCode = ServerConfig.getInstance().applicationId;
        loadPayStatus();
        fragmentList.clear();
        initView();


    }


    /**
     * Fetches the chosen textbook for the app id. When the reply has one with an id, it saves it,
     * loads its units and stores its name under homework_book_name plus the user id. A non-200 or
     * empty reply changes nothing.
     */
    private void localBookInfo() {
        if (BaseActivity.isNetworkAvailable(this)) {
            NetLoading.getInstance().studyBook(this, HomeWorkBookModel.getAppId(), new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int statusCode, String content, boolean bFromCache) {
                    if (statusCode == 200) {
                        NetBookModel.SNetBookModel model = ModelParser.parseModel(content, NetBookModel.SNetBookModel.class);
                        if (!CheckUtil.isEmpty(model) && model.CheckCode()) {                    //已选教材
                            if (!CheckUtil.isEmpty(model.data) && !CheckUtil.isEmpty(model.data.id)) {
                                NetBookModel.saveChooseBookMsg(model.data);
                                NetBookModel.getUnitList(model.data.id);
                                PreferencesUtil.putPreferences("homework_book_name" + Token.getInstance().userMsgModel.getId(), model.data.getName());
                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * Same request as localBookInfo. A 200 reply without a chosen book opens the book chooser with
     * request code 1300, handled in onActivityResult. Offline or non-200 does nothing.
     */
    public void isInitBook() {
        if (BaseActivity.isNetworkAvailable(this)) {
            NetLoading.getInstance().studyBook(this, HomeWorkBookModel.getAppId(), new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int statusCode, String content, boolean bFromCache) {
                    if (statusCode == 200) {
                        NetBookModel.SNetBookModel model = ModelParser.parseModel(content, NetBookModel.SNetBookModel.class);
                        if (!CheckUtil.isEmpty(model) && model.CheckCode()
                                && !CheckUtil.isEmpty(model.data) && !CheckUtil.isEmpty(model.data.id)) {                    //已选教材
                            NetBookModel.saveChooseBookMsg(model.data);
                            NetBookModel.getUnitList(model.data.id);
                            PreferencesUtil.putPreferences("homework_book_name" + Token.getInstance().userMsgModel.getId(), model.data.getName());
                        } else {
                            Intent intent = new Intent(NewHomeWorkActivity.this, ChooseHomeWorkBookActivity.class);
                            startActivityForResult(intent, 1300);
                        }
                    }
                }
            });
        }
    }


    public void loadPayStatus() {              //刷新书本是否已经购买
        if (BaseActivity.isNetworkAvailable(this)) {
            NetLoading.getInstance().getPayData(this, NetBookModel.getBookId() + "", 1, false, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int statusCode, String content, boolean bFromCache) {
                    if (statusCode == 200) {
                        NewPayEntity payEntity = ModelParser.parseModel(content, NewPayEntity.class);
                        if (!CheckUtil.isEmpty(payEntity) && payEntity.CheckCode() && !CheckUtil.isEmpty(payEntity.getData())) {
                            NetBookModel.getBookId();
                            // A has_buy of 0 stores 0; any other value stores 1. Data id 12 and
                            // user id 5 give the key BOOK_IS_BUY_HOMEWORK125, since the ids are
                            // joined without a separator.
                            if (payEntity.getData().getHas_buy().compareTo("0") == 0) {
                                PreferencesUtil.putPreferences(bookBuyKeyPrefix + payEntity.getData().getId() + Token.getInstance().userMsgModel.getId(), 0);
                            } else {
                                PreferencesUtil.putPreferences(bookBuyKeyPrefix + payEntity.getData().getId() + Token.getInstance().userMsgModel.getId(), 1);
                            }
                        }
                    }
                }
            });
        }
    }


    private void initView() {
        titleBackLayout = (LinearLayout) findViewById(R.id.new_home_work_title_back);
        titleBackLayout.setOnClickListener(this);
        // Only application id 2048 shows the back button; INVISIBLE rather than GONE keeps its
        // space in the title bar.
        if (appCode.compareTo("2048") == 0) {
            titleBackLayout.setVisibility(View.VISIBLE);
        } else {
            titleBackLayout.setVisibility(View.INVISIBLE);
        }
        practiceTv = (TextView) findViewById(R.id.new_home_work_practice_tv);
        practiceTv.setOnClickListener(this);
        mockTestTv = (TextView) findViewById(R.id.new_home_work_teacher_make_tv);
        mockTestTv.setOnClickListener(this);
        errorLayout = (LinearLayout) findViewById(R.id.new_home_work_error_layout);
        errorLayout.setOnClickListener(this);
        viewPager = (BaseNewHomeWorkViewPager) findViewById(R.id.new_home_work_viewpager);

        // List order sets the page indexes that choosePage, chooseTextStyle and onActivityResult
        // rely on: practice is 0 and teacher-made is 1.
        practiceFragment = new NewHomeWorkPracticeFragment(this, this);
        fragmentList.add(practiceFragment);
        mockTestFragment = new NewHomeWorkTeacherMakeFragment(this, this);
        fragmentList.add(mockTestFragment);
        adapter = new BaseNewHomeWorkAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        // A swipe selects a page and choosePage restyles the tabs to match; its setCurrentItem
        // targets the page already selected.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                choosePage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        chooseTextStyle(0);
        viewPager.setCurrentItem(0, true);

    }

    private void choosePage(int position) {
        if (position == 0) {
            chooseTextStyle(0);
            viewPager.setCurrentItem(0, true);
        } else if (position == 1) {
            chooseTextStyle(1);
            viewPager.setCurrentItem(1, true);
        }
    }

    /**
     * Only 0 and 1 are handled. The selected label gets white text and the select image; the other
     * gets blue text and the noselect image.
     */
    private void chooseTextStyle(int position) {
        if (position == 0) {
            practiceTv.setTextColor(getResources().getColor(R.color.white));
            practiceTv.setBackgroundResource(R.mipmap.icon_new_read_bookself_select);
            mockTestTv.setTextColor(getResources().getColor(R.color.default_blue));
            mockTestTv.setBackgroundResource(R.mipmap.icon_new_read_bookstore_noselect);
        } else if (position == 1) {
            practiceTv.setTextColor(getResources().getColor(R.color.default_blue));
            practiceTv.setBackgroundResource(R.mipmap.icon_new_read_bookself_noselect);
            mockTestTv.setTextColor(getResources().getColor(R.color.white));
            mockTestTv.setBackgroundResource(R.mipmap.icon_new_read_bookstore_select);
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.new_home_work_title_back) {
            finish();
        } else if (viewId == R.id.new_home_work_practice_tv) {     //练习(同步)
            chooseTextStyle(0);
            viewPager.setCurrentItem(0);
        } else if (viewId == R.id.new_home_work_teacher_make_tv) {     //自组卷
            chooseTextStyle(1);
            viewPager.setCurrentItem(1);
        } else if (viewId == R.id.new_home_work_error_layout) {
            Intent intent = new Intent(NewHomeWorkActivity.this, NewErrorHomeWorkListActivity.class);
            startActivity(intent);
        }
    }


    /**
     * When true, back must be pressed twice to leave and the process is ended; when false, one
     * press just finishes.
     */
    public boolean confirmExit = true;

    /**
     * Branches on the result code only, not the request code, and every branch except 3001 also
     * needs the INTENT_RESULT_BACK extra. 1002 on page 0 sets the clear-answer flag for this user
     * and practice task to 0 before refreshing the current item. 1004 opens the report for the
     * current page's task id with request code 3001. 3001 on page 0 sets that flag to 1, marks the
     * work done and reloads the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1001) {
            if (data.getBooleanExtra("INTENT_RESULT_BACK", false)) {
                if (!CheckUtil.isEmpty(mockTestFragment)) {
                    mockTestFragment.requestUserMsg();
                }
            }
        } else if (resultCode == 1002) {
            if (data.getBooleanExtra("INTENT_RESULT_BACK", false)) {
                int netPos = viewPager.getCurrentItem();
                if (netPos == 0 && !CheckUtil.isEmpty(practiceFragment)) {
                    PreferencesUtil.putPreferences("IS_CLEAR_USER_ANSWER" + Token.getInstance().userMsgModel.getId() + practiceTaskId, 0);
                    practiceFragment.refreshCurrentItem();
                } else if (netPos == 1 && !CheckUtil.isEmpty(mockTestFragment)) {
                    mockTestFragment.refreshSelectedItem();
                }
            }
        } else if (resultCode == 1004) {
            if (data.getBooleanExtra("INTENT_RESULT_BACK", false)) {
                Intent intent = new Intent(NewHomeWorkActivity.this, HomeWorkReportActivity.class);
                if (viewPager.getCurrentItem() == 0) {
                    intent.putExtra("homework_task_id", practiceTaskId);
                } else {
                    intent.putExtra("homework_task_id", teacherTaskId);
                }

                startActivityForResult(intent, 3001);
            }
        } else if (resultCode == 3001) {
            if (viewPager.getCurrentItem() == 0) {
                PreferencesUtil.putPreferences("IS_CLEAR_USER_ANSWER" + Token.getInstance().userMsgModel.getId() + practiceTaskId, 1);
                if (!CheckUtil.isEmpty(practiceFragment)) {
                    practiceFragment.markHomeworkDone();
                    practiceFragment.refreshHomeworkList(false);
                }
            } else {
                if (!CheckUtil.isEmpty(mockTestFragment)) {
                    mockTestFragment.requestHomeWorkList(false);
                }
            }

        } else if (resultCode == 1300) {        //选择教材回调
            if (data.getBooleanExtra("INTENT_RESULT_BACK", false)) {
                if (!CheckUtil.isEmpty(practiceFragment)) {
                    // Rechecks the chosen book, which may reopen the chooser, and reloads practice
                    // at once without waiting for that request.
                    isInitBook();
                    if (!CheckUtil.isEmpty(practiceFragment)) {
                        practiceFragment.refreshHomeworkList(false);
                    }
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points here, so a newer instance registered
        // before this one is destroyed keeps its place.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting payStatus to 2 and clearing the success flag makes this reload run once per
        // payment.
        if (PayManager.getInstance().isPaySuccess() || PayManager.getInstance().payStatus == 1) {
            PayManager.getInstance().payStatus = 2;
            PayManager.getInstance().setPaySuccess(false);
            if (!CheckUtil.isEmpty(practiceFragment)) {
                practiceFragment.loadBuyState();
                practiceFragment.refreshHomeworkList(false);
            }
        }
    }

    private long mLastBackTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (confirmExit) {
                // Example: a first press at 0 ms shows the toast. A second press at 1500 ms
                // finishes and exits, while one at 2500 ms only shows the toast again and restarts
                // the window.
                if (System.currentTimeMillis() - mLastBackTime > 2000) {
                    ToastUtil.toast(getResources().getString(R.string.exit_info));
                    mLastBackTime = System.currentTimeMillis();
                } else {
                    this.finish();
                    // Ends the whole process, not just this screen.
                    System.exit(0);
                }
            } else {

                this.finish();
            }
            isKeyDown = true;
        } else {
            isKeyDown = super.onKeyDown(keyCode, event);
        }
        return isKeyDown;
    }

    /**
     * An entity marked as redo opens the report directly, with no result expected. Any other opens
     * HomeWorkActivity with request code 1002, whose result refreshes the current page. Both add
     * HOMEWORK_IS_BOOK_PRACTICE only on page 0.
     */
    public void openHomeWork(HomeWorkListEntity entity) {
        practiceTaskId = entity.getTaskid();
        if (!CheckUtil.isEmpty(entity) && entity.getIsDoWorkReDo()) {
            Intent intent = new Intent(NewHomeWorkActivity.this, HomeWorkReportActivity.class);
            intent.putExtra("homework_task_isunit_id", entity.getMunit_id());
            intent.putExtra("homework_task_id", entity.getTaskid());
            intent.putExtra("HomeWorkActivity_put", entity);
            if (viewPager.getCurrentItem() == 0) {
                intent.putExtra("HOMEWORK_IS_BOOK_PRACTICE", true);
            }
            startActivity(intent);
        } else {

            Intent intent = new Intent(NewHomeWorkActivity.this, HomeWorkActivity.class);
            intent.putExtra("homework_task_id", entity.getTaskid());
            intent.putExtra("homework_task_isunit_id", entity.getMunit_id());
            intent.putExtra("HomeWorkActivity_put", entity);
            if (viewPager.getCurrentItem() == 0) {
                intent.putExtra("HOMEWORK_IS_BOOK_PRACTICE", true);
            }
            NewHomeWorkActivity.this.startActivityForResult(intent, 1002);
        }

    }

}
