/*
 * Binds the owning activity's unitList into rows showing a name, a cover image and either a play
 * or a buy icon. Nothing is copied: the count and each row are read from the activity's fields
 * when they are bound. Row clicks report the position last bound to their holder to the listener
 * the activity supplied.
 */
package com.nordaza.code.activity.video;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordaza.code.base.Library;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.xbz1l.R;

public class VideoUnitAdapter extends RecyclerView.Adapter<VideoUnitAdapter.VideoUnitViewHolder> {

	private VideoUnitActivity	activity		= null;
	private ItemClickListener	listener		= null;
	private int			        selectedPosition		= -1;

	public VideoUnitAdapter(VideoUnitActivity activity, ItemClickListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * This is a full rebind; getItemCount rereads the list size each time.
	 */
	public void refreshData() {
		notifyDataSetChanged();
	}

	@Override
	public VideoUnitAdapter.VideoUnitViewHolder onCreateViewHolder(ViewGroup parent, int view) {
		View v = LayoutInflater.from(activity).inflate(R.layout.study_videounit_adapter, parent, false);
        // Each inflated row is scaled by the app-wide width factor.
        RelayoutViewTool.relayoutViewWithScale(v, Library.widthScale);
		return new VideoUnitViewHolder(v);
	}

	@Override
	public void onBindViewHolder(VideoUnitAdapter.VideoUnitViewHolder holder, int position) {
		// The position is stored on every bind because recycled holders move between rows, and the
		// click listener reads this field when the row is clicked.
		holder.position = position;
		holder.nameText.setText(activity.unitList.get(position).getName());
		// This must match the access rule in VideoUnitActivity.onUnitClicked: a play icon appears
		// when the unit opens the player, and a buy icon when it leads to payment.
		if (activity.unitList.get(position).getIs_free().compareTo("1") == 0
				|| (activity.unitList.get(position).getIs_free().compareTo("0") == 0 && (activity.bookModel.price.compareTo("0.00") == 0 || activity.bookModel.getHas_buy().compareTo("1") == 0))) {
			holder.playIcon.setVisibility(View.VISIBLE);
			holder.buyIcon.setVisibility(View.GONE);
		} else {
			holder.playIcon.setVisibility(View.GONE);
			holder.buyIcon.setVisibility(View.VISIBLE);
		}
		// The book placeholder image shows until the cover image loads or if it fails.
		ImageLoading.getInstance().downLoadImage(holder.imageView, activity.unitList.get(position).getImg_url(), R.mipmap.study_center_book, 0);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list is reordered.
		return position;
	}

	@Override
	public int getItemCount() {
		// A null or empty list gives a count of zero instead of throwing.
		return CheckUtil.isEmpty(activity.unitList) ? 0 : activity.unitList.size();
	}

	public class VideoUnitViewHolder extends RecyclerView.ViewHolder {
		public int			position	= 0;
		public TextView		nameText	= null;
		public ImageView	imageView	= null;
		public ImageView    buyIcon     = null;
		public ImageView	playIcon	= null;

		public VideoUnitViewHolder(View itemView) {
			super(itemView);
			nameText = (TextView) itemView.findViewById(R.id.video_unit_name);
			imageView = (ImageView) itemView.findViewById(R.id.video_unit_img);
			buyIcon = (ImageView) itemView.findViewById(R.id.video_unit_img_buy);
			playIcon = (ImageView) itemView.findViewById(R.id.video_unit_img_play);
			// The listener is attached once, when the holder is created, and reads the position
			// field at click time rather than capturing it.
			itemView.findViewById(R.id.video_unit_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!CheckUtil.isEmpty(listener)) {
						listener.onItemClick(position);
					}
				}
			});
		}

		/**
		 * 获取 position
		 * @return position
		 */
		public int getUnitPosition() {
			return position;
		}

		/**
		 * 设置 position
		 * @param position
		 */
		public void setUnitPosition(int position) {
			this.position = position;
		}

	}

	public interface ItemClickListener {
		/** item点击事件回调 **/
		void onItemClick(final int position);
	}

}
