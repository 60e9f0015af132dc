/*
 * Feeds a ListView of homework entries grouped by month and supports a pinned month header.
 * getView fills each row with the title, a summary (question count, teacher name cut to four
 * characters, and publish date as month and day) and one status area: correct rate, unread or
 * remaining count. Month boundaries come from comparing getMonth of neighbouring entries.
 * isNewMonth decides where a row shows its own header and lines, and isLastOfMonth makes
 * getPinnedState return 2. allMemberIdZero is recomputed whenever the list is set, and together
 * with a stored join-class preference it decides whether the last row shows the no-homework
 * layout.
 */
package com.nordaza.code.activity.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.activity.homework.view.PinnedHeaderListView;
import com.nordaza.code.model.homework.HomeWorkListEntity;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkListAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
        PinnedHeaderListView.PinnedHeaderAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Never null. The constructor keeps the caller's list object when it is non-empty, while
     * setHomeWorkList copies entries into a fresh list.
     */
    private List<HomeWorkListEntity> homeWorkList = new ArrayList<>();
    private OnHomeWorkClickListener listener = null;
    /**
     * Stays true until some entry has a member id other than exactly "0". getView reads it to
     * decide on the no-homework layout.
     */
    private boolean allMemberIdZero = true;
    /**
     * Scratch field that getView rebuilds from scratch for every row.
     */
    private String summaryText = "";
    /**
     * Read once when the adapter is built. It prefixes the per-user preference key that getView
     * reads.
     */
    String loginUserId = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");

    public HomeWorkListAdapter(Context coxt, List<HomeWorkListEntity> traces, OnHomeWorkClickListener listener) {
        context = coxt;
        // A null or empty list leaves the default empty list in place, so getCount returns 0.
        if (!CheckUtil.isEmpty(traces)) {
            this.homeWorkList = traces;
        }
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        updateMemberFlag(homeWorkList);
    }

    /**
     * Does not notify observers, so the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setHomeWorkList(List<HomeWorkListEntity> traces) {
        this.homeWorkList = new ArrayList<>();
        if (!CheckUtil.isEmpty(traces)) {
            this.homeWorkList.addAll(traces);
            // With empty input the flag keeps its previous value. That has no effect, because
            // getView binds nothing when the list is empty.
            updateMemberFlag(homeWorkList);
        }
    }

    /**
     * Stops at the first member id that is not exactly "0", so a value such as "00" counts as
     * non-zero. An empty list leaves the flag unchanged.
     */
    private void updateMemberFlag(List<HomeWorkListEntity> homeWorkList) {
        if (!CheckUtil.isEmpty(homeWorkList)) {
            for (int i = 0; i < homeWorkList.size(); i++) {
                if (homeWorkList.get(i).getMember_id().compareTo("0") != 0) {
                    allMemberIdZero = false;
                    return;
                }
            }
            allMemberIdZero = true;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HomeWorkItemHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.homework_list_recyclerview_item_layout, null);
            holder = new HomeWorkItemHolder();
            holder.monthHeaderText = (TextView) convertView.findViewById(R.id.homework_list_header_tv);
            holder.isNewImage = (ImageView) convertView.findViewById(R.id.homework_list_item_isnew_img);
            holder.titleText = (TextView) convertView.findViewById(R.id.homework_list_item_title_tv);
            holder.messageText = (TextView) convertView.findViewById(R.id.homework_list_item_msg_tv);
            holder.downloadLayout = (LinearLayout) convertView.findViewById(R.id.homework_list_item_download_layout);
            holder.readLayout = (LinearLayout) convertView.findViewById(R.id.homework_list_item_read_layout);
            holder.doneLayout = (LinearLayout) convertView.findViewById(R.id.homework_list_item_isdo_layout);
            holder.doneText = (TextView) convertView.findViewById(R.id.homework_list_item_isdo_tv);
            holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.homework_list_item_isright_layout);
            holder.rightRateText = (TextView) convertView.findViewById(R.id.homework_list_item_isright_rate_tv);
            holder.rightRateMsgText = (TextView) convertView.findViewById(R.id.homework_list_item_isright_rate_msg_tv);
            holder.topLineView = convertView.findViewById(R.id.homework_list_item_top_line_view);
            holder.bottomLineView = convertView.findViewById(R.id.homework_list_item_bottom_line_view);
            holder.subBottomLineView = convertView.findViewById(R.id.homework_list_item_subbottom_line_view);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.homework_list_item_layout);
            holder.noHomeworkLayout = (LinearLayout) convertView.findViewById(R.id.homework_list_no_homework_layout);
            // The no-homework block starts hidden, and the end of getView decides whether it shows
            // for this row.
            holder.noHomeworkLayout.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (HomeWorkItemHolder) convertView.getTag();
        }
        // With no entries, the view is returned without binding anything.
        if (!CheckUtil.isEmpty(homeWorkList)) {
            final HomeWorkListEntity entry = homeWorkList.get(position);
            if (entry.getIsNew() == 1) {
                holder.isNewImage.setVisibility(View.VISIBLE);
            } else {
                holder.isNewImage.setVisibility(View.GONE);
            }
            holder.titleText.setText(entry.getName());
            // The summary always starts with the question count. Teacher and date are added only
            // for entries whose member id is not "0".
            summaryText = "共" + entry.getSmall_count() + "题  ";
            if (entry.getMember_id().compareTo("0") != 0) {
                String teacher = "";
                if (!CheckUtil.isEmpty(entry.getTeacher())) {
                    // Names longer than four characters are cut and marked with an ellipsis:
                    // "ABCDEF" becomes "ABCD...".
                    if (entry.getTeacher().length() > 4) {
                        teacher = entry.getTeacher().substring(0, 4) + "...";
                    } else {
                        teacher = entry.getTeacher();
                    }
                } else {
                    teacher = entry.getTeacher();
                }
                teacher += "老师";
                summaryText += teacher + formatDate(entry.getUpdated()) + "发布";
            }
            holder.messageText.setText(summaryText);
            // Recycled rows may still show a previous entry's status, so all four status blocks
            // are hidden before exactly one is chosen.
            hideStatusLayouts(holder);
            if (!entry.getIsDoWorkReDo()) {//如果有重做位，不进行常规显示了
                // The count fields must parse as integers, because Integer.valueOf throws
                // NumberFormatException otherwise.
                if (Integer.valueOf(entry.getCount_done()) <= 0) {//一题未做，显示未读布局
                    holder.readLayout.setVisibility(View.VISIBLE);
                } else {//已读未完成显示未完成提示
                    holder.doneLayout.setVisibility(View.VISIBLE);
                    // All questions answered but not submitted gives the fixed label. Otherwise
                    // the label shows the remainder: 10 questions with 4 done gives "6题未做".
                    if (Integer.valueOf(entry.getCount_done()).equals(Integer.valueOf(entry.getSmall_count()))) {
                        holder.doneText.setText("未提交");
                    } else {
                        int res = Integer.valueOf(entry.getSmall_count()) - Integer.valueOf(entry.getCount_done());
                        holder.doneText.setText(res + "题未做");
                    }
                }
            } else {
                holder.isNewImage.setVisibility(View.GONE);
                holder.doneLayout.setVisibility(View.GONE);
                holder.rightLayout.setVisibility(View.VISIBLE);
                int rate = 0;
                // A missing correct value gives a rate of 0, which falls in the lowest colour
                // band.
                if (!CheckUtil.isEmpty(entry.getCorrect())) {
                    rate = Integer.valueOf(entry.getCorrect());
                }
                holder.rightRateText.setText(rate + "%");
                // Bands are 0–59, 60–79 and 80–100. A rate outside 0..100 keeps whatever text
                // colour the recycled row had.
                if (rate >= 0 && rate < 60) {
                    holder.rightRateText.setTextColor(context.getResources().getColor(R.color.home_work_item_wrong_bg));
                    holder.rightRateMsgText.setTextColor(context.getResources().getColor(R.color.home_work_item_wrong_bg));
                } else if (rate >= 60 && rate < 80) {
                    holder.rightRateText.setTextColor(context.getResources().getColor(R.color.score_yellow));
                    holder.rightRateMsgText.setTextColor(context.getResources().getColor(R.color.score_yellow));
                } else if (rate >= 80 && rate <= 100) {
                    holder.rightRateText.setTextColor(context.getResources().getColor(R.color.home_work_item_right_bg));
                    holder.rightRateMsgText.setTextColor(context.getResources().getColor(R.color.home_work_item_right_bg));
                }
            }
            if (position + 1 < homeWorkList.size()) {//下一个不是新的月份，底线显示的长一些
                if (isNewMonth(position + 1)) {
                    // Hidden when the next row starts a new month, since that row draws its own
                    // header lines.
                    holder.subBottomLineView.setVisibility(View.GONE);
                } else {
                    holder.subBottomLineView.setVisibility(View.VISIBLE);
                }
            } else {//已经是最后一个了，有长的横线显示
                holder.subBottomLineView.setVisibility(View.VISIBLE);
            }
            if (isNewMonth(position)) {
                // Integer.valueOf drops a leading zero, so month "03" is shown as "3月".
                holder.monthHeaderText.setText(Integer.valueOf(entry.getMonth()) + "月");
                holder.monthHeaderText.setVisibility(View.VISIBLE);
                holder.topLineView.setVisibility(View.VISIBLE);
                holder.bottomLineView.setVisibility(View.VISIBLE);
            } else {
                holder.monthHeaderText.setVisibility(View.GONE);
                holder.topLineView.setVisibility(View.GONE);
                holder.bottomLineView.setVisibility(View.GONE);
            }
            // The row's position is stored as a tag and read back in onClick. The listener is
            // rebuilt on every bind, so the captured entry matches the current row.
            holder.itemLayout.setTag(position);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CheckUtil.isEmpty(listener)) {
                        listener.onItemClick((int) v.getTag(), entry);
                    }
                }
            });
            // Read on every bind. Without a stored value it returns -1, which never matches 2.
            int is_join_class = PreferencesUtil.getPreferences(loginUserId + "is_join_class", -1);
            // Shown only under the last row, and only when every member id is "0" and the stored
            // value is 2.
            if (allMemberIdZero && is_join_class == 2) {
                if (position == (homeWorkList.size() - 1)) {
                    holder.noHomeworkLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.noHomeworkLayout.setVisibility(View.GONE);
                }
            } else {
                holder.noHomeworkLayout.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Keeps the text before the first space, splits it on "-" and uses the second and third fields
     * without leading zeros: fields "03" and "05" give "3月5日". Fewer than three fields, or a blank
     * string, give "".
     */
    private String formatDate(String date) {
        String result = "";
        if (!CheckUtil.isEmpty(date.trim())) {
            date = date.split(" ")[0];
            String[] dates = date.split("-");
            if (dates.length >= 3) {
                result = Integer.valueOf(dates[1]) + "月" + Integer.valueOf(dates[2]) + "日";
            }
        }
        return result;
    }

    /**
     * Resets every status block so that getView can turn on just one.
     */
    private void hideStatusLayouts(HomeWorkItemHolder holder) {
        holder.downloadLayout.setVisibility(View.GONE);
        holder.readLayout.setVisibility(View.GONE);
        holder.doneLayout.setVisibility(View.GONE);
        holder.rightLayout.setVisibility(View.GONE);
    }

    @Override
    public int getCount() {
        return !CheckUtil.isEmpty(homeWorkList) ? homeWorkList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (!CheckUtil.isEmpty(homeWorkList) && position < getCount()) {
            return homeWorkList.get(position);
        }
        // Positions at or past the end return the Integer 0 instead of an entry.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position serves as the id.
        return position;
    }

    private class HomeWorkItemHolder {
        public TextView monthHeaderText = null;
        public ImageView isNewImage = null;
        public TextView titleText = null;
        public TextView messageText = null;
        public LinearLayout downloadLayout = null;
        public LinearLayout readLayout = null;
        public LinearLayout doneLayout = null;
        public TextView doneText = null;
        public LinearLayout rightLayout = null;
        public TextView rightRateText = null;
        public TextView rightRateMsgText = null;
        public View topLineView = null;
        public View bottomLineView = null;
        public View subBottomLineView = null;
        public LinearLayout itemLayout = null;
        public LinearLayout noHomeworkLayout = null;
    }

    /**
     * Passes the first visible row so the pinned header can follow scrolling. This works only when
     * the adapter is registered as the list's scroll listener.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Returns 0 for an empty list or a negative position, 2 for the last row of a month and 1
     * otherwise. For months [3, 3, 4], positions 0, 1 and 2 give 1, 2 and 1, because the final row
     * has no next entry to compare.
     */
    @Override
    public int getPinnedState(int position) {
        int res = 0;
        if (getCount() == 0 || position < 0) {
            res = 0;
        } else {
            res = 1;
            if (isLastOfMonth(position)) {
                res = 2;
            }
        }
        return res;
    }

    /**
     * Shows the month of the entry at the given position on the pinned header. A missing month
     * leaves the header text as it was.
     */
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        HomeWorkListEntity entry = (HomeWorkListEntity) getItem(position);
        String month = entry.getMonth();
        if (!CheckUtil.isEmpty(month)) {
            TextView headerText = (TextView) header.findViewById(R.id.homework_listview_header_tv);
            headerText.setText(Integer.valueOf(month) + "月");
        }

    }

    /**
     * Row 0 always starts a month. Months are compared as exact strings, so "3" and "03" differ. A
     * missing month on either side gives false.
     */
    private boolean isNewMonth(int pos) {
        if (pos == 0) {
            return true;
        }
        if (pos < 0) {
            return false;
        }
        HomeWorkListEntity entry = (HomeWorkListEntity) getItem(pos);
        HomeWorkListEntity preEntry = (HomeWorkListEntity) getItem(pos - 1);
        if (!CheckUtil.isEmpty(entry) && !CheckUtil.isEmpty(preEntry)) {
            String month = entry.getMonth();
            String preMonth = preEntry.getMonth();
            if (!CheckUtil.isEmpty(preMonth) && !CheckUtil.isEmpty(month)) {
                return !month.equals(preMonth);
            }
        }

        return false;
    }

    /**
     * The final row, or any row with a missing month on either side, is not reported as the last
     * of its month.
     */
    private boolean isLastOfMonth(int pos) {
        if (pos + 1 < getCount()) {
            HomeWorkListEntity entry = (HomeWorkListEntity) getItem(pos);
            HomeWorkListEntity nextEntry = (HomeWorkListEntity) getItem(pos + 1);
            if (entry == null || nextEntry == null) {
                return false;
            }
            String month = entry.getMonth();
            String nextMonth = nextEntry.getMonth();
            if (!CheckUtil.isEmpty(month) && !CheckUtil.isEmpty(nextMonth)) {
                return !month.equals(nextMonth);
            }
        }
        return false;
    }

    public interface OnHomeWorkClickListener {
        public void onItemClick(int position, HomeWorkListEntity entry);
    }
}
