/*
 * Backs an expandable list whose groups are entries of activity.practiceModel.practiceUnitModels
 * and whose children are each group's getUnitXMLs(). Group rows show a name, an open or closed
 * indicator taken from isOpen, and a download label whose icon and visibility depend on the
 * download flag and a version comparison. Child rows show a name and a "count/sumcount" progress
 * from UserMessageModel records for the logged-in user, looked up on every child bind. Taps go to
 * ListActionCallback: the group row calls select, the download label calls remove, and a child row
 * calls swap. No data is copied, so callers change the model and then call refresh.
 */
package com.nordaza.code.activity.practice.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.activity.practice.PracticeUnitActivity;
import com.nordaza.code.activity.report.util.ListSerializer;
import com.nordaza.code.activity.study.adapter.ListActionCallback;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.UserMessageModel;
import com.nordaza.code.model.entity.PracticeEntity;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 单元课文列表适配器
 */
public class PracticeUnitAdapter extends BaseExpandableListAdapter {
    /**
     * Supplies practiceModel.practiceUnitModels, read directly on every call, and the resources
     * for drawables.
     */
    private PracticeUnitActivity activity = null;
    /**
     * May be null; every click handler checks it before calling.
     */
    private ListActionCallback listener = null;

    public PracticeUnitAdapter(PracticeUnitActivity activity, ListActionCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The adapter keeps no copy of the data, so change the model first and then call this to
     * redraw.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // Zero groups while CheckUtil reports the unit list empty.
        return CheckUtil.isEmpty(activity.practiceModel.practiceUnitModels) ? 0 : activity.practiceModel.practiceUnitModels.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes the unit list holds an entry at groupPosition; a unit with an empty unit XML
        // list has no children.
        return CheckUtil.isEmpty(activity.practiceModel.practiceUnitModels.get(groupPosition).getUnitXMLs()) ? 0 : activity.practiceModel.practiceUnitModels.get(groupPosition).getUnitXMLs().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return activity.practiceModel.practiceUnitModels.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return activity.practiceModel.practiceUnitModels.get(groupPosition).getUnitXMLs().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; hasStableIds returns false, so the list does not rely on
        // them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Row views are inflated and scaled by KutingshuoLibrary.widthScale only when none is
        // recycled.
        if (CheckUtil.isEmpty(convertView)) {
            convertView = View.inflate(activity, R.layout.practice_unitlist_adapter, null);
            RelayoutViewTool.relayoutViewWithScale(convertView, KutingshuoLibrary.widthScale);
        }
        // The holder is stored under the container's resource id, so its set-up runs once per
        // view. The tags and holder.groupPosition set inside keep the first group, while the click
        // listeners below are reattached on every bind with the current groupPosition.
        GroupHolder holder = (GroupHolder) convertView.getTag(R.id.unit_practice_item);
        if (CheckUtil.isEmpty(holder)) {
            holder = new GroupHolder();
            holder.container = (LinearLayout) convertView.findViewById(R.id.unit_practice_item);
            holder.title = (TextView) convertView.findViewById(R.id.unit_item_title);
            holder.downloadView = (TextView) convertView.findViewById(R.id.unit_item_title_nick);
            holder.downloadView.setTag(Integer.valueOf(groupPosition));
            holder.indicator = (ImageView) convertView.findViewById(R.id.practice_read_item_img);
            holder.groupPosition = groupPosition;
            holder.container.setTag(Integer.valueOf(groupPosition));
            convertView.setTag(R.id.unit_practice_item, holder);
        }
        // The indicator follows the model's isOpen flag, not the isExpanded argument.
        holder.indicator.setImageResource(activity.practiceModel.practiceUnitModels.get(groupPosition).isOpen ? R.mipmap.icon_listview_open : R.mipmap.icon_listview_close);
        // An empty name leaves the title from the view's previous bind in place.
        if (!CheckUtil.isEmpty(activity.practiceModel.practiceUnitModels.get(groupPosition).name)) {
            holder.title.setText(activity.practiceModel.practiceUnitModels.get(groupPosition).name);
        }
        Drawable drawable;
        // The text is cleared, so the label shows only the compound drawable on its right.
        holder.downloadView.setText("");
        // getIsDownload() == 0 always shows the label with the download icon; otherwise the
        // refresh icon shows only when getVersion() and getOldversion() compare unequal, and the
        // label is GONE when they match.
        if (activity.practiceModel.practiceUnitModels.get(groupPosition).getIsDownload() == 0) {
            holder.downloadView.setVisibility(View.VISIBLE);
            drawable = activity.getResources().getDrawable(R.mipmap.icon_downfile);
        } else {
            drawable = activity.getResources().getDrawable(R.mipmap.study_practice_unit_re);
            if (activity.practiceModel.practiceUnitModels.get(groupPosition).getVersion().compareTo(activity.practiceModel.practiceUnitModels.get(groupPosition).getOldversion()) != 0) {
                holder.downloadView.setVisibility(View.VISIBLE);
            } else {
                holder.downloadView.setVisibility(View.GONE);
            }
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without this the icon would have empty bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.downloadView.setCompoundDrawables(null, null, drawable, null);
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CheckUtil.isEmpty(listener)) {
                    listener.select(groupPosition);
                }
            }
        });
        // Tapping the download label calls remove with the current group position.
        holder.downloadView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!CheckUtil.isEmpty(listener)) {
                    listener.remove(groupPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (CheckUtil.isEmpty(convertView)) {
            convertView = View.inflate(activity, R.layout.practice_sub_adapter, null);
            RelayoutViewTool.relayoutViewWithScale(convertView, KutingshuoLibrary.widthScale);
        }
        SubItemHolder holder = (SubItemHolder) convertView.getTag(R.id.unit_practice_subitem);
        if (CheckUtil.isEmpty(holder)) {
            holder = new SubItemHolder();
            holder.container = (LinearLayout) convertView.findViewById(R.id.unit_practice_subitem);
            holder.title = (TextView) convertView.findViewById(R.id.unit_item_title);
            holder.progressView = (TextView) convertView.findViewById(R.id.unit_item_num);
            // Cleared only when the holder is made; loadUserMessage below sets the text and
            // visibility on every bind.
            holder.progressView.setText("");
            holder.groupPosition = groupPosition;
            holder.childPosition = childPosition;
            holder.container.setTag(holder);
            convertView.setTag(R.id.unit_practice_subitem, holder);
        }
        // An empty name leaves the title from the view's previous bind in place.
        if (!CheckUtil.isEmpty(activity.practiceModel.practiceUnitModels.get(groupPosition).getUnitXMLs().get(childPosition).name)) {
            holder.title.setText(activity.practiceModel.practiceUnitModels.get(groupPosition).getUnitXMLs().get(childPosition).name);
        }
        // Runs a UserMessageModel.getAllList lookup on every child bind, keyed by the child's
        // unitId and id.
        loadUserMessage(activity.practiceModel.practiceUnitModels.get(groupPosition).getUnitXMLs().get(childPosition).unitId,
                activity.practiceModel.practiceUnitModels.get(groupPosition).getUnitXMLs().get(childPosition).id, holder);
        // Rebuilt on each bind so swap receives the current group and child positions.
        holder.container.setOnClickListener(new View.OnClickListener() {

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
        // The list treats no child as selectable; taps reach the callback through the container
        // listener set in getChildView.
        return false;
    }

    public static class GroupHolder {
        public ImageView indicator = null;
        public TextView title = null;
        public TextView downloadView = null;
        public LinearLayout container = null;
        public View contentView = null;
        public int groupPosition = 0;
    }

    public static class SubItemHolder {
        public TextView title = null;
        public TextView progressView = null;
        public LinearLayout container = null;
        public int groupPosition = 0;
        public int childPosition = 0;
    }


    /**
     * Overwritten by each loadUserMessage call, so it holds only the last bound child's records.
     */
    private List<UserMessageModel> userMessages = null;

    /**
     * Looks up records for the user id stored under "USER_ID_LOGIN" with the category "practice"
     * and shows the first record as count/sumcount, e.g. 3 and 10 give "3/10". With no records the
     * label is cleared and set GONE, so it takes no space.
     */
    private void loadUserMessage(int unitId, int id, SubItemHolder holder) {
        userMessages = UserMessageModel.getAllList(PreferencesUtil.getPreferences("USER_ID_LOGIN", ""),
                unitId, id, "practice");
        if (!CheckUtil.isEmpty(userMessages) && userMessages.size() > 0) {
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progressView.setText(String.valueOf(userMessages.get(0).count) + "/" + String.valueOf(userMessages.get(0).sumcount));
        } else {
            holder.progressView.setText("");
            holder.progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts empty; each loadReportResult call clears it or replaces it with the deserialized
     * list.
     */
    private List<PracticeEntity> entities = new ArrayList<PracticeEntity>();

    /**
     * Reads a serialized PracticeEntity list from preferences and shows count/sumCount of the
     * first entity whose userid, id and childId match the logged-in user, unitId and id. No match
     * leaves the label visible but blank; no stored data makes it INVISIBLE, which keeps its
     * space, unlike GONE.
     */
    private void loadReportResult(int unitId, int id, SubItemHolder holder) {
        String str = PreferencesUtil.getPreferences(AppConstants.PRACTICE_MESSAGE, "");
        String uid = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
        // Cleared first so a skipped or failed deserialization leaves an empty list instead of the
        // previous call's entities.
        entities.clear();
        if (str.compareTo("") != 0) {
            try {
                // IOException and ClassNotFoundException are only printed; entities then stays the
                // cleared list and the label is made INVISIBLE.
                entities = ListSerializer.deserialize(str);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (!CheckUtil.isEmpty(entities) && entities.size() > 0) {
                for (int i = 0; i < entities.size(); i++) {
                    if (entities.get(i).userid.compareTo(uid) == 0 && entities.get(i).id == unitId && entities.get(i).childId == id) {
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressView.setText(String.valueOf(entities.get(i).count) + "/" + String.valueOf(entities.get(i).sumCount));
                        return;
                    }
                }
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.setText("");
            } else {
                holder.progressView.setText("");
                holder.progressView.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.progressView.setText("");
            holder.progressView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 检验句子
     */
    private void validateSentences(SubItemHolder holder) {
        int sentenceCount = activity.practiceModel.practiceSentenceXMLs.size();
        int questionCount = activity.practiceModel.practiceSentenceXMLs.get(0).practiceQuestionXMLs.size();
    }


}
