/*
 * Lists the blanks of one fill-in question, one row per correct answer, each row with an input box
 * and a correct-answer text that is shown or hidden. Typed text goes into the userAnswers array at
 * the row's index. The whole array is then joined with ,, and stored as the small question's user
 * answer, the question is marked done, and the change is reported to the OnAnswerChangeListener.
 * In review mode (isDoWorkReDo) the inputs are not focusable and rows are coloured by whether the
 * whole question is right, with the correct answer shown when it is wrong; demo questions show
 * only the correct answers.
 */
package com.nordaza.code.activity.homework.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

public class CompletionAdapter2 extends RecyclerView.Adapter {
    protected AnswerActionListener listener = null;             // 动作监听
    private   OnAnswerChangeListener callback = null;           // 答案更改监听
    protected HomeWorkActivity       activity = null;           // 页面
    protected  int         bigIndex       = 0;                 // 当前大题索引
    protected  int         smallIndex     = 0;                 // 当前小题索引
    /**
     * Parallel to rightAnswers and edited in place by the input watcher, so it must have an entry
     * for each row.
     */
    private String[]        userAnswers        = null;                 // 用户填入的答案
    /**
     * Correct answer for each blank; its length is the row count.
     */
    private String[]        rightAnswers        = null;                 // 正确答案

    /**
     * 构造函数
     */
    public CompletionAdapter2(HomeWorkActivity activity, AnswerActionListener listener, OnAnswerChangeListener callback, int bigIndex, int smallIndex, String[] rightAnswers, String[] userAnswers) {
        this.activity = activity;
        this.listener = listener;
        this.callback = callback;
        this.bigIndex = bigIndex;
        this.smallIndex = smallIndex;
        this.userAnswers = userAnswers;
        this.rightAnswers = rightAnswers;
    }

    /**
     * 刷新
     */
    public void refresh() { notifyDataSetChanged(); }

    /**
     * 创建ViewHolder
     */
    public CompletionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.homework_question_completion1tab_sub_adapter, parent, false);
        RelayoutViewTool.relayoutViewWithScale(itemView, Library.widthScale);
        CompletionViewHolder viewHolder = new CompletionViewHolder(itemView);
        return viewHolder;
    }

    /**
     * 绑定ViewHolder
     */
    public void bindViewHolder(CompletionViewHolder holder, final int position) {
        holder.position = position;

        // Demo rows show the bare correct answer in place of an input box.
        if(activity.getSmallQuestion(bigIndex,smallIndex).getIsDemo()){
            holder.answerText.setText(Html.fromHtml(rightAnswers[position]));
            holder.inputText.setVisibility(View.GONE);
            holder.answerText.setVisibility(View.VISIBLE);
        }else {

            if (!CheckUtil.isEmpty(rightAnswers) && rightAnswers.length >= 0 && position <= rightAnswers.length - 1) {
                if (!CheckUtil.isEmpty(rightAnswers[position])) {
                    // The text is prefixed with the right-answer label string; it stays hidden
                    // unless the review branch below shows it.
                    holder.answerText.setText(Html.fromHtml(activity.getResources().getString(R.string.homework_question_right_answer) + rightAnswers[position]));
                }
            }
        }

        // An empty or missing user answer clears the EditText, so a recycled holder never shows
        // text from an earlier row.
        holder.binding = true;
        if (!CheckUtil.isEmpty(userAnswers) && userAnswers.length >= 0 && position <= userAnswers.length - 1
                && !CheckUtil.isEmpty(userAnswers[position])) {
            holder.inputText.setText(userAnswers[position]);
        } else {
            holder.inputText.setText("");
        }
        holder.binding = false;

        // Rightness is judged per small question, not per blank: either every row is green, or
        // every non-demo row is red with the correct answer visible.
        if(activity.isDoWorkReDo()) {
            if( activity.getSmallQuestion(bigIndex,smallIndex).getIsChooseRight()){
                holder.answerText.setVisibility(View.GONE);
                holder.inputText.setTextColor(activity.getResources().getColor(R.color.home_work_item_right_bg));
                holder.inputText.setBackground(activity.getResources().getDrawable(R.drawable.homework_question_complition1_edit_right));

            }else{
                if (!CheckUtil.isEmpty(userAnswers) && userAnswers.length >= 0 && position <= userAnswers.length - 1) {
                    if (CheckUtil.isEmpty(userAnswers[position])) {
                        // An unanswered blank in a wrong answer shows no hint, so the row reads as
                        // empty.
                        holder.inputText.setHint("");
                    }
                }
                if(!activity.getSmallQuestion(bigIndex,smallIndex).getIsDemo()){
                    holder.answerText.setVisibility(View.VISIBLE);
                    holder.inputText.setTextColor(activity.getResources().getColor(R.color.home_work_item_wrong_bg));
                    holder.inputText.setBackground(activity.getResources().getDrawable(R.drawable.homework_question_complition1_edit_wrong));
                }
            }
        }else{
            holder.answerText.setVisibility(View.GONE);
        }

        // Runs last so demo rows show the answer even after the branches above hid it.
        if(activity.getSmallQuestion(bigIndex,smallIndex).getIsDemo()){
            holder.answerText.setVisibility(View.VISIBLE);
        }
    }

    public class CompletionViewHolder extends RecyclerView.ViewHolder {
        public int      position    = -1;       // 我的位置
        public boolean  binding     = false;    // 绑定中，忽略输入回调
        public TextView answerText  = null;     // 答案文本
        public EditText inputText   = null;     // 输入框

        public CompletionViewHolder(View itemView) {
            super(itemView);
            answerText = (TextView) itemView.findViewById(R.id.answer_completion1tab_answer_textview);
            inputText = (EditText) itemView.findViewById(R.id.answer_completion1tab_input_editview);

            // Focus is decided once, when the holder is built, so review mode must already be set
            // when the list creates its rows.
            if(activity.isDoWorkReDo()) {
                inputText.setFocusable(false);
                inputText.setFocusableInTouchMode(false);
            }
            // setText during bind also fires this watcher; those calls are ignored so binding a row
            // leaves the stored answer and done state alone.
            inputText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,  int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (binding) {
                        return;
                    }
                    // The trimmed text is stored at the holder's current row: typing " dog " in
                    // row 1 of {"cat",""} gives {"cat","dog"} and a stored answer of cat,,dog.
                    userAnswers[position] = inputText.getText().toString().trim();
                    activity.getSmallQuestion(bigIndex,smallIndex).setUseranswer(joinUserAnswers());
                    activity.getSmallQuestion(bigIndex,smallIndex).setIsdo(1);
                    if (!CheckUtil.isEmpty(callback)) {
                        // Reports smallIndex, not the row position.
                        callback.onAnswerChanged(smallIndex);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) { }
            });
        }
    }
    /**
     * 获取答案
     */
    public String[] getUserAnswers() {
        return userAnswers;
    }

    /**
     * Only swaps the array reference; call refresh to redraw the rows.
     */
    public void setUserAnswers(String[] userAnswers){
        this.userAnswers = userAnswers;
    }

    public String[] getRightAnswers() {
        return rightAnswers;
    }

    public void setRightAnswers(String[] rightAnswers){this.rightAnswers = rightAnswers;}
    /**
     * 把userAnswers各答案以,,隔开连成一个字符串
     */
    public String joinUserAnswers() {
        // Null entries count as empty strings, so {"cat", null, "dog"} becomes cat,,,,dog; when
        // CheckUtil treats the array as empty, the result is the empty string.
        String sb = "";
        if (!CheckUtil.isEmpty(userAnswers)) {
            for (String str : userAnswers) {
                str = str == null ? "" : str;
                sb +=(str + ",,");
            }
            sb = sb.substring(0,sb.length()-2);     // 剔除最后一个分隔符
        }
        return sb;
    }

    @Override
    public int getItemCount() {
        // The row count follows rightAnswers only; userAnswers never sizes the list.
        return CheckUtil.isEmpty(rightAnswers) ? 0 : rightAnswers.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder attachHolder, int position) {
        bindViewHolder((CompletionViewHolder) attachHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup outParent, int viewType) {
        return inflateViewHolder(outParent, viewType);
    }
}
