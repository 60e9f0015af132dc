/*
 * Builds an answer-card report: one RecyclerView row per big question, each with a title and a
 * grid of numbered cells for its small questions. setQuestions copies the big questions and
 * numbers every small question consecutively across all of them. Each bind builds a fresh inner
 * grid adapter that shows those numbers and colours each cell by its result. Tapping a cell passes
 * that small question, and its index within its own grid, to the SmallQuestionClickListener.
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

/**
 * 类功能描述：作答卡Adapter
 */
public class ReportAdapter extends RecyclerView.Adapter {
    private Context                       context   = null;
    /**
     * A copy of the data given to setQuestions; null until that method first runs.
     */
    private List<BigQuestion>             questions = null;
    /**
     * Holds only the grid adapter from the latest bind; each row's grid keeps its own adapter.
     */
    private SmallQuestionGridAdapter      smallAdapter = null;
    private SmallQuestionClickListener    listener  = null;
    /**
     * 构造函数
     */
    public ReportAdapter(Context context, SmallQuestionClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 定义点击事件回调
     */
    public interface SmallQuestionClickListener {
        void onItemClick(SmallQuestion question, int position);
    }

    /**
     * 设置数据
     */
    public void setQuestions(List<BigQuestion> data) {
        // The list is not notified here, so the caller must refresh after changing the data; empty
        // or null data leaves the old list untouched.
        if (CheckUtil.isEmpty(questions)) {
            questions = new ArrayList<>();
        }
        if (!CheckUtil.isEmpty(data)) {
            questions.clear();
            questions.addAll(data);
            // Numbers run on across big questions starting at 1, so big questions with 3 and 2
            // small questions give 1, 2, 3 and then 4, 5; a big question with no info adds none.
            int counter = 0;
            for (int i = 0; i < questions.size(); i++) {
                if (!CheckUtil.isEmpty(questions.get(i).getInfo())) {
                    for (int j = 0; j < questions.get(i).getInfo().size(); j++) {
                        counter++;
                        questions.get(i).getInfo().get(j).setSmallIndex(counter);
                    }
                }
            }
        }
    }

    /**
     * 创建ViewHolder
     */
    public ReportViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.homework_report_adapter_layout, parent, false);
        ReportViewHolder viewHolder = new ReportViewHolder(itemView);
        return viewHolder;
    }

    /**
     * 绑定ViewHolder
     */
    public void bindViewHolder(ReportViewHolder holder, int position) {
        if (!CheckUtil.isEmpty(questions)) {
            if (!CheckUtil.isEmpty(questions.get(position).getDirections())) {
                holder.titleView.setVisibility(View.VISIBLE);
                // The title is the Roman numeral of position + 1 followed by the directions, so
                // the first row begins with I.
                holder.titleView.setText(IntegertoRoman.intToRoman(position + 1) + questions.get(position).getDirections());
            } else {
                holder.titleView.setVisibility(View.GONE);
            }
            // A big question with no small questions gets an empty grid adapter.
            if(!CheckUtil.isEmpty(questions.get(position).getInfo())){
                // A new grid adapter on each bind keeps a recycled row from showing another big
                // question's cells.
                smallAdapter = new SmallQuestionGridAdapter(context);
                smallAdapter.setSmallQuestions(questions.get(position).getInfo());
                smallAdapter.setPracticeType(questions.get(position).getType());
                holder.gridView.setAdapter(smallAdapter);
                holder.gridView.setTag(position);
            } else {
                holder.gridView.setAdapter(new SmallQuestionGridAdapter(context));
                holder.gridView.setTag(position);
            }
        }

    }

    /**
     * Grid of small-question cells for one big question; practiceType selects the colouring rule.
     */
    public class SmallQuestionGridAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        private String          practiceType = "0";
        private Context context = null;
        private List<SmallQuestion> smallQuestions = null;
        public SmallQuestionGridAdapter(Context context){
            this.context = context;
            inflater=LayoutInflater.from(context);
        }
        public void setSmallQuestions(List<SmallQuestion> datas){
            // As in setQuestions, empty input keeps the previous list.
            if(CheckUtil.isEmpty(smallQuestions)){
                smallQuestions = new ArrayList<>();
            }
            if(!CheckUtil.isEmpty(datas)) {
                smallQuestions.clear();
                smallQuestions.addAll(datas);
            }
        }

        public void setPracticeType(String type){
            practiceType = type;
        }

        @Override
        public int getCount() {
            return !CheckUtil.isEmpty(smallQuestions)?smallQuestions.size():0;
        }

        @Override
        public Object getItem(int position) {
            // Returns 0 rather than null when there are no small questions.
            return CheckUtil.isEmpty(smallQuestions)?0:smallQuestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GridItemHolder holder ;
            // A recycled cell's holder is reused from its tag, so findViewById runs only when a
            // cell is first inflated.
            if (CheckUtil.isEmpty(convertView)) {
                convertView=inflater.inflate(R.layout.answer_sheet_subitem_layout, null);
                holder = new GridItemHolder();
                holder.numberText = (TextView) convertView.findViewById(R.id.answer_sheet_subitem_tv);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            final  TextView numberText = holder.numberText;
            // Shows the running number set by setQuestions, not the position within this grid.
            numberText.setText(smallQuestions.get(position).getSmallIndex()+"");
            numberText.setTextColor(context.getResources().getColor(R.color.white));
            // Type "6" always shows blue; for other types an empty answer is blue, a right answer
            // green and anything else red.
            if(practiceType.compareTo("6") == 0){
                holder.numberText.setBackgroundResource(R.mipmap.icon_practice_report_blue);
            }else if(CheckUtil.isEmpty(smallQuestions.get(position).getAnswer())){
                holder.numberText.setBackgroundResource(R.mipmap.icon_practice_report_blue);
            }else if(smallQuestions.get(position).getIsChooseRight()){
                holder.numberText.setBackgroundResource(R.mipmap.icon_practice_score_green);
            }else{
                holder.numberText.setBackgroundResource(R.mipmap.icon_practice_score_red);
            }
            // The listener is set again on every getView, so a recycled cell reports its current
            // position, counted from 0 within this grid.
            numberText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!CheckUtil.isEmpty(listener)) {
                        listener.onItemClick(smallQuestions.get(position), position);
                    }
                }
            });
            return convertView;
        }
        class GridItemHolder {
            public TextView numberText   = null;     // 位置索引
        }
    }

    @Override
    public int getItemCount() {
        return CheckUtil.isEmpty(questions) ? 0 : questions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder attachHolder, int i) {
        bindViewHolder((ReportViewHolder) attachHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup outParent, int viewType) {
        return inflateViewHolder(outParent, viewType);
    }

    public class ReportViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView = null;    // 标题
        public PracticeReportGridview gridView = null;     // All answers

        public ReportViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.homework_report_item_title_tv);
            gridView = (PracticeReportGridview) itemView.findViewById(R.id.homework_report_gridview);
        }
    }
}
