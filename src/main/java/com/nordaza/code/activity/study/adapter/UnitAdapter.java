/*
 * Lists units one per row, showing each unit's name and page value. setUnits replaces the backing
 * list and refreshes the view. bindView fills a holder cached on the row view and wires a click
 * that reports the row position, read from the container's tag, to the UnitClickListener.
 */
package com.nordaza.code.activity.study.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.LoadingBaseAdapter;
import com.nordaza.code.model.BookDB.UnitModel;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class UnitAdapter extends LoadingBaseAdapter {
    private BaseActivity activity=null;
    private UnitClickListener clickListener=null;
    private ArrayList<UnitModel> units=new ArrayList<>();
    public UnitAdapter(BaseActivity activity,UnitClickListener clickListener){
        this.activity=activity;
        this.clickListener=clickListener;
    }

    /**
     * A null or empty argument leaves the list empty, so getCount returns zero.
     */
    public void setUnits(List<UnitModel> newUnits){
        units.clear();
        if(!CheckUtil.isEmpty(newUnits)){
            units.addAll(newUnits);
        }
        notifyDataSetChanged();
    }
    @Override
    public View createView() {
        return View.inflate(activity, R.layout.study_practice_adapter,null);
    }

    @Override
    public void bindView(final int position, View view, ViewGroup viewGroup) {
        // The tag key combines the practice_item id with the row position, so a row view bound at
        // a position it has not held before builds and stores a new holder.
        UnitHolder unitHolder = (UnitHolder) view.getTag(R.id.practice_item + position);
        if (CheckUtil.isEmpty(unitHolder)) {
            unitHolder = new UnitHolder();
            unitHolder.container=(LinearLayout)view.findViewById(R.id.practice_item);
            unitHolder.title=(TextView)view.findViewById(R.id.practice_item_title);
            unitHolder.num=(TextView)view.findViewById(R.id.practice_item_num);
            unitHolder.container.setTag(position);
            view.setTag(R.id.practice_item + position, unitHolder);
        }
        // the row view is recycled, so the click position must be refreshed on every bind
        unitHolder.container.setTag(position);
        // An empty name or page leaves that text view as it was.
        if(!CheckUtil.isEmpty(units.get(position).name)){
            unitHolder.title.setText(units.get(position).name);
        }
        if(!CheckUtil.isEmpty(units.get(position).page)){
            unitHolder.num.setText(units.get(position).page);
        }
        unitHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CheckUtil.isEmpty(clickListener)){
                    // Reports the position stored in the container's tag at the latest bind.
                    clickListener.onItemClick((Integer) v.getTag());
                }
            }
        });
    }

    @Override
    public int getCount() {
        return units.size();
    }

    @Override
    public Object getItem(int i) {
        return units.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public static class UnitHolder{
        public TextView title=null,num=null;
        public LinearLayout container=null;
    }

    /**
     * Receives the position of the tapped unit row.
     */
    public interface UnitClickListener{
        void onItemClick(int pos);
    }
}
