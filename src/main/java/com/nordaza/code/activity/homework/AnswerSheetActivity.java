/*
 * Shows an answer sheet for the BigQuestion passed in the launching Intent: its groups are listed
 * in a RecyclerView, with a hint for how many scorable sub-questions still lack a user answer.
 * Tapping a sub-item hands its group and sub positions back to the caller. The submit button asks
 * for confirmation, then uploads the list through NetLoading, using the wrong-question or the
 * homework call depending on the isWrongList extra. The result dialog is dismissed by the handler
 * after a 1.5 s background wait, and on success the activity sets its result and finishes. Each
 * path here that finishes calls setResultBack first, so the caller gets result code 2002 with
 * INTENT_RESULT_BACK set to 0 for back, 1 for a jump or 2 for a submit.
 */
package com.nordaza.code.activity.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.homework.adapter.AnswerSheetAdapter;
import com.nordaza.code.model.homework.BigQuestion;
import com.nordaza.code.model.homework.HomeWorkListEntity;
import com.nordaza.code.model.homework.SmallQuestion;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.ktslib.R;

import java.util.List;

public class AnswerSheetActivity extends BaseHomeWorkActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance; setupAdapter fills it from the first group, and a
     * successful homework submit reads it again.
     */
    private static String currentTaskId = "";

    private RecyclerView recyclerView = null;
    private AnswerSheetAdapter adapter = null;// 适配器

    private TextView saveHintTv = null;
    private TextView saveTv = null;

    /**
     * Model from the Intent, or null when the extra is absent; its list holds groups whose
     * getInfo() entries are cast to SmallQuestion.
     */
    private BigQuestion bigQuestion = null;

    private boolean isWrongList = false;

    /**
     * Built on the main thread, so handleMessage runs there. It receives what 1 (success, close
     * with result 2) or what 2 (failure, only close the dialog) from showSubmitResult's worker
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 提交成功
                    DialogManager.getInstance().dismissDialog(true);
                    // The result must be set before finish so that the caller sees the submit
                    // outcome.
                    setResultBack(2, 0, 0);
                    finish();
                    break;
                case 2:
                    DialogManager.getInstance().dismissDialog(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_answer_sheet_activity);
        // Can be null; countUnfinished, setupAdapter and submitAnswers each return early in that
        // case.
        bigQuestion = (BigQuestion) getIntent().getSerializableExtra("HomeWorkReportActivity_put_jump");
        // 是否查看错题
        isWrongList = getIntent().getBooleanExtra("HomeWorkActivity_put_iswronglist", false);
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.answer_sheet_recyclerview);
        saveHintTv = (TextView) findViewById(R.id.answer_sheet_save_hint_tv);
        saveTv = (TextView) findViewById(R.id.answer_sheet_save_tv);
        saveTv.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        setupAdapter();
        saveTv.setText("\u63d0\u4ea4");
        // For example, groups with 2 and 3 answer-keyed sub-questions, one of them unanswered,
        // give t = 1 and a count hint. An empty sheet gives -1 and a blank hint.
        int t = countUnfinished(bigQuestion);
        if (t == -1) {
            saveHintTv.setText("");
        } else if (t == 0) {
            saveHintTv.setText("\u5df2\u5b8c\u6210");
        } else if (t > 0) {
            saveHintTv.setText(t + "\u9898\u672a\u5b8c\u6210");
        }
    }

    /**
     * 统计未完成的小题数, 无数据时返回 -1
     */
    private int countUnfinished(BigQuestion bigQuestion) {
        // Returns -1 for a null model or an empty list, so callers can tell "no data" apart from
        // "all done" (0).
        if (CheckUtil.isEmpty(bigQuestion)) return -1;
        if (CheckUtil.isEmpty(bigQuestion.list)) return -1;
        // 未完成
        int t = 0;
        for (int i = 0; i < bigQuestion.list.size(); i++) {
            if (!CheckUtil.isEmpty(bigQuestion.list.get(i).getInfo())) {
                for (int j = 0; j < bigQuestion.list.get(i).getInfo().size(); j++) {
                    // A sub-question with no answer key is skipped, so it never counts as
                    // unfinished, whatever its user answer.
                    if (!CheckUtil.isEmpty(((SmallQuestion) bigQuestion.list.get(i).getInfo().get(j)).getAnswer())) {
                        if (CheckUtil.isEmpty(((SmallQuestion) bigQuestion.list.get(i).getInfo().get(j))
                                .getUseranswer())) {
                            t++;
                        }
                    }
                }
            }
        }
        return t;
    }

    /**
     * 配置适配器
     */
    private void setupAdapter() {
        if (CheckUtil.isEmpty(bigQuestion)) return;
        if (CheckUtil.isEmpty(bigQuestion.list)) return;
        currentTaskId = bigQuestion.list.get(0).getTaskid();

        // The adapter is created once and attached to the RecyclerView; later calls only replace
        // its data and notify it.
        if (CheckUtil.isEmpty(adapter)) {
            adapter = new AnswerSheetAdapter(this, new AnswerSheetAdapter.OnSubItemClickListener() {
                @Override
                public void onSubItemClick(int position, int subPosition) {
                    // position is the group index and subPosition the index inside that group;
                    // both go back to the caller as extras.
                    setResultBack(1, position, subPosition);
                    finish();
                }
            });
            adapter.setQuestions(bigQuestion.list);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setQuestions(bigQuestion.list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置回执信息
     */
    private void setResultBack(int from, int position, int subPosition) {
        // Any from value other than 0, 1 or 2 still sets result code 2002, with no
        // INTENT_RESULT_BACK extra.
        Intent intent = new Intent();
        if (from == 0) {// 返回
            intent.putExtra("INTENT_RESULT_BACK", 0);
        } else if (from == 1) {// 跳转
            intent.putExtra("INTENT_RESULT_BACK", 1);
            intent.putExtra("homework_to_answer_back_chooseitem", position);
            intent.putExtra("homework_to_answer_back_choosesubitem", subPosition);
        } else if (from == 2) {// 提交成功
            intent.putExtra("INTENT_RESULT_BACK", 2);
        }
        setResult(2002, intent);
    }

    /**
     * 提交答案
     */
    private void submitAnswers() {
        // The network check comes first, so no request is made while offline.
        if (!isNetworkAvailable((Context) this)) {
            ToastUtil.toast("\u6ca1\u6709\u8054\u7f51\u54e6");
            return;
        }
        if (CheckUtil.isEmpty(bigQuestion)) return;
        if (CheckUtil.isEmpty(bigQuestion.list)) return;

        if (isWrongList) {// 错题提交
            // In wrong-question mode, a successful submit stores the list locally through
            // BigQuestion.saveErrorList.
            NetLoading.getInstance().putWrongHomeWorkQuestionList(this, bigQuestion.list,
                    new RequestInfo.NetRequestCallback() {

                @Override
                public void requestSuccess(Exception error, int statusCode, String data, boolean isCache) {
                    HomeWorkListEntity entity = (HomeWorkListEntity) ModelParser.parseModel(data,
                            HomeWorkListEntity.class);
                    // Success needs all three: HTTP 200, a parsed entity that is not empty, and
                    // CheckCode() true. Anything else, including a parse that returns null, shows
                    // the failure dialog.
                    if (statusCode == 200 && !CheckUtil.isEmpty(entity) && entity.CheckCode()) {

                        BigQuestion.saveErrorList(bigQuestion.getList());

                        // 提交成功
                        showSubmitResult(true);
                    } else {
                        showSubmitResult(false);
                    }
                }
            });
        } else {// 作业提交

            NetLoading.getInstance().putHomeWorkQuestionList(this, bigQuestion.list,
                    new RequestInfo.NetRequestCallback() {

                @Override
                public void requestSuccess(Exception error, int statusCode, String data, boolean isCache) {
                    HomeWorkListEntity entity = (HomeWorkListEntity) ModelParser.parseModel(data,
                            HomeWorkListEntity.class);
                    if (statusCode == 200 && !CheckUtil.isEmpty(entity) && entity.CheckCode()) {

                        // On success the local record for this task is marked done, the stored
                        // task for this student is deleted, and its redo flag is cleared.
                        currentTaskId = ((BigQuestion) bigQuestion.getList().get(0)).getTaskid();
                        // If no local record matches, nothing is marked, but the delete and the
                        // flag reset still run.
                        List<HomeWorkListEntity> temp = HomeWorkListEntity.selectOne(currentTaskId);
                        if (!CheckUtil.isEmpty(temp)) {
                            HomeWorkListEntity e = temp.get(0);
                            e.setHas_done("1");
                            HomeWorkListEntity.saveOrUpdate(e);
                        }

                        String studentId = ((BigQuestion) bigQuestion.getList().get(0)).getStudentId();
                        BigQuestion.deleteTask(currentTaskId, studentId);

                        // The key joins the task id and the student id, so each student-task pair
                        // has its own redo flag.
                        PreferencesUtil.putPreferences(
                                "HOMEWORK_IS_BOOK_PRACTICE_REDO" + currentTaskId + studentId, false);

                        // 提交成功
                        showSubmitResult(true);
                    } else {
                        showSubmitResult(false);
                    }
                }
            });

        }
    }

    /**
     * 显示提交结果
     */
    private void showSubmitResult(final boolean flag) {
        String hint;
        int icon;
        if (flag) {// 提交成功
            hint = "\u63d0\u4ea4\u6210\u529f";
            icon = R.mipmap.icon_show_hint_dialog_success;
        } else {// 提交失败
            hint = "\u63d0\u4ea4\u5931\u8d25";
            icon = R.mipmap.icon_show_hint_dialog_fail;
        }
        // Type 1 shows only the icon and hint, with no listener; the handler closes it later.
        DialogManager.getInstance().showHintDialog(AnswerSheetActivity.this, 1, "", "", "", "", icon, hint, null);
        // The worker sleeps 1500 ms so the dialog stays visible. It then posts through the
        // handler, because dismissing the dialog and finishing must happen on the main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1500L);
                    if (flag) {// 提交成功
                        handler.sendMessage(handler.obtainMessage(1));
                    } else {// 提交失败
                        handler.sendMessage(handler.obtainMessage(2));
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                super.run();
            }

        }.start();
    }

    @Override
    protected void initTitleBar() {
        // The title-bar back button behaves like the hardware back key: it returns result 0 and
        // closes.
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultBack(0, 0, 0);
                finish();
            }
        });
        setCenterText("\u7b54\u9898\u5361");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.answer_sheet_save_hint_tv) {
        } else if (v.getId() == R.id.answer_sheet_save_tv) {
            int k = PreferencesUtil.getPreferences(Token.getInstance().userMsgModel.id
                    + "is_join_class", 0).intValue();
            // Any open dialog is closed first, so the confirmation does not stack on top of
            // another hint dialog.
            DialogManager.getInstance().dismissDialog(true);
            // Type 0 is a confirmation dialog. Confirm starts submitAnswers; cancel does nothing,
            // so the user stays on the sheet.
            DialogManager.getInstance().showHintDialog(this, 0, "\u786e\u5b9a\u8981\u63d0\u4ea4\u4e48?", "",
                    "\u63d0\u4ea4", "\u7ee7\u7eed\u505a\u9898", -1, "",
                    new DialogManager.HintActionListener() {
                        @Override
                        public void onConfirmClick() {
                            submitAnswers();
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) is handled. Returning true consumes it, so
        // the default back handling does not also finish without a result.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResultBack(0, 0, 0);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
