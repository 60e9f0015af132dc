/*
 * Feeds the unit list shown in the point-read popup. When the activity's hasBought is false and a
 * unit has is_free equal to "1", the index of the first such unit becomes firstPayPosition. An
 * extra pay-hint row is then inserted at that position, so every row after it sits one place later
 * than its unit in units. getCount, getItem, getView and the click handlers all apply this same
 * offset. Title clicks go to a PopItemListener: rows before the hint report their position through
 * onItemClick, and rows from the hint on call onLockedClick.
 */
package com.nordaza.code.activity.touchread;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.model.entity.PointReadUnitEntity;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单元列表适配器
 *
 */
public class PointReadPopAdapter extends BaseAdapter {

    private TouchReadActivity activity = null;
    private PopItemListener pointReadView = null;
    /**
     * Row position of the most recent title click, written by the click handler that getView
     * installs.
     */
    int clickedPosition = 0;
    private boolean enabled = true;
    /**
     * -1 means no pay-hint row is inserted and every row maps directly to units.
     */
    private int firstPayPosition = -1;

    public int getFirstPayPosition() {
        return firstPayPosition;
    }

    public void setFirstPayPosition(int firstPayPosition) {
        this.firstPayPosition = firstPayPosition;
    }

    private List<PointReadUnitEntity> units = new ArrayList<PointReadUnitEntity>();

    public PointReadPopAdapter(TouchReadActivity activity) {
        this.activity = activity;
    }

    public PointReadPopAdapter(TouchReadActivity activity, PopItemListener pointReadView) {
        this.activity = activity;
        this.pointReadView = pointReadView;
    }

    /**
     * Copies the given list into a fresh one. hasBought is read at call time, and when it is false
     * the scan stores the first index whose is_free equals "1" and returns at that match.
     */
    public void setUnits(List<PointReadUnitEntity> units) {
        this.units = new ArrayList<PointReadUnitEntity>();
        if (!CheckUtil.isEmpty(units)) {
            this.units.addAll(units);
            if (!activity.hasBought) {
                for (int i = 0; i < this.units.size(); i++) {
                    if (("1").compareTo(this.units.get(i).getIs_free()) == 0) {
                        firstPayPosition = i;
                        return;
                    }
                }
            }
        }

    }

    @Override
    public int getCount() {
        if (CheckUtil.isEmpty(units)) {
            return 0;
        } else {
            // Example: 5 units with firstPayPosition 2 and nothing bought gives 6 rows. Row 2 is
            // the hint, and rows 3 to 5 show units 2 to 4.
            if (!activity.hasBought && firstPayPosition >= 0) {
                return units.size() + 1;
            } else {
                return units.size();
            }

        }

    }

    @Override
    public Object getItem(int position) {

        // Returns the Integer 0, not an entity, both for an empty list and for the hint row, so
        // callers must check the type.
        if (CheckUtil.isEmpty(units)) {
            return 0;
        } else {
            if (!activity.hasBought && firstPayPosition >= 0) {
                if (position < firstPayPosition) {
                    return units.get(position);
                } else if (position == firstPayPosition) {
                    return 0;
                } else {
                    // Rows after the hint are shifted by one, so subtracting 1 gives the unit
                    // index.
                    return units.get(position - 1);
                }
            } else {
                return units.get(position);
            }

        }
    }

    @Override
    public long getItemId(int position) {
        return CheckUtil.isEmpty(units) ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and caches child lookups in a ViewHolder only when no recycled row is supplied;
        // otherwise the cached holder is reused.
        if (CheckUtil.isEmpty(convertView)) {
            convertView = View.inflate(activity, R.layout.pointread_poplistview_item, null);
            holder = new ViewHolder();
            holder.popLayout = (LinearLayout) convertView.findViewById(R.id.pointread_pop_layout);
            holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.pointread_title_layout_item);
            holder.titleText = (TextView) convertView.findViewById(R.id.pointread_title_tv_pop);
            holder.payLayout = (LinearLayout) convertView.findViewById(R.id.pointread_pay);
            holder.hintPayLayout = (LinearLayout) convertView.findViewById(R.id.pointread_hint_pay_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Resets visibility first, because a recycled row may last have been the hint row, with
        // popLayout hidden.
        holder.popLayout.setVisibility(View.VISIBLE);
        holder.hintPayLayout.setVisibility(View.GONE);

        // Stores the position in the tag so the click listener can read which row it belongs to.
        holder.titleText.setTag(position);
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedPosition = (Integer) v.getTag();

                if (!CheckUtil.isEmpty(pointReadView)) {

                    if (!activity.hasBought && firstPayPosition >= 0) {
                        // Rows at or after the hint position call onLockedClick, even though those
                        // past the hint map to real units.
                        if (clickedPosition < firstPayPosition) {
                            pointReadView.onItemClick(clickedPosition);
                        } else {
                            pointReadView.onLockedClick();
                        }
                    } else {
                        pointReadView.onItemClick(clickedPosition);
                    }

                }
            }
        });
        // Any tap on the hint layout reports onLockedClick and never a position.
        holder.hintPayLayout.setTag(position);
        holder.hintPayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CheckUtil.isEmpty(pointReadView)) {
                    pointReadView.onLockedClick();
                }
            }
        });

        // Without a hint row, the row position is the unit index itself.
        if (activity.hasBought || firstPayPosition < 0) {
            setTitleText(holder, position);
            holder.payLayout.setVisibility(View.INVISIBLE);
            holder.popLayout.setVisibility(View.VISIBLE);
            holder.payLayout.setVisibility(View.INVISIBLE);
        } else {
            if (position < firstPayPosition) {
                holder.popLayout.setVisibility(View.VISIBLE);
                holder.titleText.setTextColor(activity.getResources().getColor(R.color.pull_title_color));
                holder.hintPayLayout.setVisibility(View.GONE);
                holder.payLayout.setVisibility(View.VISIBLE);
                setTitleText(holder, position);
            } else if (position == firstPayPosition) {
                // The hint row hides the title area and shows only the pay hint; its title text is
                // not set.
                holder.popLayout.setVisibility(View.GONE);
                holder.hintPayLayout.setVisibility(View.VISIBLE);
            } else {
                // Maps the row back to its unit by removing the hint offset.
                setTitleText(holder, position - 1);
                holder.payLayout.setVisibility(View.INVISIBLE);
                holder.popLayout.setVisibility(View.VISIBLE);
                holder.hintPayLayout.setVisibility(View.GONE);
                holder.titleText.setTextColor(Color.parseColor("#ff7d7d7d"));
            }

        }

        // Runs last, so its colour replaces any colour set above. The row whose position equals
        // the activity's unitIndex gets default_blue, and all others get pull_title_color. It
        // compares the raw row position, hint offset included.
        updateTitleColor(holder, position);
        return convertView;
    }

    private void setTitleText(ViewHolder holder, int position) {
        // Clears the title when the name is empty, so a recycled row does not keep an old name.
        if (!CheckUtil.isEmpty(units.get(position).getName())) {
            holder.titleText.setText(units.get(position).getName());
        } else {
            holder.titleText.setText("");
        }
    }

    /**
     * 更新字体颜色
     */
    private void updateTitleColor(ViewHolder holder, int position) {
        if (activity.unitIndex == position) {
            holder.titleText.setTextColor(activity.getResources().getColor(R.color.default_blue));
        } else {
            holder.titleText.setTextColor(activity.getResources().getColor(R.color.pull_title_color));
        }

    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    /**
     * onItemClick receives the clicked row position. onLockedClick carries no position.
     */
    public interface PopItemListener {
        void onItemClick(int clickedPosition);
        void onLockedClick();
    }

    public class ViewHolder {
        public LinearLayout hintPayLayout = null;
        public LinearLayout titleLayout = null;
        public LinearLayout payLayout = null;
        public TextView titleText = null;
        public LinearLayout popLayout = null;
    }

}
