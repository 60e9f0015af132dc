/*
 * Fills the nested rows inside one report entry. The constructor picks one item list from the
 * report by listType: 1 for course units, 2 for homework, 3 or 5 for reading, 4 for practice.
 * bindView caches the row's views in a ChildViewHolder, and bindChildItem then hides every
 * section, shows the one for listType and fills it from the captured list. bindScore turns a score
 * string into a whole number and colors it by range. Rows are display-only, because both enabled
 * checks return false.
 */
package com.nordaza.code.activity.report.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.base.LoadingBaseAdapter;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.ReportList;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class ReportChildAdapter extends LoadingBaseAdapter{
    private Context context = null;
    /**
     * Only the list matching listType is replaced in the constructor; the other three stay empty
     * for the adapter's life.
     */
    private List<ReportList> courseList = new ArrayList<ReportList>();
    private List<ReportList> readList = new ArrayList<ReportList>();
    private List<ReportList> homeworkList = new ArrayList<ReportList>();
    private List<ReportList> practiceList = new ArrayList<ReportList>();
    private ReportList report = null;
    /**
     * The type of this row's report; each row's adapter keeps its own, so a row measured again
     * after later rows were built still shows its own list.
     */
    private int listType = -1;
    private boolean expanded = true;
    
    private String lastTitle = "";
    /**
     * Holds the current course row's record count between the score check and the listen/say text;
     * every type 1 bind overwrites it.
     */
    private String currentRecord = "";
    
    /**
     * Captures the list for listType from the report. With an empty report or an unrecognised type
     * every list stays empty, and types 3 and 5 both fill readList.
     */
    public ReportChildAdapter(Context context,ReportList report,int listType){
        this.context = context;
        this.report = report;
        this.listType = listType;
        if(!CheckUtil.isEmpty(report)){
            if(listType == 1){
                courseList = report.getCourseList();
            }else if(listType == 2){
                homeworkList = report.getHomewordlist();
            }else if(listType == 3 || listType == 5){
                readList = report.getReadlist();
            }else if(listType == 4){
                practiceList = report.getPracticeList();
            }
        }
        
    }
    
    @Override
    public int getCount() {
        if(!CheckUtil.isEmpty(report)){
            if(listType == 1){
                if(!CheckUtil.isEmpty(report.getCourseList())){
                    return report.getCourseList().size();
                }
            }else if(listType == 2){
                if(!CheckUtil.isEmpty(report.getHomewordlist())){
                    return report.getHomewordlist().size();
                }
            }else if(listType == 3 || listType == 5){
                if(!CheckUtil.isEmpty(report.getReadlist())){
                    return report.getReadlist().size();
                }
            }else if(listType == 4){
                if(!CheckUtil.isEmpty(report.getPracticeList())){
                    return report.getPracticeList().size();
                }
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int index) {
        // Returns the matching element, or the Integer 0 when the report or its list is empty or
        // the type is unknown.
        if(!CheckUtil.isEmpty(report)){
            if(listType == 1){
                if(!CheckUtil.isEmpty(report.getCourseList())){
                    return report.getCourseList().get(index);
                }
            }else if(listType == 2){
                if(!CheckUtil.isEmpty(report.getHomewordlist())){
                    return report.getHomewordlist().get(index);
                }
            }else if(listType == 3 || listType == 5){
                if(!CheckUtil.isEmpty(report.getReadlist())){
                    return report.getReadlist().get(index);
                }
            }else if(listType == 4){
                if(!CheckUtil.isEmpty(report.getPracticeList())){
                    return report.getPracticeList().get(index);
                }
            }
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Gives the position when the chosen list is non-empty, when the report is empty or when
        // the type is unknown, and 0 when the chosen list is empty.
        return CheckUtil.isEmpty(report)?position:(listType == 1)?(!CheckUtil.isEmpty(report.getCourseList()))?position:0:(listType == 2)?(!CheckUtil.isEmpty(report.getHomewordlist()))?position:0:(listType == 3 || listType == 5)?(!CheckUtil.isEmpty(report.getReadlist()))?position:0:(listType == 4)?(!CheckUtil.isEmpty(report.getPracticeList()))?position:0:position;
    }

    @Override
    public boolean isEnabled(int arg0) {
        // No row takes clicks or selection, which matches areAllItemsEnabled below.
        return false;
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View createView() {
        View view = View.inflate(context, R.layout.report_list_child_item_unit, null);
        return view;
    }

    @Override
    public void bindView(int position, View view, ViewGroup group) {
        // The holder sits in the row's untagged tag slot, so the findViewById lookups run only the
        // first time a given row view is bound.
        ChildViewHolder holder = (ChildViewHolder) view.getTag();
        if (CheckUtil.isEmpty(holder)) {
            holder = new ChildViewHolder();
            holder.bookLayout = (LinearLayout) view.findViewById(R.id.new_report_book_layout);
            holder.unitNameText = (TextView) view.findViewById(R.id.report_childlist_item_unit_name_tv);
            holder.pageText = (TextView) view.findViewById(R.id.report_childlist_item_unit_page_tv);
            holder.scoreText = (TextView) view.findViewById(R.id.report_childlist_item_unit_score_tv);
            holder.listenSayCountText = (TextView) view.findViewById(R.id.report_childlist_item_unit_say_listen_count_tv);
            holder.divider = view.findViewById(R.id.view);
            
            holder.homeworkLayout = (LinearLayout) view.findViewById(R.id.new_report_homework_layout);
            holder.homeworkCountText = (TextView) view.findViewById(R.id.new_report_homework_smallcount_tv);
            holder.homeworkTeacherMsgText = (TextView) view.findViewById(R.id.new_report_homework_teacher_msg_tv);
            holder.homeworkCurrentText = (TextView) view.findViewById(R.id.new_report_homework_current_tv);
            
            holder.readLayout = (LinearLayout) view.findViewById(R.id.new_report_read_layout);
            holder.readTitleText = (TextView) view.findViewById(R.id.new_report_read_title_tv);
            holder.readListenSayCountText = (TextView) view.findViewById(R.id.new_report_read_listen_say_count_tv);
            holder.readScoreText = (TextView) view.findViewById(R.id.new_report_read_score_tv);
            
            holder.practiceLayout = (LinearLayout) view.findViewById(R.id.new_report_practice_layout);
            holder.practiceTitleText = (TextView) view.findViewById(R.id.new_report_practice_title_tv);
            holder.practiceCountText = (TextView) view.findViewById(R.id.new_report_practice_smallcount_tv);
            holder.practiceScoreText = (TextView) view.findViewById(R.id.new_report_practice_score_tv);
            
            holder.dividerImage = (ImageView) view.findViewById(R.id.new_report_list_item_line_img);
            
            holder.kbMsgText = (TextView)view.findViewById(R.id.report_childlist_item_unit_say_listen_kbmsg_tv);
            holder.kbMsgLayout = (LinearLayout) view.findViewById(R.id.kb_msg_layout);
            view.setTag(holder);
        }
        
        // The section comes from this adapter's listType, not from the item, so every row of one
        // adapter shows the same kind of section.
        bindChildItem(holder,listType,position);
    }

    private void bindChildItem(ChildViewHolder holder, int type, int position) {
        if (CheckUtil.isEmpty(holder)) {
            return;
        }
        
        // All four sections are hidden first so a recycled view keeps nothing from an earlier
        // type; each branch then shows only its own.
        holder.bookLayout.setVisibility(View.GONE);
        holder.homeworkLayout.setVisibility(View.GONE);
        holder.readLayout.setVisibility(View.GONE);
        holder.practiceLayout.setVisibility(View.GONE);
        
        if(type == 1){
            holder.bookLayout.setVisibility(View.VISIBLE);
            ReportList data = courseList.get(position);
            if(!CheckUtil.isEmpty(data.coursename)){
                // The unit name is parsed as HTML, so markup in coursename is rendered rather than
                // shown as text.
                holder.unitNameText.setText(Html.fromHtml(data.coursename));
            }else{
                holder.unitNameText.setText("No Unit");
            }
            if(!CheckUtil.isEmpty(data.coursepage)){
                holder.pageText.setVisibility(View.VISIBLE);
                holder.pageText.setText("P"+data.coursepage);
            }else{
                // With no page, both the page text and the divider beside it are hidden; the
                // branch that shows the page does not touch the divider.
                holder.pageText.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            }
            currentRecord = data.record;
            
            // A dash replaces the score only when both the record count and the score are the
            // string "0"; any other pair, such as record "2" with score "0", goes through
            // bindScore.
            if(currentRecord.compareTo("0")==0 && data.score.compareTo("0")==0){
                holder.scoreText.setTextColor(context.getResources().getColor(R.color.black));
                holder.scoreText.setText("-");
            }else{
                bindScore(data.score, holder, type);
            }
            
            // Builds the listen/say line from the listen count and the record count, e.g. listen 3
            // and record 2 give 听3次  说2次.
            String str = "听"+data.listen+"次";
            str += "  说"+currentRecord+"次";
            
            holder.listenSayCountText.setText(str);
            
            // Only the last row hides its bottom divider image, e.g. with 4 units position 3 hides
            // it and positions 0 to 2 show it.
            if(position == courseList.size()-1){
                holder.dividerImage.setVisibility(View.GONE);
            }else{
                holder.dividerImage.setVisibility(View.VISIBLE);
            }
            
        }else if(type == 2){
            holder.homeworkLayout.setVisibility(View.VISIBLE);
            // Shown here and settled by the block below, where the application id and the
            // book/module text decide whether it stays.
            holder.kbMsgLayout.setVisibility(View.VISIBLE);
            ReportList data = homeworkList.get(position);
            holder.homeworkCountText.setText("共"+data.getCount_small()+"题");
            String teachername = data.getTaskTeacher();
            // Names longer than four characters are cut to their first four plus "...", so a
            // six-character name shows four characters and the ellipsis; shorter names pass
            // unchanged.
            if(data.getTaskTeacher().length() > 4){
                teachername = data.getTaskTeacher().substring(0,4)+"...";
            }
            // For the two application ids checked, only the formatted date is shown; otherwise the
            // teacher name, the date and a trailing 布置 form one line.
            if(ServerConfig.getInstance().applicationId.compareTo("16384")==0
            		|| ServerConfig.getInstance().applicationId.compareTo("2048")==0){
            	holder.homeworkTeacherMsgText.setText(""+formatDate(data.getDate()));
            }else{
            	holder.homeworkTeacherMsgText.setText(teachername+formatDate(data.getDate())+"布置");
            }
            
            // Homework passes getCorrect rather than a score, and bindScore type 2 shows it with a
            // percent sign.
            bindScore(data.getCorrect(),holder,type);
            
            //本别名+模块名称
            if(ServerConfig.getInstance().applicationId.compareTo("2048")==0
                	|| ServerConfig.getInstance().applicationId.compareTo("16384")==0){
            	String m = data.getBookName()+"  "+data.getModuleName();
            	// The book and module names are joined by two spaces, so trimming is what detects
            	// both being empty and hides the line.
            	if(!CheckUtil.isEmpty(m.trim())){
            		holder.kbMsgLayout.setVisibility(View.VISIBLE);
            		holder.kbMsgText.setText(m);
            	}else{
            		holder.kbMsgText.setText("");
            		holder.kbMsgLayout.setVisibility(View.GONE);
            	}
            }else{
            	holder.kbMsgText.setText("");
            	holder.kbMsgLayout.setVisibility(View.GONE);
            }
            if(position == homeworkList.size()-1){
                holder.dividerImage.setVisibility(View.GONE);
            }else{
                holder.dividerImage.setVisibility(View.VISIBLE);
            }
        }else if(type == 3 || type == 5){
            holder.readLayout.setVisibility(View.VISIBLE);
            ReportList data = readList.get(position);
            holder.readTitleText.setText(data.getName());
            
            // Same dash rule as course rows: both the record and the score must be "0".
            if(data.getRecord().compareTo("0")==0 && data.getScore().compareTo("0")==0){
                holder.readScoreText.setTextColor(context.getResources().getColor(R.color.black));
                holder.readScoreText.setText("-");
            }else{
                // Type 5 rows pass 3 here because bindScore has no branch for 5; both read types
                // fill readScoreText.
                bindScore(data.getScore(), holder, 3);
            }
            
            String str = "听"+data.getListen()+"次";
            str += "  说"+data.getRecord()+"次";
            
            holder.readListenSayCountText.setText(str);
            
            if(position == readList.size()-1){
                holder.dividerImage.setVisibility(View.GONE);
            }else{
                holder.dividerImage.setVisibility(View.VISIBLE);
            }
        }else if(type == 4){
            holder.practiceLayout.setVisibility(View.VISIBLE);
            ReportList data = practiceList.get(position);
            holder.practiceTitleText.setText(data.getCourseName());
            bindScore(data.getScore(),holder,type);
            // The question total is shown as 共N题, e.g. a total of 12 gives 共12题.
            holder.practiceCountText.setText("共"+data.getTotal()+"题");
            
            if(position == practiceList.size()-1){
                holder.dividerImage.setVisibility(View.GONE);
            }else{
                holder.dividerImage.setVisibility(View.VISIBLE);
            }
        }

    }
    /**
     * Uses only the last four characters. For an eight-character value, indices 4-5 become the
     * month and 6-7 the day, giving MM月DD日. Shorter or empty input gives an empty string, which
     * leaves the teacher line blank for the two application ids.
     */
    private String formatDate(String date){
        if(!CheckUtil.isEmpty(date) && date.length()>=8){
            String mm = date.substring(date.length()-4, date.length()-2);
            String dd = date.substring(date.length()-2, date.length());
            return mm+"月"+dd+"日";
        }
        return "";
    }
    
    public void bindScore(String scoreText,ChildViewHolder holder,int type){
        // Parses as a double and truncates toward zero, so "85.9" becomes 85 and "59.99" becomes
        // 59. Text that is not a number makes parseDouble throw NumberFormatException, and null
        // input throws NullPointerException.
        int score = (int) Double.parseDouble(scoreText);
        // The course score view is cleared on every call, whatever the type, before the branch for
        // the type fills its own view.
        holder.scoreText.setText("");
        if(type == 1){
            // Whether the int counts as present is decided by CheckUtil.isEmpty; when it does not
            // count, the score view for this type is hidden.
            if(!CheckUtil.isEmpty(score)){
                holder.scoreText.setVisibility(View.VISIBLE);
                holder.scoreText.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.scoreText.setText(score+"");
                // Color bands are 0-59 choosebox_bg, 60-79 score_yellow and 80-100 score_blue; a
                // value outside 0-100, such as 120, keeps the view's previous text color.
                if(score >= 0 && score < 60){
                    holder.scoreText.setTextColor(context.getResources().getColor(R.color.choosebox_bg));
                } else if(score >=60 && score <80){
                    holder.scoreText.setTextColor(context.getResources().getColor(R.color.score_yellow));
                }else if(score >=80 && score <=100){
                    holder.scoreText.setTextColor(context.getResources().getColor(R.color.score_blue));
                }
            }else{
                holder.scoreText.setVisibility(View.GONE);
            }
        }else if(type == 2){
            if(!CheckUtil.isEmpty(score)){
                holder.homeworkCurrentText.setVisibility(View.VISIBLE);
                holder.homeworkCurrentText.setBackgroundColor(context.getResources().getColor(R.color.white));
                // Homework shows the value as a percentage, e.g. 75 shows as 75% in score_yellow.
                holder.homeworkCurrentText.setText(score+"%");
                if(score >= 0 && score < 60){
                    holder.homeworkCurrentText.setTextColor(context.getResources().getColor(R.color.choosebox_bg));
                } else if(score >=60 && score <80){
                    holder.homeworkCurrentText.setTextColor(context.getResources().getColor(R.color.score_yellow));
                }else if(score >=80 && score <=100){
                    holder.homeworkCurrentText.setTextColor(context.getResources().getColor(R.color.score_blue));
                }
            }else{
                holder.homeworkCurrentText.setVisibility(View.GONE);
            }
        }else if(type == 3){
            if(!CheckUtil.isEmpty(score)){
                holder.readScoreText.setVisibility(View.VISIBLE);
                holder.readScoreText.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.readScoreText.setText(score+"");
                if(score >= 0 && score < 60){
                    holder.readScoreText.setTextColor(context.getResources().getColor(R.color.choosebox_bg));
                } else if(score >=60 && score <80){
                    holder.readScoreText.setTextColor(context.getResources().getColor(R.color.score_yellow));
                }else if(score >=80 && score <=100){
                    holder.readScoreText.setTextColor(context.getResources().getColor(R.color.score_blue));
                }
            }else{
                holder.readScoreText.setVisibility(View.GONE);
            }
        }else if(type == 4){
            if(!CheckUtil.isEmpty(score)){
                holder.practiceScoreText.setVisibility(View.VISIBLE);
                holder.practiceScoreText.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.practiceScoreText.setText(score+"");
                if(score >= 0 && score < 60){
                    holder.practiceScoreText.setTextColor(context.getResources().getColor(R.color.choosebox_bg));
                } else if(score >=60 && score <80){
                    holder.practiceScoreText.setTextColor(context.getResources().getColor(R.color.score_yellow));
                }else if(score >=80 && score <=100){
                    holder.practiceScoreText.setTextColor(context.getResources().getColor(R.color.score_blue));
                }
            }else{
                holder.practiceScoreText.setVisibility(View.GONE);
            }
        }
    }
    
    public interface ChildItemListener {
        public void onItemAction(int groupPos);
        public void onItemSecondaryAction(int groupPos);
    }
    
    /**
     * One holder per row view, with fields for all four sections, because any type's section may
     * be shown in the same inflated row.
     */
    public class ChildViewHolder {
        public LinearLayout bookLayout = null;
        public TextView unitNameText = null;
        public View divider = null;
        public TextView pageText = null;
        public TextView scoreText = null;
        public TextView listenSayCountText = null;
        public LinearLayout homeworkLayout = null;
        public TextView homeworkCountText = null;
        public TextView homeworkTeacherMsgText = null;
        public TextView homeworkCurrentText = null;
        public LinearLayout readLayout = null;
        public TextView readTitleText = null;
        public TextView readListenSayCountText = null;
        public TextView readScoreText = null;
        public LinearLayout practiceLayout = null;
        public TextView practiceTitleText = null;
        public TextView practiceCountText = null;
        public TextView practiceScoreText = null;
        public ImageView dividerImage = null;
        
        public TextView kbMsgText = null;
        public LinearLayout kbMsgLayout = null;
    }
    
}
