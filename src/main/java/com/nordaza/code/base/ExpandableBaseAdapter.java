/*
 * Base for expandable-list adapters that recycle group and child rows. Each final getter calls a
 * subclass factory only when no recycled view is supplied. It scales the new view once by the
 * library width scale, then always passes the view to the subclass bind method. Subclasses supply
 * creation and binding but cannot change how rows are reused.
 */
package com.nordaza.code.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.nordaza.code.util.RelayoutViewTool;

public abstract class ExpandableBaseAdapter extends BaseExpandableListAdapter {

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Scaling is applied only to newly created views, so a recycled row is never scaled twice.
        if (convertView == null) {
            convertView = createGroupView();
            RelayoutViewTool.relayoutViewWithScale(convertView, Library.widthScale);
        }
        // Binding runs on every call, for new and recycled views alike, so it must reset any
        // per-row state.
        bindGroupView(groupPosition, isExpanded, convertView, parent);
        return convertView;

    }

    @Override
    public final View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createChildView();
            RelayoutViewTool.relayoutViewWithScale(convertView, Library.widthScale);
        }
        bindChildView(groupPosition, childPosition, isLastChild, convertView,
                parent);
        return convertView;

    }

    public abstract View createGroupView();

    public abstract void bindChildView(int groupPosition, int childPosition,
                                       boolean isLastChild, View v, ViewGroup parent);

    public abstract void bindGroupView(int groupPosition, boolean isExpanded,
                                       View v, ViewGroup parent);

    public abstract View createChildView();

}
