/*
 * Feeds an expandable list of homework books, where each book is a group and its exercises are the
 * children. The group count reserves one extra slot after the books for a footer row, unless the
 * footer is hidden. The footer shows a payment message and a buy button. Each row is bound by
 * copying one model's fields into a cached view holder. Clicks on a child row or on the buy area
 * are forwarded to the HomeworkClickListener given at construction.
 */
package com.nordaza.code.activity.ikbhomework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.model.homework.BookWorkModel;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业列表数据适配器
 *
 */
public class HomeworkListAdapter extends BaseExpandableListAdapter {

    private Context context; // 上下文
    /**
     * Owned copy of the books; setWorks replaces its contents, so the caller's list is never held
     * or changed here.
     */
    private List<BookWorkModel> works = new ArrayList<BookWorkModel>();
    private HomeworkClickListener clickListener = null;
    /**
     * Text shown in the footer row; when it is empty, the footer row stays but its payment message
     * is hidden.
     */
    private String footerText = "";
    /**
     * Not the state of any one group, but whatever getGroupView last saw for a regular book row.
     */
    private boolean isExpanded = false;
    /**
     * When true, there is no footer slot, and books whose checkIsFree() is false are shown like
     * free ones.
     */
    private boolean hideFooter = false;

    /**
     * @param context       上下文
     * @param clickListener 列表点击事件监听器对象
     */
    public HomeworkListAdapter(Context context, HomeworkClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * Only stores the values. The caller must trigger notifyDataSetChanged for the group count and
     * footer row to change on screen.
     */
    public void setFooter(boolean hideFooter, String footerText) {
        this.hideFooter = hideFooter;
        this.footerText = footerText;
    }

    /**
     * 设置作业列表数据
     *
     * @param works 作业数据
     */
    public void setWorks(List<BookWorkModel> works) {
        // A null or empty argument leaves the adapter with no books, and getGroupCount then
        // returns 0. As with setFooter, the list is not redrawn until the caller notifies it.
        this.works.clear();
        if (!CheckUtil.isEmpty(works)) {
            this.works.addAll(works);
        }
    }

    /**
     * 当前是否展开
     *
     * @return 是否展开
     */
    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * With books present, the footer adds one group: 3 books and a visible footer give 4 groups,
     * with the footer at index 3. With no books there are 0 groups, so the footer is not shown
     * either.
     */
    @Override
    public int getGroupCount() {
        int count = 0;
        if (!CheckUtil.isEmpty(works)) {

            if (hideFooter) {
                count = works.size();
            } else {
                count = works.size() + 1;
            }
        }

        return count;
    }

    /**
     * The footer index equals works.size(), so it fails the bounds check and reports no children.
     * A book with a null or empty exercise list also reports 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // 第groupPosition个父列表项下面子列表的个数

        int count = 0;

        if (groupPosition < this.works.size()) {

            if (!CheckUtil.isEmpty(this.works.get(groupPosition).getList())) {
                count = this.works.get(groupPosition).getList().size();
            }
        }

        return count;
    }

    /**
     * Returns the BookWorkModel for a book index and the footerText String for the footer index,
     * so callers must check the type. Any other index gives null.
     */
    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition < this.works.size() && !CheckUtil.isEmpty(this.works)) {
            return this.works.get(groupPosition);
        } else if (groupPosition == this.works.size()) {
            return footerText;
        }

        return null;
    }

    /**
     * Returns null for the footer group or a book without exercises; otherwise childPosition must
     * be within that book's list.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition < this.works.size() && !CheckUtil.isEmpty(this.works.get(groupPosition).getList())) {
            return this.works.get(groupPosition).getList().get(childPosition);
        }
        return null;
    }

    /**
     * IDs are plain positions. They change when the list changes, which matches hasStableIds
     * returning false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        // 获取父列表项ID
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // 获取子列表ID
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Picks one of three layouts for the same inflated row. The footer slot shows only the payment
     * message. A non-free book, while the footer is shown, hides both parts and collapses to an
     * empty row. Any other book shows its name and an open or close icon.
     */
    @Override
    public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        // A convertView without a holder tag is treated as unusable and a fresh row is inflated,
        // so the cast in the else branch only sees rows made here.
        if (CheckUtil.isEmpty(convertView) || CheckUtil.isEmpty(convertView.getTag())) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ikb_parent_layout, parent, false);
            holder = new GroupViewHolder();
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ikb_parent_item_layout);

            holder.titleText = (TextView) convertView.findViewById(R.id.parent_title_tv);
            holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.parent_layout);
            holder.openIcon = (ImageView) convertView.findViewById(R.id.parent_isopen_img);

            holder.buyLayout = (LinearLayout) convertView.findViewById(R.id.ikb_homework_list_buy_layout);
            holder.payMessageLayout = (LinearLayout) convertView.findViewById(R.id.ikb_homework_paymsg_layout);
            holder.payUnitTitle = (TextView) convertView.findViewById(R.id.ikb_homework_paymsg_unittitle);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }


        // Set on every bind, whatever the row type, though the buy area is inside the payment
        // message, which is only visible in the footer row.
        holder.buyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!CheckUtil.isEmpty(clickListener)) {
                    clickListener.onBuyClicked();
                }
            }
        });

        // The footer test comes first because works.get(position) would be out of range at the
        // footer index.
        if (!hideFooter && position == works.size()) {

            //最后一个

            if (!CheckUtil.isEmpty(footerText)) {
                holder.payMessageLayout.setVisibility(View.VISIBLE);
            } else {
                holder.payMessageLayout.setVisibility(View.GONE);
            }
            holder.itemLayout.setVisibility(View.GONE);

            holder.payUnitTitle.setText(footerText);
        } else if (!hideFooter && !works.get(position).checkIsFree()) {
            // With the footer shown, a book whose checkIsFree() is false is hidden entirely rather
            // than removed, so group indexes still match positions in works.
            holder.payMessageLayout.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.GONE);
        } else {
            // Reached for every book when hideFooter is true, and for free books otherwise.
            holder.payMessageLayout.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.VISIBLE);

            holder.titleText.setText(works.get(position).getName());

            // The isExpanded parameter shadows the field; the parameter picks the icon, and the
            // field is then overwritten to match.
            if (isExpanded) {
                holder.openIcon.setImageResource(R.mipmap.icon_close_img);
                this.isExpanded = true;
            } else {
                holder.openIcon.setImageResource(R.mipmap.icon_open_img);
                this.isExpanded = false;
            }
        }


        return convertView;
    }

    /**
     * Puts a recycled child row back to its default state, with only the read layout showing.
     * Without this, a row could keep the status or score block of the exercise it showed before.
     */
    private void resetChildViews(ChildViewHolder holder) {

        holder.downloadLayout.setVisibility(View.GONE);
        holder.readLayout.setVisibility(View.VISIBLE);
        holder.doneStateLayout.setVisibility(View.GONE);
        holder.rightRateLayout.setVisibility(View.GONE);
    }

    /**
     * Fills one exercise row. It shows the exercise name and its total question count, then either
     * a progress status (not yet submitted) or a colored correct-rate score (submitted).
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        // Unlike getGroupView, any non-null convertView is reused and its tag is cast directly to
        // ChildViewHolder.
        if (CheckUtil.isEmpty(convertView)) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.ikb_child_layout, parent, false);
            holder = new ChildViewHolder();

            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ikb_child_layout);

            holder.childLayout = (LinearLayout) convertView.findViewById(R.id.child_layout);
            holder.titleText = (TextView) convertView.findViewById(R.id.child_title_tv);
            holder.countText = (TextView) convertView.findViewById(R.id.child_title_msg_tv);

            holder.downloadLayout = (LinearLayout) convertView.findViewById(R.id.homework_list_item_download_layout);
            holder.readLayout = (LinearLayout) convertView.findViewById(R.id.homework_list_item_read_layout);
            holder.doneStateLayout = (LinearLayout) convertView.findViewById(R.id.homework_list_item_isdo_layout);
            holder.doneStateText = (TextView) convertView.findViewById(R.id.homework_list_item_isdo_tv);

            holder.rightRateText = (TextView) convertView.findViewById(R.id.homework_list_item_isright_rate_tv);
            holder.rightRateMsgText = (TextView) convertView.findViewById(R.id.homework_list_item_isright_rate_msg_tv);
            holder.rightRateLayout = (LinearLayout) convertView.findViewById(R.id.homework_list_item_isright_layout);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }


        // A new listener is made on each bind, so a recycled row reports the positions it is
        // showing now, not the ones from when it was inflated.
        holder.childLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!CheckUtil.isEmpty(clickListener)) {
                    clickListener.onChildClicked(groupPosition, childPosition);
                }
            }
        });


        if (groupPosition < this.works.size()) {
            // The bounds check skips the footer group; for that index the recycled row is returned
            // as it was.
            resetChildViews(holder);

            if (!CheckUtil.isEmpty(this.works.get(groupPosition).getList())) {

                holder.itemLayout.setVisibility(View.VISIBLE);

                holder.titleText.setText(this.works.get(groupPosition).getList().get(childPosition).getName());

                // The count text reads as "共N题", built from the small_count string as given, with
                // no parsing.
                holder.countText.setText("共" + this.works.get(groupPosition).getList().get(childPosition).getSmall_count() + "题");

                //有无做题记录
                if (this.works.get(groupPosition).getList().get(childPosition).getHas_done().compareTo("0") == 0) {//未做题
                    // Has_done equal to "0" means no submission. count_done of 0 or below keeps
                    // the read layout from resetChildViews. A positive count switches to the
                    // done-state text. Both counts are parsed with Integer.valueOf, so they must
                    // be numeric strings.
                    if (Integer.valueOf(this.works.get(groupPosition).getList().get(childPosition).getCount_done()) <= 0) {
                        holder.readLayout.setVisibility(View.VISIBLE);
                    } else {


                        holder.doneStateLayout.setVisibility(View.VISIBLE);

                        // All questions answered but not submitted, for example 10 done of 10,
                        // shows "未提交".
                        if (Integer.valueOf(this.works.get(groupPosition).getList().get(childPosition).getCount_done())
                                .equals(Integer.valueOf(this.works.get(groupPosition).getList().get(childPosition).getSmall_count()))) {
                            holder.doneStateText.setText("未提交");
                        }
                        else {

                            // Remaining questions = small_count − count_done; for example, 10 − 4
                            // gives 6 and the text "6题未做".
                            int createNum= Integer.valueOf(this.works.get(groupPosition).getList().get(childPosition).getSmall_count())-
                                    Integer.valueOf(this.works.get(groupPosition).getList().get(childPosition).getCount_done());

                            holder.doneStateText.setText(""+createNum+"题未做");

                        }

                    }
                } else {
                    // This is the submitted case. The read layout stays visible from
                    // resetChildViews alongside the score.
                    holder.rightRateLayout.setVisibility(View.VISIBLE);
                    int correct = 0;
                    // An empty correct value is shown as 0% and colored in the lowest band.
                    if (!CheckUtil.isEmpty(this.works.get(groupPosition).getList().get(childPosition).getCorrect())) {
                        correct = Integer.valueOf(this.works.get(groupPosition).getList().get(childPosition).getCorrect());
                    }
                    holder.rightRateText.setText(correct + "" + "%");


                    // The bands are 0–59, 60–79 and 80–100. A value outside 0–100 sets no color,
                    // so the text keeps the color the recycled row last had.
                    if (correct >= 0 && correct < 60) {
                        holder.rightRateText.setTextColor(context.getResources().getColor(R.color.home_work_item_wrong_bg));
                        holder.rightRateMsgText.setTextColor(context.getResources().getColor(R.color.home_work_item_wrong_bg));
                    } else if (correct >= 60 && correct < 80) {
                        holder.rightRateText.setTextColor(context.getResources().getColor(R.color.score_yellow));
                        holder.rightRateMsgText.setTextColor(context.getResources().getColor(R.color.score_yellow));
                    } else if (correct >= 80 && correct <= 100) {
                        holder.rightRateText.setTextColor(context.getResources().getColor(R.color.home_work_item_right_bg));
                        holder.rightRateMsgText.setTextColor(context.getResources().getColor(R.color.home_work_item_right_bg));
                    }
                }
            } else {
                holder.itemLayout.setVisibility(View.GONE);
            }


        }


        return convertView;
    }

    /**
     * Children are not selectable, so taps reach the caller only through the childLayout click
     * listener set in getChildView.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // 子列表项能否被选中
        return false;
    }

    /**
     * 点击事件监听器
     */
    public interface HomeworkClickListener {
        /**
         * Receives the group and child positions as they were when the row was last bound.
         */
        public void onChildClicked(int group, int position);

        public void onBuyClicked();
    }

    /**
     * 父列表ViewHolder
     */
    public class GroupViewHolder {
        /**
         * Cached views of a group row, looked up once at inflation and reused through the view
         * tag.
         */
        public LinearLayout itemLayout;
        public TextView titleText;
        public LinearLayout parentLayout;
        public ImageView openIcon;
        public LinearLayout payMessageLayout;
        public LinearLayout buyLayout;
        public TextView payUnitTitle;
    }

    /**
     * 子列表ViewHolder
     */
    public class ChildViewHolder {
        /**
         * Cached views of a child row. The status layouts here are the ones resetChildViews
         * returns to their default state.
         */
        public LinearLayout childLayout;
        public LinearLayout itemLayout;
        public TextView titleText;
        public TextView countText;
        public LinearLayout downloadLayout;
        public LinearLayout readLayout;
        public LinearLayout doneStateLayout;
        public TextView doneStateText;
        public LinearLayout rightRateLayout;
        public TextView rightRateText;
        public TextView rightRateMsgText;
    }

}
