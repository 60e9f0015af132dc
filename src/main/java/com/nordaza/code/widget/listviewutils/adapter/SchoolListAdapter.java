/*
 * Feeds a PinnedHeaderListView with schools whose list is expected to be ordered by sort key.
 * getView shows a group letter above a school only where isGroupStart finds a change of sort key.
 * getPinnedState uses the same check one row ahead, so the pinned letter is pushed up as the next
 * group arrives. onScroll passes the first visible row to the list so it redraws that header, and
 * a tap on a row hands its school to OnSchoolSelectListener.
 */
package com.nordaza.code.widget.listviewutils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.activity.homework.view.PinnedHeaderListView;
import com.nordaza.code.model.entity.SchoolNameEntity;
import com.nordaza.ktslib.R;

import java.util.List;

/**
 * 学校列表: schools grouped by their sort key (the list comes sorted); the first school of a group
 * shows the letter above it, and the pinned header shows the letter of the top row.
 */
public class SchoolListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter,
        AbsListView.OnScrollListener {

    private List<SchoolNameEntity> schools;
    private final Context context;
    private final OnSchoolSelectListener listener;

    public SchoolListAdapter(List<SchoolNameEntity> schools, Context context, OnSchoolSelectListener listener) {
        this.schools = schools;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Only swaps the list reference; nothing here notifies the attached list view.
     */
    public void updateData(List<SchoolNameEntity> schools) {
        this.schools = schools;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows and getPinnedState reports the
        // header gone.
        return schools == null ? 0 : schools.size();
    }

    @Override
    public Object getItem(int position) {
        return schools.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row 0 always starts a group. With keys A, A, B, rows 0 and 2 start groups.
     */
    private boolean isGroupStart(int position) {
        return position == 0
                || !schools.get(position).getSortKey().equals(schools.get(position - 1).getSortKey());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        // A new row holds two children: the inflated group header at index 0 and the school name
        // at index 1. The binding below relies on that order, and recycled rows keep that shape.
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.addView(LayoutInflater.from(context).inflate(R.layout.list_group_item, row, false));
            TextView nameText = new TextView(context);
            // 12 dp converted to pixels, e.g. 24 px at density 2.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            nameText.setPadding(padding, padding, padding, padding);
            row.addView(nameText);
        }
        final SchoolNameEntity school = schools.get(position);
        TextView groupText = (TextView) row.findViewById(R.id.list_group_title);
        groupText.setText(school.getSortKey());
        groupText.setVisibility(isGroupStart(position) ? View.VISIBLE : View.GONE);
        ((TextView) row.getChildAt(1)).setText(school.name);
        // Set on every bind so that a recycled row reports the school it now shows, not the one it
        // was built for.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSchoolSelected(school);
            }
        });
        return row;
    }

    /**
     * The last school of a group lets the next group's letter push the pinned header up.
     */
    @Override
    public int getPinnedState(int position) {
        if (getCount() == 0 || position < 0) {
            return PINNED_HEADER_GONE;
        }
        // With keys A, A, B, row 1 is the last of group A, so the header is pushed up. The last
        // row has no next row and stays visible.
        if (position + 1 < getCount() && isGroupStart(position + 1)) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        ((TextView) header.findViewById(R.id.list_group_title)).setText(schools.get(position).getSortKey());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The header follows scrolling only when this adapter is set as the list's
        // OnScrollListener.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public interface OnSchoolSelectListener {
        void onSchoolSelected(SchoolNameEntity entity);
    }
}
