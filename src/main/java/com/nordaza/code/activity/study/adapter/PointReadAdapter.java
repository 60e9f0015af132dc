/*
 * Feeds an expandable list in which each group is a unit and each child is a lesson taken from
 * that unit's XML list. getGroupView picks the group row's action icon from three things: the
 * unit's free flag, the chosen book's price and purchase flag, and the unit's download state and
 * version pair. getChildView looks up the logged-in user's stored point-read average for the
 * lesson and styles a score badge by band. Both row types reuse inflated views through holder
 * objects kept under view tags, and taps are passed to the ListActionCallback as select, remove or
 * swap with the row's positions.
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

public class PointReadAdapter extends BaseExpandableListAdapter {


    /**
     * Context used to inflate rows and to load drawables and colours.
     */
    private StudyBaseActivity activity = null;

    /**
     * Callback for row taps; every click handler checks it for emptiness before calling, so it may
     * be left null.
     */
    private ListActionCallback listener = null;

    /**
     * Starts as an empty list so that getGroupCount returns 0 before any data arrives.
     */
    private List<NetUnitModel> units = new ArrayList<NetUnitModel>();

    private List<UserMessageModel> userMessages = null;

    private List<UserMessageModel> allMessages = null;

    private List<ScoreEntity> scores = null;

    public PointReadAdapter(StudyBaseActivity activity, ListActionCallback listener){
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Null or empty input is ignored: the previous units stay and no refresh is sent. Otherwise
     * the entries go into a new list, so later adds or removes on the caller's list do not reach
     * the adapter, though both lists share the same NetUnitModel objects.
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
        return this.units.get(groupPosition).getUnitXMLs().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // With no units this returns the Integer 0 rather than a NetUnitModel, so callers must
        // check the type before casting.
        return CheckUtil.isEmpty(this.units)? 0 : this.units.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Likewise returns the Integer 0 instead of a UnitXML when the unit's XML list is empty.
        return CheckUtil.isEmpty(this.units.get(groupPosition).getUnitXMLs()) ? 0 : this.units.get(groupPosition).getUnitXMLs().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, because only the child position is used.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A row is inflated and scaled by widthScale only when there is no recycled view, so a
        // reused row is never scaled twice.
        if(CheckUtil.isEmpty(convertView)){
            convertView = View.inflate(activity, R.layout.study_pointread_adapter,null);
            RelayoutViewTool.relayoutViewWithScale(convertView, KutingshuoLibrary.widthScale);
        }

        // The holder is stored under the unit_readpoint_item key instead of the plain tag, and
        // child rows use their own key.
        PointReadHolder holder = (PointReadHolder) convertView.getTag(R.id.unit_readpoint_item);

        // Runs once per inflated row. The tags, position and hidden pay and relative views set
        // here keep the values from the first group that used the row. The click handlers below
        // capture the current groupPosition instead.
        if(CheckUtil.isEmpty(holder)){
            holder = new PointReadHolder();
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.unit_readpoint_item);
            holder.titleText = (TextView) convertView.findViewById(R.id.unit_item_title);
            holder.actionText = (TextView) convertView.findViewById(R.id.unit_item_title_nick);
            holder.actionText.setTag(groupPosition);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.practice_read_item_img);
            holder.payImage = (ImageView) convertView.findViewById(R.id.unit_item_pay_lay);
            holder.payImage.setVisibility(View.GONE);
            holder.itemRelative = (RelativeLayout) convertView.findViewById(R.id.unit_item_rel);
            holder.itemRelative.setVisibility(View.INVISIBLE);
            holder.position = groupPosition;
            holder.itemLayout.setTag(groupPosition);
            convertView.setTag(R.id.unit_readpoint_item, holder);
        }

        // The arrow follows the unit's own isOpen flag, not the isExpanded argument.
        holder.arrowImage.setImageResource(this.units.get(groupPosition).isOpen ? R.mipmap.icon_listview_open : R.mipmap.icon_listview_close);

        // When the name is empty the title is left unchanged, so a recycled row keeps the text it
        // last showed.
        if(!CheckUtil.isEmpty(this.units.get(groupPosition).name)) {
            holder.titleText.setText(this.units.get(groupPosition).name);
        }
        holder.actionText.setText("");

        // Choice of action icon: is_free "1" shows the download state, and so does is_free "0" on
        // a book priced "0.00". A paid book with has_buy "0" shows the not-bought icon, and one
        // with has_buy "1" shows the download state. Any other flag leaves the recycled row's icon
        // and visibility as they were.
        if(this.units.get(groupPosition).getIs_free().compareTo("1")== 0){
            updateDownloadState(holder, groupPosition);
        }
        else if(this.units.get(groupPosition).getIs_free().compareTo("0")== 0){
            if(StudyBaseActivity.chooseBook.price.compareTo("0.00")== 0){
                updateDownloadState(holder, groupPosition);
            }else {
                if(StudyBaseActivity.chooseBook.getHas_buy().compareTo("0") == 0){
                    holder.actionText.setVisibility(View.VISIBLE);
                    Drawable drawable = activity.getResources().getDrawable(R.mipmap.icon_no_has_buy);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.actionText.setCompoundDrawables(null, null, drawable, null);
                }else if(StudyBaseActivity.chooseBook.getHas_buy().compareTo("1") == 0){
                    updateDownloadState(holder ,groupPosition);
                }
            }
        }
        // Listeners are set again on every bind so that they capture this call's groupPosition
        // rather than a recycled one.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckUtil.isEmpty(listener)) {
                    listener.select(groupPosition);
                }
            }
        });

        // A tap on the action icon asks the callback to remove the group, while a tap on the row
        // selects it.
        holder.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckUtil.isEmpty(listener)) {
                    listener.remove(groupPosition);
                }
            }
        });
        return convertView;
    }

    // Shows the download icon, or the update icon when the unit is downloaded
    private void updateDownloadState(PointReadHolder holder, int groupPosition) {
        Drawable drawable = null;
        // A download flag of 0 shows the download icon. Any other value counts as downloaded and
        // switches to the refresh icon below.
        if (this.units.get(groupPosition).getIsDownload() == 0) {
            holder.actionText.setVisibility(View.VISIBLE);
            drawable = activity.getResources().getDrawable(R.mipmap.icon_downfile);
        } else {

            // When version equals oldversion the refresh icon is set but the view is hidden. When
            // they differ, for example "2" against "1", the refresh icon is shown.
            if(this.units.get(groupPosition).getVersion().compareTo(this.units.get(groupPosition).getOldversion()) == 0){
                drawable = activity.getResources().getDrawable(R.mipmap.study_practice_unit_re);
                holder.actionText.setVisibility(View.GONE);
            }else{
                drawable = activity.getResources().getDrawable(R.mipmap.study_practice_unit_re);
                holder.actionText.setVisibility(View.VISIBLE);
            }
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.actionText.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Same inflate-and-scale-once step as the group rows, using the child layout.
        if(CheckUtil.isEmpty(convertView)){
            convertView = View.inflate(activity, R.layout.study_pointread_sub_adapter, null);
            RelayoutViewTool.relayoutViewWithScale(convertView, KutingshuoLibrary.widthScale);
        }

        // The child holder is fetched under its own tag key, and its positions record only the
        // first bind of this view.
        PointReadSubHolder holder = (PointReadSubHolder) convertView.getTag(R.id.unit_readpoint_subitem);
        if(CheckUtil.isEmpty(holder)){
            holder = new PointReadSubHolder();
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.unit_readpoint_subitem);
            holder.titleText = (TextView) convertView.findViewById(R.id.unit_item_title);
            holder.scoreText = (TextView) convertView.findViewById(R.id.unit_item_num);
            holder.scoreText.setText("");
            holder.groupPosition = groupPosition;
            holder.childPosition = childPosition;
            convertView.setTag(R.id.unit_readpoint_subitem, holder);
        }

        // Each child entry is cast to UnitXML, so the unit's XML list must hold only UnitXML
        // objects.
        if(!CheckUtil.isEmpty(((UnitXML) this.units.get(groupPosition).getUnitXMLs().get(childPosition)).name)){
            holder.titleText.setText(((UnitXML) this.units.get(groupPosition).getUnitXMLs().get(childPosition)).name);
        }
        // Queries the database on every bind, using the lesson's unitId and id.
        int count = getAverageScore(((UnitXML) this.units.get(groupPosition).getUnitXMLs().get(childPosition)).unitId, ((UnitXML) this.units.get(groupPosition).getUnitXMLs().get(childPosition)).id);
        // Bands: -1 hides the badge, below 60 is red, 60 to 79 is yellow, and 80 to 99 is blue,
        // all showing the number. Exactly 100 shows the plain score icon with no text. For
        // example, 75 shows "75" in yellow. A value above 100, or a negative one other than -1,
        // matches no band and keeps the recycled row's text and background while the badge stays
        // visible.
        if (count != -1) {
            holder.scoreText.setVisibility(View.VISIBLE);
            if (count < 60) {
                holder.scoreText.setText(String.valueOf(count));
                holder.scoreText.setTextColor(activity.getResources().getColor(R.color.score_red));
                holder.scoreText.setBackgroundResource(R.mipmap.icon_score_buhege);
            } else if (count >= 60 && count < 80) {
                holder.scoreText.setText(String.valueOf(count));
                holder.scoreText.setBackgroundResource(R.mipmap.icon_score_hege);
                holder.scoreText.setTextColor(activity.getResources().getColor(R.color.score_yellow));
            } else if (count >= 80 && count < 100) {
                holder.scoreText.setText(String.valueOf(count));
                holder.scoreText.setBackgroundResource(R.mipmap.icon_score_youxiu);
                holder.scoreText.setTextColor(activity.getResources().getColor(R.color.score_blue));

            } else if (count == 100) {
                holder.scoreText.setText("");
                holder.scoreText.setBackgroundResource(R.mipmap.icon_score);
            }
        } else {
            holder.scoreText.setText("");
            holder.scoreText.setVisibility(View.GONE);
        }

        // A tap on a child passes both positions to the callback's swap.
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
        // Returning false means the list does not report child clicks itself; taps are handled
        // only by the itemLayout listener above.
        return false;
    }


    // Average point-read score of the logged-in user, or -1 if none is stored
    private int getAverageScore(int unitId, int id){
        // If no login id is stored, the empty string is used as the user id.
        String userId = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");

        allMessages = UserMessageModel.getAllList();
        // Filters stored messages by user, unit, lesson id and the "pointread" type, and takes
        // avescore from the first match only.
        userMessages = UserMessageModel.getAllList(userId, unitId, id, "pointread");
        return (!CheckUtil.isEmpty(this.userMessages) && this.userMessages.size() > 0)? this.userMessages.get(0).avescore : -1;
    }

    /**
     * Deserializes a ScoreEntity list from the POINT_READ_USER_ID preference and returns the score
     * of the first entry whose user id and unit id both match. It returns -1 when nothing matches,
     * when the list is empty, or when deserializing throws.
     */
    private int getPointReadScore(int unitid){
        int score = -1;
        String string = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
        String temp = PreferencesUtil.getPreferences("POINT_READ_USER_ID", "");
        try {
            scores = ListSerializer.deserialize(temp);
            if(scores.size() > 0){
                for(int i = 0; i < scores.size(); i++){
                    if(scores.get(i).userid.compareTo(string) == 0 && scores.get(i).unitid == unitid){
                        return scores.get(i).score;
                    }
                }
            }else{
                return score;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return score;
    }

    /**
     * Caches the group row's views so findViewById runs only once per inflated row.
     */
    public static class PointReadHolder{
        public ImageView arrowImage = null;
        public TextView titleText = null;
        public TextView actionText = null;
        public LinearLayout itemLayout = null;
        public RelativeLayout itemRelative = null;
        public ImageView payImage = null;
        /**
         * Group position at the time the holder was created; it is not updated when the row is
         * recycled.
         */
        public int position = 0;
    }

    /**
     * Caches a child row's title and score views along with the positions from its first bind.
     */
    public static class PointReadSubHolder{
        public TextView titleText = null;
        public TextView scoreText = null;
        public LinearLayout itemLayout = null;
        public int groupPosition= 0;
        public int childPosition = 0;
    }
}
