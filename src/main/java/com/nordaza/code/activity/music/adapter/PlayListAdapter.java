/*
 * Binds each MusicUnitEntity to a row with its name, coloured while the unit plays, a select icon
 * and a pay icon, and forwards taps to the PlayListListener by position. isLocked decides from
 * hasBought and the unit's is_free value whether a row is locked; getFreeCount and bindView both
 * rely on it. Setting the data or the bought flag stores it without redrawing, so rows keep their
 * old look and click action until the list binds them again.
 */
package com.nordaza.code.activity.music.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaza.code.base.LoadingBaseAdapter;
import com.nordaza.code.model.musicentity.MusicUnitEntity;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.List;

/**
 * 音频播放列表: 勾选图标选择是否循环播放该音频; 未购买课本的收费音频 (is_free 为 "1") 显示支付图标,
 * 点击该行转去支付而不播放.
 */
public class PlayListAdapter extends LoadingBaseAdapter {

    private Context context = null;
    private PlayListListener listener = null;
    private List<MusicUnitEntity> units = null;
    /**
     * False until setHasBought(true) is called; while it is true, no row is locked.
     */
    private boolean hasBought = false;

    public PlayListAdapter(Context context, PlayListListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<MusicUnitEntity> units) {
        this.units = units;
    }

    public void setHasBought(boolean hasBought) {
        this.hasBought = hasBought;
    }

    /**
     * 免费音频的个数; 列表已按免费在前排序, 下标小于此数的为免费音频
     */
    public int getFreeCount() {
        // Counts every unlocked row wherever it lies: 5 units of which 2 have is_free "1" give 3
        // before buying and 5 after.
        int count = 0;
        for (int i = 0; i < getCount(); i++) {
            if (!isLocked(i)) {
                count++;
            }
        }
        return count;
    }

    private boolean isLocked(int position) {
        // Comparing from the literal means a null is_free counts as not locked.
        return !hasBought && "1".equals(units.get(position).getIs_free());
    }

    @Override
    public View createView() {
        return View.inflate(context, R.layout.music_list_item, null);
    }

    @Override
    public void bindView(final int position, View view, ViewGroup parent) {
        MusicUnitEntity unit = units.get(position);
        TextView nameView = (TextView) view.findViewById(R.id.music_list_item_name_tv);
        nameView.setText(unit.getName());
        nameView.setTextColor(context.getResources().getColor(unit.isPlaying() ? R.color.music_playing_text_color : R.color.default_font_color));
        ImageView selectView = (ImageView) view.findViewById(R.id.music_list_item_select_iv);
        selectView.setImageResource(unit.isSelect() ? R.mipmap.icon_music_list_select : R.mipmap.icon_music_noselect);
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelectClick(position);
            }
        });
        // The lock is read at bind time and captured by the click listener below, so a tap follows
        // the state the row was drawn with.
        final boolean locked = isLocked(position);
        view.findViewById(R.id.music_list_item_pay_iv).setVisibility(locked ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locked) {
                    listener.onPayClick();
                } else {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return CheckUtil.isEmpty(units) ? 0 : units.size();
    }

    @Override
    public Object getItem(int position) {
        return units.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface PlayListListener {
        void onItemClick(int index);

        void onSelectClick(int index);

        void onPayClick();
    }
}
