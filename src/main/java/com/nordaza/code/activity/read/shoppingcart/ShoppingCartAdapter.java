/*
 * Lists one row per cart book from a list held by reference, the same list the activity edits.
 * bindView reuses a cached holder and draws each row's tick from the book's isSelect flag. It tags
 * the row and remove icon with the position, so onItemToggle and onItemRemove report it to the
 * listener. setItems stores the list and resizes the checked array, which selectAll and
 * deselectAll rebuild to the current list size.
 */
package com.nordaza.code.activity.read.shoppingcart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.base.LoadingBaseAdapter;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.xbz1l.R;

import java.util.List;

public class ShoppingCartAdapter extends LoadingBaseAdapter {

	private Context context					= null;
	private List<ReadBook> items 		= null;
	private ReadBook unusedBook 				= null;
	private ShoppingCartListener listener 		= null;
	
	private int clickedPosition 			= -1;
	
	private boolean checked[]				= null;

	/**
	 * Reassigned on every bind, while the per-view copy is kept in the view's tag.
	 */
	private CartViewHolder holder			= null;
	
	public interface ShoppingCartListener {
		public void onItemToggle(int position);
		public void onItemRemove(int position);
	}
	
	public ShoppingCartAdapter(Context context, ShoppingCartListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Keeps the caller's list itself, so the caller's removals and isSelect changes show after
	 * notifyDataSetChanged.
	 */
	public void setItems(List<ReadBook> books) {
		this.items = books;
		deselectAll();
	}

	public void selectAll() {
		 // A new array is made on every call, sized to the list as it is now.
		 checked = new boolean[items.size()];
		for (int i = 0; i < items.size(); i++) {
			checked[i] = true;
		}
	}

	public void deselectAll() {
		 checked = new boolean[items.size()];
		for (int i = 0; i < items.size(); i++) {
			checked[i] = false;
		}
	}
	
	@Override
	public View createView() {
		return View.inflate(context, R.layout.study_read_shoppingcart_list_adapter_item, null);
	}

	@Override
	public void bindView(final int position, View convertView, ViewGroup parent) {

		// The holder is cached under the shoppingcart_listitem_layout key, so only the first bind
		// of a view searches for its children.
		holder = (CartViewHolder) convertView.getTag(R.id.shoppingcart_listitem_layout);

		if (holder == null) {
			holder = new CartViewHolder();
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.shoppingcart_listitem_layout);
			holder.selectImage = (ImageView) convertView.findViewById(R.id.shoppingcart_select_radiobutton);
			holder.bookImage = (ImageView) convertView.findViewById(R.id.shoppingcart_bookpicture_iv);
			holder.nameText = (TextView) convertView.findViewById(R.id.shoppingcart_bookname_tv);
			holder.clearImage = (ImageView) convertView.findViewById(R.id.shoppingcart_clear_iv);
			holder.priceText = (TextView) convertView.findViewById(R.id.shoppingcart_bookprice_tv);

			convertView.setTag(R.id.shoppingcart_listitem_layout, holder);
		}
		
		// Tags are reset to the current position on each bind, so recycled views report the row
		// they now show.
		holder.itemLayout.setTag(position);

		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickedPosition = (Integer) v.getTag();
				listener.onItemToggle((Integer) v.getTag());
			}
		});
		
		holder.clearImage.setTag(position);
		holder.clearImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onItemRemove((Integer) v.getTag());
			}
		});
		
		// The tick comes from the book's isSelect flag, not from the checked array.
		if (items.get(position).isSelect) {
			holder.selectImage.setBackgroundResource(R.mipmap.icon_shoppingcart_select_green);
		}else{
			holder.selectImage.setBackgroundResource(R.mipmap.icon_shoppingcart_noselect_gray);
		}

		if (CheckUtil.isEmpty(items.get(position).getPhoto())) {
			holder.bookImage.setBackgroundResource(R.mipmap.default_book_img);
		}else{
			// The image URL is the server's file base URL plus the photo path, with the default
			// cover as placeholder.
			ImageLoading.getInstance().downLoadImage(holder.bookImage, ServerConfig.getInstance().fileUrl + items.get(position).getPhoto(), R.mipmap.default_book_img, 0);
		}

		holder.nameText.setText(items.get(position).name);
		// The price string is shown as stored, without the two-decimal formatting the total uses.
		holder.priceText.setText(items.get(position).price + "");
	}

	@Override
	public int getCount() {
		// An empty list gives no rows.
		if(CheckUtil.isEmpty(items) || items.size() == 0){
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// When the list is empty this returns the Integer 0 instead of a book.
		if(CheckUtil.isEmpty(items) || items.size() == 0){
			return 0;
		}
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		if(CheckUtil.isEmpty(items) || items.size() == 0){
			return 0;
		}
		return position;
	}
	
	public class CartViewHolder{
		public LinearLayout					itemLayout					= null;
		public ImageView					selectImage					= null;
		public ImageView					bookImage					= null;
		public TextView						nameText					= null;
		public ImageView					clearImage					= null;
		public TextView						priceText					= null;
	}
	
	
}
