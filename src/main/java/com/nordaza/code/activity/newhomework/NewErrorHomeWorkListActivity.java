/*
 * Shows the list of wrong questions with their total count and opens them for redoing. On start it
 * shows the lists held in local storage, then asks the server for the current list. It drops
 * entries with no small questions, stores the result, copies saved user answers onto it by big and
 * small id, and redraws. The fields bigQuestions and bigQuestionTypeTwos are shared state: the
 * adapter shows the second, while item taps, the count and answer merging read the first.
 * Returning from the report screen wipes both local stores and fetches again.
 */
package com.nordaza.code.activity.newhomework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.homework.BaseWorkActivity;
import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.HomeWorkReportActivity;
import com.nordaza.code.activity.newhomework.adapter.ErrorHomeWorkAdapter;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.homework.BigQuestion;
import com.nordaza.code.model.homework.HomeWorkListEntity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题本列表
 */
public class NewErrorHomeWorkListActivity extends BaseActivity implements View.OnClickListener {

    private TextView countText = null;
    private LinearLayout resetLayout = null;

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    private ErrorHomeWorkAdapter adapter;

    /**
     * Passed to every server request for the list. It is set false on pull-to-refresh or when a
     * stored list exists, and set back to true after the report screen clears everything.
     */
    private boolean isNotflash = true;

    /**
     * After a successful fetch both fields point to the same list object, so answers merged into
     * one also show in the other.
     */
    private List<BigQuestion> bigQuestions = new ArrayList<>();
    private List<BigQuestion> bigQuestionTypeTwos = new ArrayList<>();


    /**
     * Static, so it is shared by every instance and read through getBaseUrl. After a fetch it
     * holds the value read back from preferences, not the raw server value.
     */
    public static String base_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_error_home_work_activity_layout);
        initView();
    }


    private void initView() {
        countText = (TextView) findViewById(R.id.error_list_count_tv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.error_list_swiperefresh);
        refreshLayout.setColorSchemeResources(R.color.score_blue);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                isNotflash = false;
                reLoadData();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.error_list_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(NewErrorHomeWorkListActivity.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        resetLayout = (LinearLayout) findViewById(R.id.error_list_reset_tv);
        resetLayout.setVisibility(View.GONE);
        resetLayout.setOnClickListener(this);
        // Draws with the empty lists first so the adapter exists before any data arrives;
        // reloadLoadData then replaces the content.
        refrshView();
        reloadLoadData();

    }

    /**
     * Redraws only when the stored second-type list is non-empty, then always starts the network
     * fetch, so on entry the user sees stored data while the request runs.
     */
    private void reloadLoadData() {
        //获取错题信息
        bigQuestions = BigQuestion.getWrongAllList();
        bigQuestionTypeTwos = BigQuestion.getWrongAllListTypeTwo();
        if (!CheckUtil.isEmpty(bigQuestionTypeTwos)) {
            isNotflash = false;
            refrshView();
        }
        reLoadData();
    }


    private void hideRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Without a network it only stops the spinner and keeps what is shown. A 200 reply is used
     * only when it parses, passes CheckCode and carries a non-empty list; otherwise the current
     * lists stay as they are.
     */
    private void reLoadData() {
        if (isNetworkAvailable(this)) {
            NetLoading.getInstance().getErrorHomeWorkList(this, isNotflash, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int statusCode, String content, boolean bFromCache) {
                    if (statusCode == 200) {
                        BigQuestion bigQuestion = ModelParser.parseModel(content, BigQuestion.class);
                        if (!CheckUtil.isEmpty(bigQuestion) && bigQuestion.CheckCode()) {
                            if (!CheckUtil.isEmpty(bigQuestion.getData()) && !CheckUtil.isEmpty(bigQuestion.getData().getList())) {
                                base_url = bigQuestion.getData().getBase_url();
                                // buildBaseUrl gets task id -1, and the field is then reread from
                                // the preference key ending in -1, so the stored value replaces
                                // the raw server one.
                                BaseWorkActivity.buildBaseUrl(base_url, "-1");
                                NewErrorHomeWorkListActivity.base_url = PreferencesUtil.getPreferences("bigQuestion_BASE_URL-1", "");
                                bigQuestionTypeTwos = bigQuestion.getData().getList();
                                List<BigQuestion> newBQ = new ArrayList<>();
                                // Keeps only big questions whose info list is non-empty; with
                                // three entries where the second has no info, two remain.
                                for (int i = 0; i < bigQuestionTypeTwos.size(); i++) {
                                    if (!CheckUtil.isEmpty(bigQuestionTypeTwos.get(i).getInfo())) {
                                        newBQ.add(bigQuestionTypeTwos.get(i));
                                    }
                                }
                                bigQuestionTypeTwos = newBQ;
                                bigQuestions = newBQ;

                                // The second-type store is replaced first. mergeUserAnswers then
                                // reads the older general store before saving over it, so saved
                                // answers carry into the new list.
                                saveTypeTwoQuestions();
                                mergeUserAnswers();
                                refrshView();
                            }
                        }
                    }
                    // Runs after any status, so a failed or empty reply still stops the pull
                    // spinner.
                    hideRefresh();
                }
            });
        } else {
            hideRefresh();
        }
    }

    /**
     * Deletes first so the store holds only the new list; an empty list leaves it cleared.
     */
    private void saveTypeTwoQuestions() {
        BigQuestion.delWrongAllTypeTwo();
        if (!CheckUtil.isEmpty(bigQuestionTypeTwos)) {
            BigQuestion.saveErrorQuestionList(bigQuestionTypeTwos);
        } else {
            BigQuestion.delWrongAllTypeTwo();
        }
    }

    /**
     * First blanks every user answer in bigQuestions. Then, for each stored big question with the
     * same bigid, it copies the answer of each small question with the same smallid. Example:
     * stored bigid 7, smallid 3, answer A gives the fetched 7/3 the answer A, while a fetched
     * small question with no stored match stays empty. The inner break takes only the first
     * smallid match.
     */
    private void mergeUserAnswers() {
        for (int b = 0; b < bigQuestions.size(); b++) {
            if (!CheckUtil.isEmpty(bigQuestions.get(b).getInfo())) {
                for (int s = 0; s < bigQuestions.get(b).getInfo().size(); s++) {
                    bigQuestions.get(b).getInfo().get(s).setUseranswer("");
                }
            }
        }
        //获取本地所有错题信息
        List<BigQuestion> questions = BigQuestion.getWrongAllList();
        if (!CheckUtil.isEmpty(questions) && !CheckUtil.isEmpty(bigQuestions)) {
            for (int o = 0; o < questions.size(); o++) {
                for (int n = 0; n < bigQuestions.size(); n++) {
                    if (questions.get(o).getBigid().compareTo(bigQuestions.get(n).getBigid()) == 0) {
                        if (!CheckUtil.isEmpty(questions.get(o).getInfo()) && !CheckUtil.isEmpty(bigQuestions.get(n).getInfo())) {
                            for (int po = 0; po < questions.get(o).getInfo().size(); po++) {
                                for (int pn = 0; pn < bigQuestions.get(n).getInfo().size(); pn++) {
                                    if (questions.get(o).getInfo().get(po).getSmallid().compareTo(bigQuestions.get(n).getInfo().get(pn).getSmallid()) == 0) {
                                        bigQuestions.get(n).getInfo().get(pn).setUseranswer(questions.get(o).getInfo().get(po).getUseranswer());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Saved here so the general store now holds the fetched list with merged answers.
        saveWrongQuestions();
    }


    private void setCountText(int count) {
        if (!CheckUtil.isEmpty(countText)) {
            countText.setText("错题数 (" + count + ")");
        }
    }

    /**
     * Creates the adapter on the first call and later only swaps its list, so the click listener
     * is bound once. The count is the sum of the info sizes in bigQuestions: 3 and 2 small
     * questions give 错题数 (5). The reset bar shows only when that sum is above zero.
     */
    private void refrshView() {
        if (!CheckUtil.isEmpty(adapter)) {
            adapter.setQuestions(bigQuestionTypeTwos);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new ErrorHomeWorkAdapter(this, new ErrorHomeWorkAdapter.OnErrorItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // Looks up the saved entity for this bigid first so a started attempt keeps
                    // its state. Otherwise it builds one with task id -1, marked done, with the
                    // tapped position as the chosen item.
                    HomeWorkListEntity entity = HomeWorkListEntity.getErrorData(bigQuestions.get(pos).getBigid());
                    if (CheckUtil.isEmpty(entity)) {
                        entity = new HomeWorkListEntity();
                        entity.setTaskid("-1");
                        entity.setName("错题本");
                        entity.setHas_done("1");
                        entity.setBookID(bigQuestions.get(pos).getBigid());
                        entity.setStudentId(Token.getInstance().userMsgModel.getId());
                        entity.setChooseItem(pos);
                        entity.setChooseSubItem(0);
                    }
                    openHomeWork(entity);

                }
            });
            adapter.setQuestions(bigQuestionTypeTwos);
            recyclerView.setAdapter(adapter);
        }


        // Hidden first so it stays hidden unless the count below is positive.
        resetLayout.setVisibility(View.GONE);
        if (!CheckUtil.isEmpty(bigQuestions)) {
            int count = 0;
            for (int i = 0; i < bigQuestions.size(); i++) {
                if (!CheckUtil.isEmpty(bigQuestions.get(i).getInfo())) {
                    count += bigQuestions.get(i).getInfo().size();
                }

            }

            setCountText(count);
            if (count > 0) {
                resetLayout.setVisibility(View.VISIBLE);
            }
        } else {
            setCountText(0);
            resetLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Clears the general store before writing so stale entries do not remain; an empty list just
     * leaves it cleared.
     */
    public void saveWrongQuestions() {
        BigQuestion.delWrongAll();
        if (!CheckUtil.isEmpty(bigQuestions)) {
            BigQuestion.saveErrorList(bigQuestions);
        } else {
            BigQuestion.delWrongAll();
        }
    }

    @Override
    protected void initTitleBar() {
        setCenterText("错题本");
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Always uses task id -1 and request code 1002; the entity says which book and item to open.
     */
    private void openHomeWork(HomeWorkListEntity entity) {
        Intent intent = new Intent(this, HomeWorkActivity.class);
        intent.putExtra("homework_task_id", "-1");
        intent.putExtra("HomeWorkActivity_put", entity);
        startActivityForResult(intent, 1002);

    }

    /**
     * A 1004 result with the back flag opens the report with request code 3001. When that report
     * returns, both local stores and lists are emptied and redrawn before a fresh fetch with the
     * flag set to true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1004) {
            if (data.getBooleanExtra("INTENT_RESULT_BACK", false)) {
                Intent intent = new Intent(this, HomeWorkReportActivity.class);
                intent.putExtra("homework_task_id", "-1");
                this.startActivityForResult(intent, 3001);
            }
        } else if (requestCode == 3001) {
            BigQuestion.delWrongAll();
            BigQuestion.delWrongAllTypeTwo();
            bigQuestions = new ArrayList<>();
            bigQuestionTypeTwos = new ArrayList<>();
            refrshView();
            isNotflash = true;
            reLoadData();
        }
    }

    /**
     * Reset opens the homework screen under book id 0 with has_done 0. It resumes at the saved
     * item and sub-item only when a saved entity for 0 exists and is still unfinished. For
     * example, saved has_done 0 with item 4 and sub-item 2 opens at 4/2, while a saved has_done 1
     * starts at 0/0.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.error_list_reset_tv) {
            HomeWorkListEntity duityList = HomeWorkListEntity.getErrorData("0");
            HomeWorkListEntity listEntity = new HomeWorkListEntity();
            listEntity.setTaskid("-1");
            listEntity.setName("错题本");
            listEntity.setBookID("0");
            listEntity.setHas_done("0");
            listEntity.setStudentId(Token.getInstance().userMsgModel.getId());
            listEntity.setChooseItem(0);
            listEntity.setChooseSubItem(0);
            if (!CheckUtil.isEmpty(duityList)) {
                if ("0".compareTo(duityList.getHas_done()) == 0) {
                    listEntity.setChooseItem(duityList.getChooseItem());
                    listEntity.setChooseSubItem(duityList.getChooseSubItem());
                }
            }

            openHomeWork(listEntity);
        }
    }


    public static String getBaseUrl() {
        return base_url;
    }

    public static void setBaseUrl(String base_url) {
        NewErrorHomeWorkListActivity.base_url = base_url;
    }


    /**
     * A first back press closes this screen at once; repeated key events go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            NewErrorHomeWorkListActivity.this.finish();
            isKeyDown = true;
        } else {
            isKeyDown = super.onKeyDown(keyCode, event);
        }
        return isKeyDown;
    }
}
