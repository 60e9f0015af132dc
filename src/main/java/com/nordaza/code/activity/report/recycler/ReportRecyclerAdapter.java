/*
 * Binds a list of ReportList records to recycler rows. Each row shows a type label, a date, a
 * name, an optional teacher comment list and a nested unit list. setReports fills the adapter's
 * own list and getItemCount reads its size. onBindViewHolder maps the record's type string to a
 * label and to a type number, which it passes to the nested ReportChildAdapter. The date comes
 * from the sync time for type "1" and from the last four characters of getDate() for types "2" to
 * "4".
 */
package com.nordaza.code.activity.report.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.activity.report.adapter.ReportChildAdapter;
import com.nordaza.code.activity.report.adapter.TeacherWordAdapter;
import com.nordaza.code.activity.report.listview.RListview;
import com.nordaza.code.model.ReportList;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.DateUtils;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so one value is shared by every adapter instance; each bind sets it from the row's
     * type before handing it to ReportChildAdapter.
     */
    private static int currentType = -1;
    private List<ReportList> reports = null;
    private Context context = null;

    public ReportRecyclerAdapter(Context paramContext) {
        this.context = paramContext;
    }

    /**
     * Copies the given items into the adapter's own list, creating that list when it is null or
     * empty; a null or empty argument keeps the current contents. No observer is notified, so a
     * caller whose list is already shown must call notifyDataSetChanged itself.
     */
    public void setReports(List<ReportList> paramList) {
        if (CheckUtil.isEmpty(this.reports)) {
            this.reports = new ArrayList();
        }
        if (!CheckUtil.isEmpty(paramList)) {
            this.reports.clear();
            this.reports.addAll(paramList);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
        View localView = LayoutInflater.from(this.context).inflate(R.layout.new_report_recyclerview_item_layout, paramViewGroup, false);
        return new ReportViewHolder(localView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder paramV, int paramInt) {
        ReportViewHolder localReportViewHolder = (ReportViewHolder) paramV;
        ReportList localReportList = this.reports.get(paramInt);
        String str = "";
        // Type strings are compared exactly; types "2" and "4" get the same label text.
        if (localReportList.getType().compareTo("1") == 0) {
            localReportViewHolder.typeText.setText("课文");
            // The sync time must be a numeric string or this throws; a value of up to ten digits
            // is read as seconds since the epoch, a longer one as milliseconds.
            long t = Long.valueOf(localReportList.getSyncTime());
            if ((!CheckUtil.isEmpty(Long.valueOf(t))) && (t > 0)) {
                str = DateUtils.getDateStr(new Date(t < 10000000000L ? t * 1000L : t), DateUtils.FORMATOR_MD);
            }
            currentType = 1;
        } else if (localReportList.getType().compareTo("2") == 0) {
            currentType = 2;
            localReportViewHolder.typeText.setText("练习");
        } else if (localReportList.getType().compareTo("3") == 0) {
            currentType = 3;
            localReportViewHolder.typeText.setText("丽声妙想英文绘本");
        } else if (localReportList.getType().compareTo("4") == 0) {
            currentType = 4;
            localReportViewHolder.typeText.setText("练习");
        }
        // For types 2 to 4, a date string of at least eight characters replaces the text: its last
        // four characters give month and day, so a value ending in 0915 shows as 09月15日. A shorter
        // or empty date leaves the text empty.
        if (((localReportList.getType().compareTo("2") == 0) || (localReportList.getType().compareTo("3") == 0) || (localReportList.getType().compareTo("4") == 0)) && (!CheckUtil.isEmpty(localReportList.getDate())) && (localReportList.getDate().length() >= 8)) {
            str = localReportList.getDate().substring(-4 + localReportList.getDate().length(), -2 + localReportList.getDate().length()) + "月" + localReportList.getDate().substring(-2 + localReportList.getDate().length(), localReportList.getDate().length()) + "日";
        }
        localReportViewHolder.dateText.setText(str);
        // getName() must not be null, since it is trimmed.
        localReportViewHolder.nameText.setText(localReportList.getName().trim());
        if (!CheckUtil.isEmpty(localReportList.getComment())) {
            localReportViewHolder.commentLayout.setVisibility(View.VISIBLE);
            // A fresh adapter is built on every bind, so a recycled holder never keeps the
            // previous row's comments.
            localReportViewHolder.commentAdapter = new TeacherWordAdapter(this.context);
            localReportViewHolder.commentAdapter.setWords(localReportList.getComment());
            localReportViewHolder.commentList.setAdapter(localReportViewHolder.commentAdapter);
            // The nested list is made non-focusable and disabled so it does not take focus from
            // the row; RListview also swallows move events, so it never scrolls.
            localReportViewHolder.commentList.setFocusable(false);
            localReportViewHolder.commentList.setEnabled(false);
        } else {
            localReportViewHolder.commentLayout.setVisibility(View.GONE);
        }
        if (!CheckUtil.isEmpty(localReportList)) {
            localReportViewHolder.unitLayout.setVisibility(View.VISIBLE);
            // The unit adapter receives the whole record together with the type number set above.
            localReportViewHolder.unitAdapter = new ReportChildAdapter(this.context, localReportList, currentType);
            localReportViewHolder.unitList.setAdapter(localReportViewHolder.unitAdapter);
            localReportViewHolder.unitList.setFocusable(false);
            localReportViewHolder.unitList.setEnabled(false);
        } else {
            localReportViewHolder.unitLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero while the list is null or empty, which is the case until setReports
        // receives items.
        if (!CheckUtil.isEmpty(this.reports)) {
            return this.reports.size();
        }
        return 0;
    }

    class ReportViewHolder extends RecyclerView.ViewHolder {
        public TextView typeText = null;
        public TextView dateText = null;
        public TextView nameText = null;

        public LinearLayout commentLayout = null;
        public RListview commentList = null;
        public LinearLayout unitTitleLayout = null;
        public RListview unitList = null;
        public TeacherWordAdapter commentAdapter = null;
        public ReportChildAdapter unitAdapter = null;
        public LinearLayout unitLayout = null;

        /**
         * Each id must exist in R.layout.new_report_recyclerview_item_layout with the type it is
         * cast to, or creating the holder fails.
         */
        public ReportViewHolder(View paramView) {
            super(paramView);
            this.typeText = ((TextView) paramView.findViewById(R.id.new_report_type_tv));
            this.dateText = ((TextView) paramView.findViewById(R.id.new_report_title_date_tv));
            this.nameText = ((TextView) paramView.findViewById(R.id.report_list_ex_unit_name));
            this.commentLayout = ((LinearLayout) paramView.findViewById(R.id.report_teacher_word_layout));
            this.unitLayout = ((LinearLayout) paramView.findViewById(R.id.new_report_unit_layout));
            this.commentList = ((RListview) paramView.findViewById(R.id.new_report_teacher_word_listview));
            this.unitTitleLayout = ((LinearLayout) paramView.findViewById(R.id.new_report_unit_title_layout));
            this.unitList = ((RListview) paramView.findViewById(R.id.new_report_unit_listview));
        }
    }
}
