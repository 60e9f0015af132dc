/*
 * Feeds an expandable list of units, each grouping the lessons from its XML list. Group rows show
 * an action icon chosen by the same free, price, purchase and download rules as the point-read
 * list. A child row shows a rounded average of the lesson's recorded sentence scores, but only
 * when every sentence counted in the database for this user has been recorded. Views are recycled
 * through holders kept under tag keys, and taps go to the ListActionCallback as select for a group
 * or swap for a child.
 */
package com.nordaza.code.activity.study.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.activity.report.util.ListSerializer;
import com.nordaza.code.activity.study.StudyBaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.BookDB.UserMessageModel;
import com.nordaza.code.model.XML.UnitXML;
import com.nordaza.code.model.entity.ScoreEntity;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.xbz1l.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PracticeAdapter extends BaseExpandableListAdapter {

    private StudyBaseActivity activity = null;

    private ListActionCallback listener = null;

    /**
     * Starts empty so the counts are 0 until setUnits supplies data.
     */
    private List<NetUnitModel> units = new ArrayList<NetUnitModel>();

    /**
     * Holds the result of the most recent getWordCount query; it is overwritten on each child
     * bind.
     */
    private List<UserMessageModel> wordMessages = null;


    public PracticeAdapter(StudyBaseActivity activity, ListActionCallback listener){
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Ignores null or empty input, keeping the old units; otherwise copies the entries into a new
     * list and refreshes the view.
     */
    public void setUnits(List<NetUnitModel> units){
        if(!CheckUtil.isEmpty(units)){
            this.units = new ArrayList<NetUnitModel>();
            this.units.addAll(units);
            super.notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return CheckUtil.isEmpty(this.units) ? 0 : this.units.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A unit whose XML list is empty reports no children instead of failing on the size call.
        return CheckUtil.isEmpty(this.units.get(groupPosition).getUnitXMLs()) ? 0 : this.units.get(groupPosition).getUnitXMLs().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the Integer 0 rather than a unit when there is no data, so callers must check
        // the type.
        return CheckUtil.isEmpty(this.units) ? 0 : this.units.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.units.get(groupPosition).getUnitXMLs().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions that shift when units change, so they are not declared stable.
        return false;
    }

    @Override
    public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates and scales by widthScale only for a new row; recycled rows are already scaled.
        if(CheckUtil.isEmpty(convertView)){
            convertView = View.inflate(activity, R.layout.study_practice_adapter,null);
            RelayoutViewTool.relayoutViewWithScale(convertView, KutingshuoLibrary.widthScale);
        }
        PracticeHolder holder = (PracticeHolder) convertView.getTag(R.id.unit_text_item);

        // The holder is built once per inflated row. The position and tags stored here stay from
        // that first bind, while the click handlers capture the current position.
        if(CheckUtil.isEmpty(holder)){
            holder = new PracticeHolder();
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.unit_text_item);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.practice_item_img);
            holder.titleText = (TextView) convertView.findViewById(R.id.practice_item_title);
            holder.actionText = (TextView) convertView.findViewById(R.id.practice_item_num);
            holder.actionText.setTag(position);
            holder.payImage = (ImageView) convertView.findViewById(R.id.unit_item_pay_lay);
            holder.itemRelative = (RelativeLayout) convertView.findViewById(R.id.practice_item_rel);
            holder.position = position;
            holder.itemLayout.setTag(position);
            convertView.setTag(R.id.unit_text_item, holder);
        }

        if(!CheckUtil.isEmpty(this.units.get(position).name)){
            holder.titleText.setText(this.units.get(position).name);
        }

        // The arrow reflects the unit's isOpen flag rather than the isExpanded argument.
        holder.arrowImage.setImageResource(this.units.get(position).isOpen ? R.mipmap.icon_listview_open : R.mipmap.icon_listview_close);

        holder.actionText.setText("");

        // Free units and units of a book priced "0.00" show the download state. A paid book with
        // has_buy "0" shows the not-bought icon, and with has_buy "1" the download state. Other
        // flag values leave the recycled icon unchanged.
        if(this.units.get(position).getIs_free().compareTo("1")== 0){
            updateDownloadState(holder, position);
        }
        else if(this.units.get(position).getIs_free().compareTo("0")== 0){
            if(StudyBaseActivity.chooseBook.price.compareTo("0.00")== 0){
                updateDownloadState(holder, position);
            }else {
                if(StudyBaseActivity.chooseBook.getHas_buy().compareTo("0") == 0){
                    holder.actionText.setVisibility(View.VISIBLE);
                    Drawable drawable = activity.getResources().getDrawable(R.mipmap.icon_no_has_buy);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.actionText.setCompoundDrawables(null, null, drawable, null);
                }else if(StudyBaseActivity.chooseBook.getHas_buy().compareTo("1") == 0){
                    updateDownloadState(holder ,position);
                }
            }
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckUtil.isEmpty(listener)) {
                    listener.select(position);
                }
            }
        });
        // Unlike the point-read list, a tap on the action icon here sends select, the same as a
        // tap on the row.
        holder.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckUtil.isEmpty(listener)) {
                    listener.select(position);
                }
            }
        });
        return convertView;
    }

    // Shows the download icon, or the update icon when the unit is downloaded
    private void updateDownloadState(PracticeHolder holder, int i) {
        Drawable drawable = null;
        // A download flag of 0 means the download icon. Otherwise the refresh icon is set, and it
        // is visible only when version and oldversion differ.
        if (this.units.get(i).getIsDownload() == 0) {
            holder.actionText.setVisibility(View.VISIBLE);
            drawable = activity.getResources().getDrawable(R.mipmap.icon_downfile);
        } else {

            if(this.units.get(i).getVersion().compareTo(this.units.get(i).getOldversion()) == 0){
                drawable = activity.getResources().getDrawable(R.mipmap.study_practice_unit_re);
                holder.actionText.setVisibility(View.GONE);
            }else{
                holder.actionText.setVisibility(View.VISIBLE);
                drawable = activity.getResources().getDrawable(R.mipmap.study_practice_unit_re);
            }
        }
        // Bounds must be set because setCompoundDrawables uses them as given.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.actionText.setCompoundDrawables(null, null, drawable, null);
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows use their own layout and their own holder tag key.
        if(CheckUtil.isEmpty(convertView)){
            convertView = View.inflate(activity, R.layout.study_practice_sub_adapter,null);
            RelayoutViewTool.relayoutViewWithScale(convertView, KutingshuoLibrary.widthScale);
        }

        PracticeSubHolder holder = (PracticeSubHolder) convertView.getTag(R.id.unit_sub_textitem);
        if(CheckUtil.isEmpty(holder)){
            holder = new PracticeSubHolder();
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.unit_sub_textitem);
            holder.titleText = (TextView) convertView.findViewById(R.id.unit_item_title);
            holder.scoreText = (TextView) convertView.findViewById(R.id.unit_item_num);
            holder.groupPosition = groupPosition;
            holder.childPosition = childPosition;
            // The row's tag records the first bind's positions as "group child", for example "2
            // 5".
            holder.itemLayout.setTag(groupPosition + " " +childPosition);
            convertView.setTag(R.id.unit_sub_textitem, holder);
        }

        // Only a named lesson gets a score check; an unnamed one is titled "Video" and its badge
        // is hidden.
        if(!CheckUtil.isEmpty(((UnitXML) this.units.get(groupPosition).getUnitXMLs().get(childPosition)).name)){
            holder.titleText.setText(((UnitXML) this.units.get(groupPosition).getUnitXMLs().get(childPosition)).name);

            int id = ((UnitXML) this.units.get(groupPosition).getUnitXMLs().get(childPosition)).getId();
            int unitId = ((UnitXML) this.units.get(groupPosition).getUnitXMLs().get(childPosition)).unitId;

            // Loads the course sentences stored for this lesson id; their scores are averaged
            // below.
            List<NewCourseModel> mlist = NewCourseModel.getCouseList(id);

            // Returns -1 when no "textword" record exists for this user, unit and lesson, and the
            // badge is then hidden.
            int wordcount = getWordCount(unitId, id);

            if (wordcount != -1) {
                int count = 0;
                int viodeo = 0;
                if(!CheckUtil.isEmpty(mlist)){
                    for(int i = 0; i < mlist.size();i++){
                        // Only sentences with a non-negative score and a record value above 0 add
                        // to the sum and the count.
                        if(mlist.get(i).getScore()>= 0 && mlist.get(i).record>0){
                            viodeo = viodeo + mlist.get(i).getScore();
                            count++;
                        }
                    }
                }
                // Only show a score once every sentence has been recorded
                if (wordcount == count && wordcount > 0) {
                    if(viodeo >= 0){
                        holder.scoreText.setVisibility(View.VISIBLE);
                        // Average rounded half up
                        int score = viodeo / wordcount;
                        // Worked example: 167 over 2 sentences gives an integer part of 83 and an
                        // exact value of 83.5. The fraction of 0.5 bumps the score to 84, while
                        // 250 over 3, which is 83.33, stays 83.
                        double s = viodeo*1.0 / wordcount;
                        if(s - score >= 0.5){
                            score ++;
                        }
                        // Same bands as the point-read list, except that the lowest band uses the
                        // score_very_red colour. A score of 100 shows only the plain score icon.
                        if (score== 100) {
                            holder.scoreText.setText("");
                            holder.scoreText.setBackgroundResource(R.mipmap.icon_score);
                        } else if (score >= 80 && score < 100) {
                            holder.scoreText.setBackgroundResource(R.mipmap.icon_score_youxiu);
                            holder.scoreText.setText(score + "");
                            holder.scoreText.setTextColor(activity.getResources().getColor(R.color.score_blue));
                        } else if (score >= 60 && score < 80) {
                            holder.scoreText.setBackgroundResource(R.mipmap.icon_score_hege);
                            holder.scoreText.setText(score + "");
                            holder.scoreText.setTextColor(activity.getResources().getColor(R.color.score_yellow));
                        } else if (score < 60 && score >= 0) {
                            holder.scoreText.setText(score + "");
                            holder.scoreText.setBackgroundResource(R.mipmap.icon_score_buhege);
                            holder.scoreText.setTextColor(activity.getResources().getColor(R.color.score_very_red));
                        }
                    }else {
                        holder.scoreText.setVisibility(View.GONE);
                    }

                }else {
                    holder.scoreText.setText("");
                    holder.scoreText.setVisibility(View.GONE);
                }
            }else{
                // The text is set to "Video" but the badge is hidden in the same step.
                holder.scoreText.setText("Video");
                holder.scoreText.setVisibility(View.GONE);
            }
        }else{
            holder.titleText.setText("Video");
            holder.scoreText.setVisibility(View.GONE);
        }

        Drawable drawable = activity.getResources().getDrawable(R.mipmap.study_practice_unit_re);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // A tap on a child passes both of its positions to the callback's swap.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckUtil.isEmpty(listener)) {
                    listener.swap(groupPosition, childPosition);
                }
            }
        });
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // False stops the list from reporting child clicks, so only the itemLayout listener
        // reacts.
        return false;
    }

    /**
     * Caches the group row's views; position holds the group from the row's first bind.
     */
    public static class PracticeHolder{
        public ImageView arrowImage = null;
        public ImageView payImage = null;
        public TextView titleText = null;
        public TextView actionText = null;
        public LinearLayout itemLayout = null;
        public RelativeLayout itemRelative = null;
        public int position = 0;
    }

    /**
     * Caches a child row's views and the positions from its first bind.
     */
    public static class PracticeSubHolder{
        public TextView titleText = null;
        public TextView scoreText = null;
        public LinearLayout itemLayout = null;
        public int groupPosition = 0;
        public int childPosition = 0;
    }

    // Number of sentences stored for the lesson, or -1 if none is stored
    private int getWordCount(int unitid, int id){
        String userId = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");

        // Takes the length field of the first "textword" message matching the user, unit and
        // lesson as the expected sentence count.
        wordMessages = UserMessageModel.getAllList(userId, unitid, id, "textword");
        return (!CheckUtil.isEmpty(this.wordMessages) && this.wordMessages.size() > 0)? this.wordMessages.get(0).length : -1;
    }

    /**
     * Reads a serialized ScoreEntity list from the TEXT_READ_COUNT preference, using "NOID" as the
     * user when no login id is stored. The loop runs through every entry and keeps overwriting
     * count, so the last entry matching user, id and unit wins. An empty preference, no match or a
     * deserializing failure leaves -1.
     */
    private int getReadCount(int id, int unitid){
        int count = -1;
        String readcount = PreferencesUtil.getPreferences("TEXT_READ_COUNT", "");
        String userid = PreferencesUtil.getPreferences("USER_ID_LOGIN", "NOID");
        List<ScoreEntity> scores = null;
        if(!CheckUtil.isEmpty(readcount)){
            try {
                scores = ListSerializer.deserialize(readcount);
                if(!CheckUtil.isEmpty(scores)){
                    for(int i = 0; i < scores.size(); i++){
                        count = scores.get(i).userid.compareTo(userid)== 0 && scores.get(i).id == id && scores.get(i).unitid == unitid ? scores.get(i).count : count;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return count;
    }
}
