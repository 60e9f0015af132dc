/*
 * List adapter that shows each entry of the activity's sentences list as HTML-formatted text. The
 * row at activity.pointIndex is blue and every other row is black. createView inflates a row, and
 * bindView fills it, caching the looked-up children in a holder kept as a view tag. A row click
 * passes the row position to the optional OnItemClickListener. refresh only re-runs binding.
 */
package com.nordaza.code.activity.read.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.activity.read.ReadListenActivity;
import com.nordaza.code.base.LoadingBaseAdapter;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.xbz1l.R;

public class ReadListenListAdapter extends LoadingBaseAdapter{

	private ReadListenActivity activity=null;
	private OnItemClickListener itemListener=null;
	
	public ReadListenListAdapter(ReadListenActivity activity, OnItemClickListener itemListener)
	{
		this.activity=activity;
		this.itemListener=itemListener;
	}
	
	public void refresh()
	{
		notifyDataSetChanged();
	}
	
	@Override
	public View createView() {
		return View.inflate(activity, R.layout.study_readlistener_list, null);
	}
	public static class ItemViewHolder {
		public LinearLayout container = null;
		public TextView textView = null;
	}
	@Override
	public void bindView(final int position, View view, ViewGroup arg2) {

		ItemViewHolder holder = null;
		
		// The holder is kept under a resource-id key, so it does not clash with other tags on the
		// view.
		holder=(ItemViewHolder) view.getTag(R.id.study_readlisten_layout_text);
		
		if(CheckUtil.isEmpty(holder))
		{
			holder = new ItemViewHolder();
			holder.container=(LinearLayout) view.findViewById(R.id.study_readlisten_layout_text);
			holder.textView=(TextView) view.findViewById(R.id.study_readlisten_list_text);
			view.setTag(R.id.study_readlisten_layout_text, holder);
		}
		
		holder.textView.setText(Html.fromHtml(activity.sentences.get(position).getDisplay()));
		
		// Both branches set a colour because a recycled row may still carry the highlight from an
		// earlier position.
		if(position==activity.pointIndex)
			holder.textView.setTextColor(activity.getResources().getColor(R.color.default_blue));
		else
			holder.textView.setTextColor(activity.getResources().getColor(R.color.black));
		
		// A new listener is attached on every bind, so the captured position always matches the
		// row now shown.
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CheckUtil.isEmpty(itemListener))
					itemListener.onItemClick(position);
			}
		});
	}
	@Override
	public int getCount() {
		return CheckUtil.isEmpty(activity.sentences)?0:activity.sentences.size();
	}
	@Override
	public Object getItem(int index) {
		// Returns Integer 0 rather than null when there are no sentences.
		return CheckUtil.isEmpty(activity.sentences)?0:activity.sentences.get(index);
	}
	@Override
	public long getItemId(int index) {
		return index;
	}
	
	public interface OnItemClickListener
	{
		public void onItemClick(int index);
	}


	
	
	
}
