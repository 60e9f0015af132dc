/*
 * Lists grade names as plain text rows, one TextView each, reusing recycled rows through a view
 * holder stored in the row's tag.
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
 * 学校选择界面中的年级列表适配器
 */
public class GradeAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private List<String> items;
	private Context context;
	private int selectedPosition;// 被选中的position
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public GradeAdapter(Context context,List<String> items, int selectedPosition) {
		this.items = items;
		this.context = context;
		this.selectedPosition=selectedPosition;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// items is used without a null check, so the constructor must receive a list.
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
		GradeViewHolder holder = null;
		// Inflation and the findViewById lookup happen once per row; later calls read the holder
		// back from the tag.
		if (convertView == null) {
			holder = new GradeViewHolder();
			convertView = inflater.inflate(R.layout.school_selectgrade_item,
					null);
			holder.textView = (TextView)convertView.findViewById(R.id.tv_school_grade);
			convertView.setTag(holder);
		} else {
			holder = (GradeViewHolder) convertView.getTag();
		}

		String itemname = items.get(position);
		// Text is always overwritten, so a recycled row never shows a stale grade.
		holder.textView.setText(itemname);
		return convertView;
	}
	
    class GradeViewHolder{
    	public TextView textView;
    }
}
