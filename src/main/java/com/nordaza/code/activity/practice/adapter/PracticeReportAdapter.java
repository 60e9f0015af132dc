/*
 * Fills a list of sentence rows for a practice report; each row shows a sentence name, a score
 * text and a grid of question cells. Row data comes straight from
 * activity.practiceModel.practiceSentenceXMLs, indexed by list position. bindView reuses a per-row
 * holder kept as a view tag and feeds new data to that row's nested QuestionGridAdapter. Type "4"
 * sentences show fixed text, types "9" and "3" collapse to one cell holding the summed score, and
 * other types show a truncated average. Grid taps go to ReportListener with the row index read
 * from the grid's tag, and scores are coloured by the thresholds 60 and 80.
 */
package com.nordaza.code.activity.practice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.activity.practice.PracticeReportActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.base.LoadingBaseAdapter;
import com.nordaza.code.model.XML.PracticeQuestionXML;
import com.nordaza.code.model.XML.PracticeSentenceXML;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习
 */
public class PracticeReportAdapter extends LoadingBaseAdapter {
    /**
     * Supplies practiceModel, read afresh on every count and bind, and the resources used for
     * colours; practiceModel must be set before rows are bound.
     */
    public PracticeReportActivity activity = null;
    /**
     * May be null; grid taps are then dropped by the check in the click handler.
     */
    public ReportListener listener = null;

    public PracticeReportAdapter(PracticeReportActivity activity, ReportListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public View createView() {
        return View.inflate(activity, R.layout.practice_score_listview_adapter, null);
    }

    /**
     * One shared field, reassigned on every bind; the grid click handler reads the sentence index
     * from the clicked grid's tag rather than through it.
     */
    ScoreRowHolder holder = null;

    @Override
    public void bindView(final int position, View convertView, ViewGroup viewGroup) {
        // The holder is stored under the row layout's resource id, so a recycled row skips the
        // set-up block and only the binding after it runs; holder.position keeps the first
        // position the row was built for.
        holder = (ScoreRowHolder) convertView.getTag(R.id.practice_report_list_adapter);
        if (CheckUtil.isEmpty(holder)) {
            holder = new ScoreRowHolder();
            holder.position = position;
            holder.container = (LinearLayout) convertView.findViewById(R.id.practice_report_list_adapter);
            holder.title = (TextView) convertView.findViewById(R.id.practice_report_adapter_title_tv);
            holder.score = (TextView) convertView.findViewById(R.id.practice_report_adapter_score_tv);
            holder.grid = (GridView) convertView.findViewById(R.id.practice_report_adapter_gridview);
            // Created once per row view with that sentence's questions and its type parsed as an
            // int; Integer.valueOf throws NumberFormatException when type is not a decimal number.
            // Later binds swap its data through setQuestionsWithType.
            holder.adapter = new QuestionGridAdapter(activity, activity.practiceModel.practiceSentenceXMLs.get(position).getPracticeQuestionXMLs(), Integer.valueOf(activity.practiceModel.practiceSentenceXMLs.get(position).type));
            // Attached once per row view, so it must not capture position: a recycled row shows
            // another sentence, and the handler reads the current index from the grid's tag
            // instead.
            holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                    if (!CheckUtil.isEmpty(listener)) {
                        // The grid's tag holds the sentence index of the row it was last bound to.
                        int sentencePosition = ((Integer) parent.getTag()).intValue();
                        listener.onQuestionClick(sentencePosition, itemPosition);
                    }
                }
            });

            holder.grid.setAdapter(holder.adapter);
            holder.grid.setTag(position);
            convertView.setTag(R.id.practice_report_list_adapter, holder);
        }
        // Refreshed on every bind, including reuse, so the click handler above reports the
        // sentence this row now shows.
        holder.grid.setTag(position);
        if (!CheckUtil.isEmpty(activity.practiceModel.practiceSentenceXMLs) && activity.practiceModel.practiceSentenceXMLs.size() > 0) {
            holder.title.setText(activity.practiceModel.practiceSentenceXMLs.get(position).getName());
            // Type "4" rows show fixed text in the normal font colour, then fall through to the
            // full question list below, where the grid numbers each question on a blue background.
            if (activity.practiceModel.practiceSentenceXMLs.get(position).getType().compareTo("4") == 0) {
                holder.score.setVisibility(View.VISIBLE);
                holder.score.setTextColor(activity.getResources().getColor(R.color.font_color));
                holder.score.setText("主观题不评分");
            } else if (activity.practiceModel.practiceSentenceXMLs.get(position).type.compareTo("9") == 0 ||
                    activity.practiceModel.practiceSentenceXMLs.get(position).type.compareTo("3") == 0) {
                // Only non-negative scores are summed, so a question scored -1 adds nothing;
                // scores 30, -1 and 50 give 80, shown in blue. The sum is not capped, and above
                // 100 setScoreColor sets the text but leaves the colour unchanged.
                int scores = 0;
                for (int i = 0; i < activity.practiceModel.practiceSentenceXMLs.get(position).getPracticeQuestionXMLs().size(); i++) {
                    if (activity.practiceModel.practiceSentenceXMLs.get(position).getPracticeQuestionXMLs().get(i).getScore() >= 0) {
                        scores += activity.practiceModel.practiceSentenceXMLs.get(position).getPracticeQuestionXMLs().get(i).getScore();
                    }
                }
                this.setScoreColor(holder, scores);
                // The grid for these types gets a one-item list holding the summed score and the
                // type, so it draws a single cell instead of one per question.
                PracticeQuestionXML practiceQuestionXML = new PracticeQuestionXML();
                practiceQuestionXML.setScore(scores);
                practiceQuestionXML.setType(activity.practiceModel.practiceSentenceXMLs.get(position).type);
                List<PracticeQuestionXML> practiceQuestionXMLs = new ArrayList<PracticeQuestionXML>();
                practiceQuestionXMLs.add(practiceQuestionXML);
                holder.adapter.setQuestionsWithType(practiceQuestionXMLs, Integer.valueOf(activity.practiceModel.practiceSentenceXMLs.get(position).type));
                //设置适配器
                holder.grid.setAdapter(holder.adapter);
                // Returning here keeps the one-item list; reaching the call after the if chain
                // would replace it with the sentence's full question list.
                return;
            } else {
                // Any other type shows the truncated average from computeAverage, e.g. scores 90,
                // 0 and 60 give 50.
                int average = computeAverage(activity.practiceModel.practiceSentenceXMLs.get(position));
                this.setScoreColor(holder, average);
            }
            // Gives type "4" and averaged rows one grid cell per question; setQuestionsWithType
            // also tells the grid to redraw.
            holder.adapter.setQuestionsWithType(activity.practiceModel.practiceSentenceXMLs.get(position).getPracticeQuestionXMLs(), Integer.valueOf(activity.practiceModel.practiceSentenceXMLs.get(position).type));
        }

    }

    @Override
    public int getCount() {
        // Returns 0 while CheckUtil reports the model or its sentence list empty, so no row is
        // bound before data arrives.
        if (!CheckUtil.isEmpty(activity.practiceModel) && !CheckUtil.isEmpty(activity.practiceModel.practiceSentenceXMLs)) {
            return activity.practiceModel.practiceSentenceXMLs.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // No bounds or null check; positions must be below getCount.
        return activity.practiceModel.practiceSentenceXMLs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Cached on each row view; its fields are filled once, when that row view is first bound.
     */
    public class ScoreRowHolder {
        public TextView title = null;
        public TextView score = null;
        public GridView grid = null;
        public LinearLayout container = null;
        public int position = 0;
        public QuestionGridAdapter adapter = null;
    }

    /**
     * 点击每句，条目的监听事件
     */
    public interface ReportListener {
        public boolean onSentenceClick(int sentencePosition);

        /**
         * Invoked from the grid click handler with the row's sentence index and the tapped cell's
         * position; the returned boolean is not read here.
         */
        public boolean onQuestionClick(int sentencePosition, int index);
    }

    /**
     * 根据成绩设置每句的成绩颜色
     */
    private void setScoreColor(ScoreRowHolder holder, int scores) {
        // Below 60 is red, 60 to 79 yellow and 80 to 100 blue, e.g. 75 gives yellow text "75".
        // Values above 100 match no branch, so the colour left from the view's previous bind
        // stays.
        if (scores < 60) {
            holder.score.setTextColor(activity.getResources().getColor(R.color.score_very_red));
        } else if (scores >= 60 && scores < 80) {
            holder.score.setTextColor(activity.getResources().getColor(R.color.score_yellow));
        } else if (scores >= 80 && scores <= 100) {
            holder.score.setTextColor(activity.getResources().getColor(R.color.score_blue));
        }
        holder.score.setText(String.valueOf(scores));
    }

    /**
     * 求每句的平均分
     */
    private int computeAverage(PracticeSentenceXML practiceSentenceXML) {
        // Positive scores are summed but every question is counted, so zero or negative scores
        // pull the average down; integer division truncates, e.g. 90 and 85 give 87. Returns 0 for
        // an empty list or when no score is positive.
        int aver = 0;
        if (!CheckUtil.isEmpty(practiceSentenceXML.getPracticeQuestionXMLs())) {
            int sum = 0;
            int num = 0;
            for (int i = 0; i < practiceSentenceXML.getPracticeQuestionXMLs().size(); i++) {
                int score = practiceSentenceXML.getPracticeQuestionXMLs().get(i).getScore();
                if (score > 0) {
                    sum = sum + score;
                }
                num = num + 1;
            }
            if (sum > 0 && num > 0) {
                aver = sum / num;
            }
        }
        return aver;
    }

    /**
     * Draws one label cell per entry of questions; scoreType decides in bindQuestionItem whether
     * cells show a combined score, a plain number or a colour for each question's score.
     */
    public class QuestionGridAdapter extends BaseAdapter {
        /**
         * One field reused across getView calls; each call points it at the holder of the view
         * being filled.
         */
        private GridItemHolder holder = null;
        public List<PracticeQuestionXML> questions = null;
        private LayoutInflater inflater = null;
        private Context context = null;
        /**
         * -1 is left by the public constructor; it matches none of 9, 3 or 4, so such cells are
         * coloured per question score.
         */
        private int scoreType = -1;

        /**
         * Leaves context null and scoreType at -1.
         */
        public QuestionGridAdapter(BaseActivity activity, List<PracticeQuestionXML> questions) {
            this.questions = questions;
            this.inflater = LayoutInflater.from(activity);
        }

        /**
         * Used by the outer adapter's bindView, which passes the sentence's parsed type.
         */
        private QuestionGridAdapter(BaseActivity activity, List<PracticeQuestionXML> questions, int scoreType) {
            this.context = activity;
            this.questions = questions;
            this.scoreType = scoreType;
            this.inflater = LayoutInflater.from(activity);
        }

        public void setQuestionsWithType(List<PracticeQuestionXML> questionXMLs, int scoreType) {
            this.questions = questionXMLs;
            this.scoreType = scoreType;
            notifyDataSetChanged();
        }

        /**
         * Does not notify the grid; call notifyDataSetChanged afterwards or use
         * setQuestionsAndRefresh.
         */
        public void setQuestions(List<PracticeQuestionXML> questions) {
            this.questions = questions;
        }

        public void setQuestionsAndRefresh(List<PracticeQuestionXML> questions) {
            this.questions = questions;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // questions must be non-null here, unlike in getView, which guards its use.
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new GridItemHolder();
                // Cells are inflated and scaled by Library.widthScale only when no view is
                // recycled; reused views keep their earlier scaling and holder.
                convertView = inflater.inflate(R.layout.practice_report_girdview_adapter, null);
                RelayoutViewTool.relayoutViewWithScale(convertView, Library.widthScale);
                holder.label = (TextView) convertView.findViewById(R.id.practice_report_girdview_title);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }

            if (!CheckUtil.isEmpty(questions)) {
                // Each cell's own score and index go along with the whole list, which the type 9
                // and 3 branch totals.
                bindQuestionItem(holder, questions.get(position).getScore(), position, questions, scoreType);
            }
            return convertView;
        }

    }

    /**
     * Read and changed by bindQuestionItem, which sets it back to true at the end of every call
     * that does not return early.
     */
    public boolean scoreEnabled = true;

    /**
     * For types 9 and 3 the cell shows "1" on a colour chosen from the total of all listed scores;
     * with bindView's one-item list that total is the sentence sum, e.g. 85 gives green. Type 4
     * numbers cells from 1 on blue, and other types colour each cell by its own score.
     */
    public void bindQuestionItem(GridItemHolder holder, int scores, int questionIndex,
                                 final List<PracticeQuestionXML> practiceQuestionXMLs, int scoretype) {
        if (scoretype == 9 || scoretype == 3) {
            if (!scoreEnabled) {
                totalScore = 0;
                return;
            }
            // Recomputed from zero on each call and, unlike bindView's sum, includes negative
            // scores.
            totalScore = 0;
            for (int i = 0; i < practiceQuestionXMLs.size(); i++) {
                totalScore = totalScore + practiceQuestionXMLs.get(i).getScore();
            }

            holder.label.setVisibility(View.VISIBLE);
            holder.label.setTextColor(activity.getResources().getColor(R.color.white));
            holder.label.setText("1");

            // Above 100 no background is set, so a recycled cell keeps whatever background it had.
            if (totalScore <= 59) {
                holder.label.setBackgroundResource(R.mipmap.icon_practice_score_red);
            } else if (totalScore >= 60 && totalScore < 80) {
                holder.label.setBackgroundResource(R.mipmap.icon_practice_score_yellow);
            } else if (totalScore >= 80 && totalScore <= 100) {
                holder.label.setBackgroundResource(R.mipmap.icon_practice_score_green);
            }

            scoreEnabled = false;
        } else if (scoretype == 4) {
            holder.label.setText("" + (questionIndex + 1));
            holder.label.setTextColor(activity.getResources().getColor(R.color.white));
            holder.label.setBackgroundResource(R.mipmap.icon_practice_report_blue);
        } else {
            setGridItemStyle(holder, scores, questionIndex);
        }
        scoreEnabled = true;
    }

    /**
     * 根据成绩为每个条目设置背景
     */
    private void setGridItemStyle(GridItemHolder holder, int scores, int questionIndex) {
        // Labels count from 1, e.g. index 0 with score 72 shows "1" on yellow; 59 and below,
        // negatives included, is red, and above 100 sets no background.
        holder.label.setTextColor(activity.getResources().getColor(R.color.white));
        holder.label.setText("" + (questionIndex + 1));
        if (scores <= 59) {
            holder.label.setBackgroundResource(R.mipmap.icon_practice_score_red);
        } else if (scores >= 60 && scores < 80) {
            holder.label.setBackgroundResource(R.mipmap.icon_practice_score_yellow);
        } else if (scores >= 80 && scores <= 100) {
            holder.label.setBackgroundResource(R.mipmap.icon_practice_score_green);
        }
    }

    /**
     * Public and overwritten by each type 9 or 3 cell bind, so it holds the most recent total, or
     * 0 after the early return.
     */
    public int totalScore = 0;

    /**
     * Stored as the cell view's plain tag and read back when the view is reused.
     */
    public class GridItemHolder {
        public TextView label = null;
    }
}
