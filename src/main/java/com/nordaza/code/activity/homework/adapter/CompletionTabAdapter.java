/*
 * Shows the small questions of one part (parentIndex) as rows of a vertical list. Each row holds
 * an inner CompletionAdapter2 built from that question's expected answers and saved user answers.
 * Question data is read from HomeWorkActivity at bind time, and the row count comes from
 * activity.getSmallCount(parentIndex). A holder caches its answer arrays and inner adapter for as
 * long as it stays bound to the same position, and both listeners are passed through to every
 * inner adapter.
 */
package com.nordaza.code.activity.homework.adapter;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.code.widget.XRecyclerView;
import com.nordaza.ktslib.R;

/**
 * Wraps each small question of a part in an inner list of blanks, one row per small question.
 */
public class CompletionTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected AnswerActionListener questionGroup = null;
    private OnAnswerChangeListener answerListener = null;
    protected HomeWorkActivity activity = null;
    protected int parentIndex = 0;
    protected int index = 0;

    public CompletionTabAdapter(HomeWorkActivity activity, AnswerActionListener questionGroup, OnAnswerChangeListener listener, int parentIndex, int index) {
        this.activity = activity;
        this.questionGroup = questionGroup;
        this.answerListener = listener;
        this.parentIndex = parentIndex;
        this.index = index;

    }

    /**
     * Rebinds every row, but a holder still bound to the same position keeps its cached inner
     * adapter, so that row's blanks are not rebuilt.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CompletionTabHolder) holder, position);
    }

    public CompletionTabAdapter.CompletionTabHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.homework_question_completion1tab_adapter, parent, false);
        // Scaling happens once at creation, so rebinding a recycled holder never scales it a
        // second time.
        RelayoutViewTool.relayoutViewWithScale(itemView, Library.widthScale);
        return new CompletionTabHolder(itemView);
    }

    public void bindHolder(CompletionTabAdapter.CompletionTabHolder holder, int position) {
        // Moving to another position drops the cached arrays and adapter, so the empty check below
        // rebuilds them for the new question.
        if (holder.position != position) {
            holder.innerAdapter = null;
            holder.answers = null;
            holder.userAnswers = null;
        }
        holder.position = position;
        // The inner adapter is built on the first bind of a holder and rebuilt whenever the
        // holder is bound to a different question.
        if (CheckUtil.isEmpty(holder.innerAdapter)) {
            // Demo questions that have content take their expected answers from the content's
            // words, and the collapsed spacing is written back into the model. For example, "cat
            // sat" becomes "cat sat", which splits into ["cat", "sat"].
            if (activity.getSmallQuestion(parentIndex, holder.position).getIsDemo() && !CheckUtil.isEmpty(activity.getSmallQuestion(parentIndex, holder.position).getSmallQuestionType1256())
                    && !CheckUtil.isEmpty(activity.getSmallQuestion(parentIndex, holder.position).getSmallQuestionType1256().getContent())) {
                activity.getSmallQuestion(parentIndex, holder.position).getSmallQuestionType1256().setContent(activity.getSmallQuestion(parentIndex, holder.position).getSmallQuestionType1256().getContent().replaceAll("  ", " "));
                holder.answers = activity.getSmallQuestion(parentIndex, holder.position).getSmallQuestionType1256().getContent().split(" ");
            } else if (!CheckUtil.isEmpty(activity.getSmallQuestion(parentIndex, holder.position).getAnswer())) {
                // Non-demo answers are separated by ",,": "red,,blue" becomes ["red", "blue"].
                holder.answers = activity.getSmallQuestion(parentIndex, holder.position).getAnswer().split(",,");
            }
            if (!CheckUtil.isEmpty(activity.getSmallQuestion(parentIndex, holder.position).getUseranswer())) {
                // Saved user answers use the same ",," separator, so entry i lines up with blank i
                // of the expected answers.
                holder.userAnswers = activity.getSmallQuestion(parentIndex, holder.position).getUseranswer().split(",,");
            }
            // With no saved answers, an array of empty strings the length of the expected answers
            // gives the inner adapter one slot per blank. If the expected answers are also empty,
            // both arrays stay null.
            if (CheckUtil.isEmpty(holder.userAnswers) && !CheckUtil.isEmpty(holder.answers)) {
                holder.userAnswers = new String[holder.answers.length];
                for (int i = 0; i < holder.answers.length; i++) {
                    holder.userAnswers[i] = "";
                }
            }
            // The inner adapter receives the holder's arrays themselves, and is refreshed before
            // it is attached to the row's list.
            holder.innerAdapter = new CompletionAdapter2(activity, questionGroup, answerListener, parentIndex, holder.position, holder.answers, holder.userAnswers);
            holder.innerAdapter.refresh();
            holder.recyclerView.setAdapter(holder.innerAdapter);
        }
    }

    @Override
    public int getItemCount() {
        return activity.getSmallCount(parentIndex);
    }

    public class CompletionTabHolder extends RecyclerView.ViewHolder {
        /**
         * Starts at -1 so the first bind always differs from any real position and builds the
         * inner adapter.
         */
        public int position = -1;
        public XRecyclerView recyclerView = null;
        public CompletionAdapter2 innerAdapter = null;
        private String[] userAnswers = null;
        private String[] answers = null;

        public CompletionTabHolder(View itemView) {
            super(itemView);
            recyclerView = (XRecyclerView) itemView.findViewById(R.id.q_sub_xrecycler_com_list);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(linearLayoutManager);
            /**
             * 保留item的删除、添加动画
             */
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }

}
