/*
 * Drives an ExpandableListView of units, each holding a list of practice items read as
 * HomeWorkListEntity. setGroups copies the units and setPurchaseInfo sets the purchase flag and
 * pay text. The count, group and view methods all read these fields, so the number of groups
 * depends on the purchase state. When not purchased, one extra group after the last unit shows the
 * pay message, and units that are not free get an empty row. Pay clicks and child clicks go to
 * OnPracticeClickListener, and the adapter keeps no selection.
 */
package com.nordaza.code.activity.newhomework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.model.homework.BookWorkModel;
import com.nordaza.code.model.homework.HomeWorkListEntity;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class PracticeExpandableAdapter extends BaseExpandableListAdapter {
    private Context context = null;
    private List<BookWorkModel> groups = new ArrayList<>();
    private OnPracticeClickListener listener = null;
    /**
     * While this is false, getGroupCount adds one trailing pay group and getGroupView blanks every
     * unit that is not free.
     */
    private boolean purchased = false;
    private String payMessage = "";
    private boolean expanded = false;


    /**
     * Calls no notify method, so rows already drawn keep the old state until the list rebuilds
     * them.
     */
    public void setPurchaseInfo(boolean purchased, String payMessage) {
        this.purchased = purchased;
        this.payMessage = payMessage;
    }

    public PracticeExpandableAdapter(Context context, OnPracticeClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public class PracticeChildViewHolder {

        public LinearLayout childLayout;
        public TextView titleView ;
        public TextView msgView;
        public LinearLayout downloadLayout;
        public LinearLayout readLayout;
        public LinearLayout doLayout;
        public TextView doTextView;
        public LinearLayout rightLayout;
        public TextView rightRateView;
        public TextView rightRateMsgView;
    }

    public class PracticeGroupViewHolder {
        public LinearLayout practiceLayout;
        public TextView titleView;
        public LinearLayout parentLayout;
        public ImageView openIcon;
        public LinearLayout payLayout;

        public LinearLayout buyLayout;
        public TextView payTitleView;

    }

    /**
     * Copies the input. Null or empty input gives zero groups even when not purchased, because
     * getGroupCount returns 0 for an empty list.
     */
    public void setGroups(List<BookWorkModel> groups) {
        this.groups = new ArrayList<>();
        if (!CheckUtil.isEmpty(groups)) {
            this.groups.addAll(groups);
        }
    }

    @Override
    public int getGroupCount() {
        // For example, 4 unpurchased units give 5 groups, the fifth being the pay group; 4
        // purchased units give 4; no units give 0.
        return !CheckUtil.isEmpty(groups)? (purchased ? groups.size() : (groups.size() + 1)): 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The pay group's index equals groups.size(), so the bound check gives it no children. A
        // unit with a null or empty list also has 0.
        return groupPosition < groups.size()
                && !CheckUtil.isEmpty(groups.get(groupPosition).getList())? groups.get(groupPosition).getList().size():0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Position groups.size() is the pay group and returns payMessage; any later position
        // returns null.
        if (groupPosition < groups.size() && !CheckUtil.isEmpty(groups)) {
            return groups.get(groupPosition);
        } else if (groupPosition == groups.size()) {
            return payMessage;
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Uses the same guard as getChildrenCount. childPosition itself is not checked, so it must
        // lie within the unit's list.
        return groupPosition < groups.size()
                && !CheckUtil.isEmpty(groups.get(groupPosition).getList())
                ? groups.get(groupPosition).getList().get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so an id names a slot, not a unit.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        PracticeGroupViewHolder holder;
        // A recycled view without a holder tag is inflated anew. The pay layout starts hidden and
        // can be shown only in the pay group's branch.
        if (CheckUtil.isEmpty(convertView) || CheckUtil.isEmpty(convertView.getTag())) {
            convertView = LayoutInflater.from(context).inflate(R.layout.new_home_work_practice_parent_view_layout, parent, false);
            holder = new PracticeGroupViewHolder();
            holder.practiceLayout = (LinearLayout) convertView.findViewById(R.id.parent_practice_layout);
            holder.titleView = (TextView) convertView.findViewById(R.id.parent_title_tv);
            holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.parent_layout);
            holder.openIcon = (ImageView) convertView.findViewById(R.id.parent_isopen_img);
            holder.buyLayout = (LinearLayout) convertView.findViewById(R.id.new_homework_list_buy_layout);
            holder.payLayout = (LinearLayout) convertView.findViewById(R.id.new_homework_paymsg_layout);
            holder.payLayout.setVisibility(View.GONE);
            holder.payTitleView = (TextView) convertView.findViewById(R.id.new_homework_paymsg_unittitle);
            convertView.setTag(holder);
        } else {
            holder = (PracticeGroupViewHolder) convertView.getTag();
        }

        // The listener is set on every bind, but the pay layout is visible only in the pay group
        // row, and only when payMessage is non-empty, so only that row can trigger onPayClick.
        holder.payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckUtil.isEmpty(listener)) {
                    listener.onPayClick();
                }
            }
        });

        // Trailing pay group: the unit content is hidden and only the pay message layout may
        // appear.
        if (! purchased && groupPosition == groups.size()) {

            if (!CheckUtil.isEmpty(payMessage)) {
                holder.payLayout.setVisibility(View.VISIBLE);
            } else {
                holder.payLayout.setVisibility(View.GONE);
            }
            holder.practiceLayout.setVisibility(View.GONE);
            holder.payTitleView.setText(payMessage);
        } else if (! purchased && !groups.get(groupPosition).checkIsFree()) {//单元是否免费

            // An unpurchased unit that is not free gets an empty row, with both layouts hidden and
            // no title set.
            holder.payLayout.setVisibility(View.GONE);
            holder.practiceLayout.setVisibility(View.GONE);
        } else {
            // Purchased, or a free unit: the title is shown with an open or close icon that
            // follows isExpanded.
            holder.payLayout.setVisibility(View.GONE);
            holder.practiceLayout.setVisibility(View.VISIBLE);
            holder.titleView.setText(groups.get(groupPosition).getName());
            if (isExpanded) {
                holder.openIcon.setImageResource(com.nordaza.ktslib.R.mipmap.icon_close_img);
                expanded = true;
            } else {
                holder.openIcon.setImageResource(com.nordaza.ktslib.R.mipmap.icon_open_img);
                expanded = false;
            }
        }

        return convertView;
    }

    /**
     * Hides all four status layouts, so a recycled child row starts from a blank state before one
     * layout is turned back on.
     */
    private void resetChildViews(PracticeChildViewHolder holder) {
        holder.downloadLayout.setVisibility(View.GONE);
        holder.readLayout.setVisibility(View.GONE);
        holder.doLayout.setVisibility(View.GONE);
        holder.rightLayout.setVisibility(View.GONE);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        PracticeChildViewHolder holder;
        // A child view is reused whenever convertView is non-null, while group views also require
        // a holder tag.
        if (CheckUtil.isEmpty((convertView))) {
            convertView = LayoutInflater.from(context).inflate(R.layout.new_home_work_practice_child_view_layout, parent, false);
            holder = new PracticeChildViewHolder();
            holder.childLayout = (LinearLayout) convertView.findViewById(R.id.child_layout);
            holder.titleView = (TextView) convertView.findViewById(R.id.child_title_tv);
            holder.msgView = (TextView) convertView.findViewById(R.id.child_title_msg_tv);
            holder.downloadLayout = (LinearLayout) convertView.findViewById(R.id.homework_list_item_download_layout);
            holder.readLayout = (LinearLayout) convertView.findViewById(R.id.homework_list_item_read_layout);
            holder.doLayout = (LinearLayout) convertView.findViewById(R.id.homework_list_item_isdo_layout);
            holder.doTextView = (TextView) convertView.findViewById(R.id.homework_list_item_isdo_tv);

            holder.rightRateView = (TextView) convertView.findViewById(R.id.homework_list_item_isright_rate_tv);
            holder.rightRateMsgView = (TextView) convertView.findViewById(R.id.homework_list_item_isright_rate_msg_tv);
            holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.homework_list_item_isright_layout);

            convertView.setTag(holder);
        } else {
            holder = (PracticeChildViewHolder) convertView.getTag();
        }

        // The final positions are captured, so each bind installs a listener for the row this view
        // currently shows.
        holder.childLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckUtil.isEmpty(listener)) {
                    listener.onChildClick(groupPosition, childPosition);
                }
            }
        });

        if (groupPosition < groups.size()) {
            // Items are cast to HomeWorkListEntity, and the message shows the small-question
            // count; for example, 12 gives "共12题".
            holder.titleView.setText(((HomeWorkListEntity) groups.get(groupPosition).getList().get(childPosition)).getName());
            holder.msgView.setText("共" + ((HomeWorkListEntity) groups.get(groupPosition).getList().get(childPosition)).getSmall_count() + "题");
            resetChildViews(holder);
        } else {
            // A pay group child is returned unfilled, though getChildrenCount gives the pay group
            // none.
            return convertView;

        }

        // After the reset only the read layout is visible; the download, do and right-rate layouts
        // stay hidden.
        holder.readLayout.setVisibility(View.VISIBLE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; taps are handled by the click listener on childLayout.
        return false;
    }

    /**
     * onPayClick comes from the pay group row; onChildClick gets the group and child positions
     * bound to the tapped row.
     */
    public interface OnPracticeClickListener {

        public void onPayClick();

        public void onChildClick(int groupPosition, int childPosition);
    }
}
