/*
 * Lists report entries, one row per report, each with a header, an optional list of teacher
 * comments and a nested list of the report's items. bindView finds or creates the row's holder and
 * calls bindTitle, which sets the header and the shared listType field from the report's type
 * string. Only after that does it build a ReportChildAdapter with that listType, so the order of
 * these two calls decides which section the nested rows show. Reports come in through setReports,
 * and rows are display-only.
 */
package com.nordaza.code.activity.report.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.activity.report.listview.RListview;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.LoadingBaseAdapter;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.ReportList;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.DateUtils;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportListAdapter extends LoadingBaseAdapter{
	private Activity activity = null;
    private ReportItemListener listener = null;
    /**
     * The adapter's own list of entries; setReports replaces its contents, never the list object.
     */
    private List<ReportList> reports = new ArrayList<ReportList>();
    /**
     * bindTitle sets this for the row being bound, and bindView reads it right after to build that
     * row's child adapter. An unrecognised type string leaves the value from the previous row.
     */
    private int listType = -1;
    
    /**
     * Holder and report of the most recently bound row; each bindView overwrites them.
     */
    public ReportViewHolder holder = null;
    public ReportList currentReport = null;
    private long  lastItemId = 0;
    
    public List<ReportList> commentList =  null;

    public ReportListAdapter(BaseActivity activity,ReportItemListener listener) {
        this.activity = activity;
        this.listener = listener;
    }
    
    /**
     * Clears first, so a null or empty argument leaves no rows; otherwise the items are copied in
     * order.
     */
    public void setReports(List<ReportList> reports) {
        this.reports.clear();
        if(!CheckUtil.isEmpty(reports)){
            this.reports.addAll(reports);
        }
    }

    @Override
    public View createView() {
        View view = View.inflate(activity, R.layout.report_list_item, null);
        return view;
    }

    @Override
    public void bindView(int position, View view, ViewGroup viewgroup) {
        // The holder is kept under the R.id.report_relayout key, so view lookups run once per row
        // view.
        holder = (ReportViewHolder) view.getTag(R.id.report_relayout);
        if (CheckUtil.isEmpty(holder)) {
            holder = new ReportViewHolder();
            holder.bookName = (TextView) view.findViewById(R.id.report_list_book_name);
            holder.dateText = (TextView) view.findViewById(R.id.report_list_book_data);
            holder.unitName = (TextView) view.findViewById(R.id.report_list_ex_unit_name);
            holder.unitList = (RListview) view.findViewById(R.id.report_listview_unit);
            holder.teacherWordLayout = (LinearLayout) view.findViewById(R.id.report_teacher_word_layout);
            holder.teacherWordList = (RListview) view.findViewById(R.id.report_teacher_word_listview);

            view.setTag(R.id.report_relayout, holder);
        }
        currentReport = reports.get(position);
        bindTitle(holder, currentReport);
        List<ReportList> comment = currentReport.getComment();
        
        // A new TeacherWordAdapter is built on every bind and set on the nested list, which is
        // made non-focusable and disabled like the unit list below.
        if(!CheckUtil.isEmpty(comment)){
        	holder.teacherWordLayout.setVisibility(View.VISIBLE);
        	holder.teacherWordAdapter = new TeacherWordAdapter(activity);
        	holder.teacherWordAdapter.setWords(comment);
        	holder.teacherWordList.setAdapter(holder.teacherWordAdapter);
        	holder.teacherWordList.setFocusable(false);
        	holder.teacherWordList.setEnabled(false);
        }else{
        	holder.teacherWordLayout.setVisibility(View.GONE);
        }
        if(!CheckUtil.isEmpty(currentReport)){
            // Built after bindTitle so it receives this row's listType; the nested list is tagged
            // with the row position.
            holder.childAdapter = new ReportChildAdapter(activity,currentReport,listType);
            holder.unitList.setAdapter(holder.childAdapter);
            holder.unitList.setFocusable(false);
            holder.unitList.setEnabled(false);
            holder.unitList.setTag(position);
        }
    }

    /**
     * 绑定列表数据头
     */
    private void bindTitle(ReportViewHolder holder2, ReportList report) {
        String type = report.getType();
        String currentData = "";
        holder2.dateText.setVisibility(View.VISIBLE);
        if(type.compareTo("1")==0){
            holder2.bookName.setText("课本");
            // The sync time is read as seconds and scaled to milliseconds, e.g. 1500 becomes
            // 1500000; a non-numeric value makes Long.valueOf throw NumberFormatException.
            long updateTime = (Long.valueOf(report.getSyncTime()))*1000;
            if(!CheckUtil.isEmpty(updateTime) && updateTime > 0){
                currentData = DateUtils.getDateStr(new Date(updateTime), DateUtils.FORMATOR_MD);
            }
            listType = 1;
        }else if(type.compareTo("2")==0){
        	listType = 2;
        	// For the two application ids checked, the header reads 报告 and the date is INVISIBLE,
        	// so it keeps its space; other ids show 老师布置 with the date.
        	if(ServerConfig.getInstance().applicationId.compareTo("16384")==0 ||  ServerConfig.getInstance().applicationId.compareTo("2048")==0){
                holder2.bookName.setText("报告");
                holder2.dateText.setVisibility(View.INVISIBLE);
            }else{
                holder2.dateText.setVisibility(View.VISIBLE);
                holder2.bookName.setText("老师布置");
            }
        }else if(type.compareTo("3")==0){
        	listType = 3;
        	holder2.bookName.setText("绘本");
        }else if(type.compareTo("4")==0){
        	listType = 4;
        	holder2.bookName.setText("小学英语进阶训练");
        }else if(type.compareTo("5")==0){
        	listType = 5;
            holder2.bookName.setText("绘本");
        }
        
        // Types 2 to 5 take the month and day from the last four characters of getDate, as
        // ReportChildAdapter.formatDate does; type 1 keeps the sync-time date.
        if(type.compareTo("2")==0 || type.compareTo("3")==0 || type.compareTo("4")==0 || type.compareTo("5")==0){
            if(!CheckUtil.isEmpty(report.getDate()) && report.getDate().length()>=8){
                String mm = report.getDate().substring(report.getDate().length()-4, report.getDate().length()-2);
                String dd = report.getDate().substring(report.getDate().length()-2, report.getDate().length());
                currentData = mm+"月"+dd+"日";
            }
        }
        holder2.dateText.setText(currentData);
        holder2.unitName.setText(report.getName().trim());
    }
    
    @Override
    public int getCount() {
        return CheckUtil.isEmpty(reports)?0:reports.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Integer 0 when there are no reports, and the report itself otherwise.
        return CheckUtil.isEmpty(reports)?0:reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return CheckUtil.isEmpty(reports)?0:position;
    }

    @Override
    public boolean isEnabled(int arg0) {
        return false;
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public interface ReportItemListener {
        public void onItemAction(int pos);
        public void onItemSecondaryAction(int pos);
    }
    
    /**
     * Static, so holders kept on row views hold no reference to the adapter; childAdapter and
     * teacherWordAdapter are replaced on every bind.
     */
    public static class ReportViewHolder{
        public TextView bookName = null;
        public TextView dateText = null;
        public TextView extraTitle = null;
        public TextView unitName = null;
        public TextView extraNote = null;
        public LinearLayout extraLayout = null;
        public TextView extraLabel = null;
        public RListview unitList = null;
        public ReportChildAdapter childAdapter = null;
        public LinearLayout teacherWordLayout = null;
        public RListview teacherWordList = null;
        public TeacherWordAdapter teacherWordAdapter = null;
    }
}
