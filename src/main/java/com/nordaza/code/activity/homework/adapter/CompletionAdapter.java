package com.nordaza.code.activity.homework.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.widget.CompletionSubQuestionView;
import com.nordaza.code.base.Library;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

/**
 * One row per blank of a single completion question. Answer and user answer are strings with
 * blanks joined by ",,".
 */
public class CompletionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected AnswerActionListener questionGroup = null;
    private OnAnswerChangeListener answerListener = null;
    protected HomeWorkActivity activity = null;

    protected int parentIndex = 0;
    protected int index = 0;

    private String[] userAnswers = null;
    private String[] answers = null;

    public CompletionAdapter(HomeWorkActivity activity, AnswerActionListener questionGroup, OnAnswerChangeListener listener, int parentIndex, int index) {

        this.activity = activity;
        this.questionGroup = questionGroup;
        this.answerListener = listener;
        this.parentIndex = parentIndex;
        this.index = index;

        if (!CheckUtil.isEmpty(this.activity.getSmallQuestion(this.parentIndex, this.index).getAnswer())) {
            // "a,,b" splits into ["a","b"]. Because String.split drops trailing empty strings, the
            // count of blanks can come out lower than expected.
            answers = this.activity.getSmallQuestion(this.parentIndex, this.index).getAnswer().split(",,");
        }
        if (!CheckUtil.isEmpty(this.activity.getSmallQuestion(this.parentIndex, this.index).getUseranswer())) {
            userAnswers = this.activity.getSmallQuestion(this.parentIndex, this.index).getUseranswer().split(",,");
        }
        // With no saved user answer there is one empty entry per blank, so the text watcher can
        // write by index.
        if (CheckUtil.isEmpty(userAnswers) && !CheckUtil.isEmpty(answers)) {
            userAnswers = new String[answers.length];
            for (int i = 0; i < answers.length; i++) {
                userAnswers[i] = "";
            }
        }
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CompletionHolder) holder, position);
    }

    public CompletionAdapter.CompletionHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.homework_completion_itemadapter, parent, false);
        RelayoutViewTool.relayoutViewWithScale(itemView, Library.widthScale);

        return new CompletionHolder(itemView);
    }

    public void bindHolder(CompletionAdapter.CompletionHolder holder, int position) {
        holder.position = position;
        holder.numberView.setText(CompletionSubQuestionView.blankLabel(position));
        // The length >= 0 test is always true. The real guard is position <= length - 1, since
        // saved answers can be shorter than the blanks. An empty or missing user answer clears the
        // input, so a recycled holder never shows text from an earlier row.
        if (!CheckUtil.isEmpty(userAnswers) && (userAnswers.length >= 0) && (position <= (userAnswers.length - 1))
                && !CheckUtil.isEmpty(userAnswers[position])) {
            holder.inputView.setText("" + userAnswers[position]);
        } else {
            holder.clearing = true;
            holder.inputView.setText("");
            holder.clearing = false;
        }
        if (!CheckUtil.isEmpty(answers) && (answers.length >= 0) && (position <= (answers.length - 1))) {
            if (!CheckUtil.isEmpty(answers[position])) {
                holder.answerView.setText(activity.getResources().getString(R.string.homework_question_right_answer) + answers[position]);
            }
        }
        // The mark colours show only in redo mode for non-demo questions. A right answer hides the
        // reference answer, and a wrong one shows it in red.
        if (activity.isDoWorkReDo() && !activity.getSmallQuestion(parentIndex, index).getIsDemo()) {
            if (activity.getSmallQuestion(parentIndex, index).getIsChooseRight()) {
                holder.answerView.setVisibility(View.GONE);
                holder.inputView.setTextColor(activity.getResources().getColor(R.color.home_work_item_right_bg));
                holder.inputView.setBackground(activity.getResources().getDrawable(R.drawable.homework_question_complition1_edit_right));
            } else {
                if (!CheckUtil.isEmpty(userAnswers) && (userAnswers.length >= 0) && (position <= (userAnswers.length - 1))) {
                    if (CheckUtil.isEmpty(userAnswers[position])) {
                        holder.inputView.setHint("");
                    }
                }
                if (!activity.getSmallQuestion(parentIndex, index).getIsDemo()) {
                    holder.answerView.setVisibility(View.VISIBLE);
                    holder.inputView.setTextColor(activity.getResources().getColor(R.color.home_work_item_wrong_bg));
                    holder.inputView.setBackground(activity.getResources().getDrawable(R.drawable.homework_question_complition1_edit_wrong));
                }
            }
        } else {
            holder.answerView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The number of rows is the number of reference answers. With none, no rows appear.
        return CheckUtil.isEmpty(answers) ? 0 : answers.length;
    }

    public String[] getUserAnswers() {
        return userAnswers;
    }

    public void setUserAnswers(String[] userAnswers) {
        this.userAnswers = userAnswers;
    }

    public String[] getAnswers() {
        return answers;
    }

    public void setAnswers(String[] answers) {
        this.answers = answers;
    }

    /**
     * 把答案列表用",,"拼接成字符串
     */
    public static String joinAnswers(String[] answers) {
        String answer = "";
        if (!CheckUtil.isEmpty(answers)) {
            String aa = "";
            for (String s : answers) {
                if (null == s) {
                    s = "";
                }
                aa += s + ",,";
            }
            // This strips the trailing ",," left by the loop.
            answer = aa.substring(0, aa.length() - 2);
        }
        return answer;
    }

    public class CompletionHolder extends RecyclerView.ViewHolder {

        public int position = -1;
        public boolean clearing = false;
        public TextView numberView = null;
        public TextView answerView = null;
        public EditText inputView = null;

        public CompletionHolder(View itemView) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.answer_completion1_num_textview);
            answerView = (TextView) itemView.findViewById(R.id.answer_completion1_answer_textview);
            inputView = (EditText) itemView.findViewById(R.id.answer_completion1_input_editview);
            // In redo mode the inputs cannot take focus, so the user cannot edit them.
            if (activity.isDoWorkReDo()) {
                inputView.setFocusable(false);
                inputView.setFocusableInTouchMode(false);
            }
            inputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This throws if userAnswers is null, which happens when there were no
                    // reference answers, or if the index is past its length. It also fires from
                    // setText during bind, so rebinding rewrites the model; only the clearing of an
                    // empty row during bind is ignored.
                    if (clearing) {
                        return;
                    }
                    userAnswers[position] = inputView.getText().toString().trim();
                    /** 设置答案的内容 用户做的题目的答案*/
                    activity.getSmallQuestion(parentIndex, index).setUseranswer(joinAnswers(userAnswers));
                    if (!CheckUtil.isEmpty(userAnswers[position])) {
                        /** 设置做题的状态 如果内容为空设置为没做，如果有内容设置做了*/
                        activity.getSmallQuestion(parentIndex, index).setIsdo(1);
                    } else {
                        activity.getSmallQuestion(parentIndex, index).setIsdo(0);
                    }
                    if (!CheckUtil.isEmpty(answerListener)) {
                        // Listeners get the small-question index, not the blank index.
                        answerListener.onAnswerChanged(index);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                }
            });
        }
    }

}
