/*
 * Builds an answer sheet with one RecyclerView row per big question: a direction line prefixed
 * with a Roman numeral, and a grid of numbered cells for that question's small questions.
 * setQuestions copies the list and stamps each small question with its row index and a running
 * number that continues across rows. bindHolder gives each row's grid its own SubItemAdapter.
 * Cells show that running number, are coloured by whether the question has an answer and a user
 * answer, and report taps through OnSubItemClickListener as a row index plus the cell's index
 * within the row.
 */
package com.nordaza.code.activity.homework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordaza.code.activity.practice.gridview.PracticeReportGridview;
import com.nordaza.code.model.homework.BigQuestion;
import com.nordaza.code.model.homework.SmallQuestion;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.IntegertoRoman;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class AnswerSheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnSubItemClickListener listener = null;
    /**
     * Owned by the adapter: setQuestions copies entries into it rather than keeping the caller's
     * list.
     */
    private List<BigQuestion> questions = new ArrayList<>();
    private Context context = null;
    /**
     * Refers only to the grid adapter made by the latest bind; each row's grid keeps its own
     * instance.
     */
    private SubItemAdapter subAdapter = null;
    private int selectedIndex = 0;

    public AnswerSheetAdapter(Context context, OnSubItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Clears and refills only when the argument is non-empty, so a null or empty list leaves the
     * previous questions in place. No notify call is made here, so rows already on screen keep
     * their old content until the adapter is notified.
     */
    public void setQuestions(List<BigQuestion> questions) {
        if (CheckUtil.isEmpty(this.questions)) {
            this.questions = new ArrayList<BigQuestion>();
        }
        if (!CheckUtil.isEmpty(questions)) {
            this.questions.clear();
            this.questions.addAll(questions);
            // Numbers small questions continuously across big questions. With groups of 3 and 2
            // small questions, the numbers run 1, 2, 3 and then 4, 5, and the second group's items
            // get parent position 1.
            int allIndex = 0;
            for (int oneIndex = 0; oneIndex < this.questions.size(); oneIndex++) {
                // A big question with no small questions uses no numbers, so numbering continues
                // unbroken in the next group.
                if (CheckUtil.isEmpty(this.questions.get(oneIndex).getInfo())) {
                    continue;
                }
                for (int twoIndex = 0; twoIndex < this.questions.get(oneIndex).getInfo().size(); twoIndex++) {
                    this.questions.get(oneIndex).getInfo().get(twoIndex).setParentPosition(oneIndex);
                    // Incrementing before setting makes the first small question number 1, not 0.
                    allIndex += 1;
                    this.questions.get(oneIndex).getInfo().get(twoIndex).setSmallIndex(allIndex);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BigQuestionHolder) holder, position);
    }

    public BigQuestionHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.homework_answer_sheet_recycleview_item, parent, false);
        return new BigQuestionHolder(itemView);
    }

    public void bindHolder(BigQuestionHolder holder, int position) {
        if (!CheckUtil.isEmpty(questions.get(position).getDirections())) {
            // Prefixes the Roman numeral for the 1-based row, so row 2 gets the numeral for 3.
            holder.directionsView.setText(IntegertoRoman.intToRoman(position + 1) + questions.get(position).getDirections());
            holder.directionsView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a row without directions takes no space.
            holder.directionsView.setVisibility(View.GONE);
        }
        // A row with no small questions gets an empty grid adapter.
        if (!CheckUtil.isEmpty(questions.get(position).getInfo())) {
            // A new grid adapter on every bind means a recycled row never keeps cells from the row
            // it showed before.
            subAdapter = new SubItemAdapter(context);
            subAdapter.setQuestions(questions.get(position).getInfo());
            holder.gridView.setAdapter(subAdapter);
            holder.gridView.setTag(position);
        } else {
            holder.gridView.setAdapter(new SubItemAdapter(context));
            holder.gridView.setTag(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default, so every row shares one view type and one layout.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    class BigQuestionHolder extends RecyclerView.ViewHolder {

        private TextView directionsView = null;
        private PracticeReportGridview gridView = null;

        public BigQuestionHolder(View itemView) {
            super(itemView);
            directionsView = (TextView) itemView.findViewById(R.id.answer_sheet_item_tv);
            gridView = (PracticeReportGridview) itemView.findViewById(R.id.answer_sheet_item_gridview);
        }
    }

    /**
     * BaseAdapter for one row's grid. It holds that big question's small questions, and each cell
     * displays the running number set by the outer setQuestions.
     */
    class SubItemAdapter extends BaseAdapter {

        private Context context = null;
        private List<SmallQuestion> questions = new ArrayList<SmallQuestion>();
        private LayoutInflater layoutInflater = null;

        public SubItemAdapter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(this.context);
        }

        /**
         * Same copy rule as the outer setQuestions: a null or empty argument keeps the current
         * list.
         */
        public void setQuestions(List<SmallQuestion> questions) {
            if (CheckUtil.isEmpty(this.questions)) {
                this.questions = new ArrayList<SmallQuestion>();
            }
            if (!CheckUtil.isEmpty(questions)) {
                this.questions.clear();
                this.questions.addAll(questions);
            }
        }

        @Override
        public int getCount() {
            return this.questions.size();
        }

        @Override
        public Object getItem(int position) {
            return this.questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position within this row's grid.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SubItemHolder holder = null;
            // Inflates and attaches the click listener only for a new view. Because a recycled
            // view keeps its first listener, that listener must read the position from the tag
            // instead of capturing it.
            if (null == convertView) {
                holder = new SubItemHolder();
                convertView = layoutInflater.inflate(R.layout.answer_sheet_subitem_layout, null);
                holder.textView = (TextView) convertView.findViewById(R.id.answer_sheet_subitem_tv);
                holder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored when no listener was supplied.
                        if (!CheckUtil.isEmpty(listener)) {
                            // The position is read from the view's tag, which is set on every bind.
                            int current = (Integer) v.getTag();
                            // Reports the row index stored by the outer setQuestions and the cell
                            // index within the row, not the running number shown on the cell.
                            listener.onSubItemClick(questions.get(current).getParentPosition(), current);
                        }
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (SubItemHolder) convertView.getTag();
            }

            // Concatenating with "" makes a String, so setText does not treat the int as a string
            // resource id.
            holder.textView.setText("" + this.questions.get(position).getSmallIndex());
            // The tag is rewritten on every bind, so a recycled cell reports its current position.
            holder.textView.setTag(position);
            // Gray is used only when the question has an answer but no user answer. A missing
            // answer, or an answer plus a user answer, both get the blue style.
            if (CheckUtil.isEmpty(this.questions.get(position).getAnswer())) {
                holder.textView.setTextColor(context.getResources().getColor(R.color.music_playing_text_color));
                holder.textView.setBackgroundResource(R.drawable.homework_answer_sheet_subitem_blue_shape);
            } else {
                if (!CheckUtil.isEmpty(this.questions.get(position).getUseranswer())) {
                    holder.textView.setTextColor(context.getResources().getColor(R.color.music_playing_text_color));
                    holder.textView.setBackgroundResource(R.drawable.homework_answer_sheet_subitem_blue_shape);
                } else {
                    holder.textView.setTextColor(context.getResources().getColor(R.color.mid_font_color));
                    holder.textView.setBackgroundResource(R.drawable.homework_answer_sheet_subitem_gray_shape);
                }
            }
            return convertView;
        }

        class SubItemHolder {
            public TextView textView = null;
        }
    }

    /**
     * parentPosition is the row index set in setQuestions; position is the cell's index inside
     * that row's grid.
     */
    public interface OnSubItemClickListener {
        public void onSubItemClick(int parentPosition, int position);
    }

}
