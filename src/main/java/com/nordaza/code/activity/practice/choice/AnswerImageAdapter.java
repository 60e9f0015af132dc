/*
 * Supplies list rows that each show one image from a list of file paths. Each row's ImageView gets
 * as its background the drawable that the activity's loadDrawableFromPath returns for that path.
 * Count and items are read straight from the held list, and the item id is the position. After
 * setImageUrls the caller calls notifyDataSetChanged, as SayAndAnswerQuestion does, so the rows
 * are redrawn.
 */
package com.nordaza.code.activity.practice.choice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordaza.code.activity.practice.PracticeSentenceActivity;
import com.nordaza.code.base.LoadingBaseAdapter;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.List;

/**
 * 图片展示的Adapter
 */
public class AnswerImageAdapter extends LoadingBaseAdapter{

	private List<String> imageUrls = null;
	private PracticeSentenceActivity activity = null;

	public AnswerImageAdapter(PracticeSentenceActivity activity, List<String> imageUrls)
	{
		this.activity = activity;
		this.imageUrls = imageUrls;
	}

	public void setImageUrls(List<String> imageUrls)
	{
		this.imageUrls = imageUrls;
	}

	@Override
	public View createView()
	{
		View convertView = View.inflate(activity, R.layout.practice_type_sayandanswer4_listview_adapter, null);
		return convertView;
	}

	@Override
	public void bindView(int pos, View contentView, ViewGroup parent)
	{
		// The holder is stored as the row view's tag on the first bind, so a reused row skips the
		// findViewById lookup.
		ViewHolder viewHolder =(ViewHolder)contentView.getTag();
		if (CheckUtil.isEmpty(viewHolder)) {
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView)contentView.findViewById(R.id.practice_question4_sayandanswer_img);

			contentView.setTag(viewHolder);
		}
		viewHolder.imageView.setBackgroundDrawable(activity.loadDrawableFromPath(false, imageUrls.get(pos)));
	}

	@Override
	public int getCount()
	{
		return imageUrls.size();
	}

	@Override
	public Object getItem(int i)
	{
		return imageUrls.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	class ViewHolder{
		public ImageView imageView = null;
	}
}
