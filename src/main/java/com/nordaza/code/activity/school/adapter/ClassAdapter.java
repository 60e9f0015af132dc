/*
 * Shows class names as list rows with one highlighted position and a distinct last row. getView
 * styles selectedPosition with white text on a blue shape and every other row with yellow text on
 * a yellow shape, then paints the final row gray with white text. Items and selection change
 * through setters and appear after notifyDataSetChanged.
 */
package com.nordaza.code.activity.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordaza.xbz1l.R;

import java.util.List;

/**
 * 学校选择界面中的班级信息列表适配器
 */
public class ClassAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> items;
	private Context context;
	/**
	 * A value matching no position, such as -1, leaves every row in the unselected style.
	 */
	private int selectedPosition;// 被选中的position
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}

	public ClassAdapter(Context context,List<String> items, int selectedPosition) {
		this.items = items;
		this.context = context;
		this.selectedPosition=selectedPosition;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// items is read without a null check, so it must be set before the list asks for rows.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassViewHolder holder = null;
		if (convertView == null) {
			holder = new ClassViewHolder();
			convertView = inflater.inflate(R.layout.school_selectclass_item,
					null);
			holder.textView = (TextView)convertView.findViewById(R.id.tv_school_class);
			convertView.setTag(holder);
		} else {
			holder = (ClassViewHolder) convertView.getTag();
		}

		String itemname = items.get(position);
		holder.textView.setText(itemname);
		// Colour and background are set in both branches because recycled rows keep whatever
		// styling they last had.
		if(selectedPosition==position){
			holder.textView.setTextColor(context.getResources().getColor(R.color.white));
			holder.textView.setBackgroundResource(R.drawable.textview_shape_bg_blue);
		}else{
			holder.textView.setTextColor(context.getResources().getColor(R.color.layout_background_yellow));
			holder.textView.setBackgroundResource(R.drawable.text_shape_yello_bg);
		}
		// This runs after the selection check, so it overrides it: with 5 items and
		// selectedPosition 4, row 4 still shows gray.
		if(position==items.size()-1){
			holder.textView.setTextColor(context.getResources().getColor(R.color.white));
			holder.textView.setBackgroundResource(R.drawable.textview_shape_bg_gray);
		}
		return convertView;
	}

	class ClassViewHolder{
    	public TextView textView;
    }
}
