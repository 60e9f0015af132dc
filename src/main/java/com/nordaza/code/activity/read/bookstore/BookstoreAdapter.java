/*
 * Shows the store's books two per list row, so each adapter position maps to a pair of books in
 * the books list. getCount returns the number of rows, and bindView splits the row layout into its
 * two child slots before handing them to bindRow. bindRow caches one holder per slot and fills it
 * from the matching book. It tags every clickable view with that book's absolute index, so
 * BookstoreListener callbacks receive indexes into books rather than row positions. Each book's
 * free and bought flags pick which controls show, and updateStareRead styles the read button from
 * ReadActivity.isBookDownloaded.
 */
package com.nordaza.code.activity.read.bookstore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.activity.read.ReadActivity;
import com.nordaza.code.base.LoadingBaseAdapter;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.ReadBook;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.xbz1l.R;

import java.util.ArrayList;
import java.util.List;

public class BookstoreAdapter extends LoadingBaseAdapter {
	
	private Context							context 			= null;
	private List<ReadBook>					books				= new ArrayList<ReadBook>();
	private BookstoreListener				listener			= null;

	private boolean initialized = false;

	public BookstoreAdapter(final Context context, final BookstoreListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Old books are cleared only when both the current list and the incoming list are non-empty,
	 * so passing an empty list keeps what is already shown before addAll appends.
	 */
	public void setBooks(final List<ReadBook> books) {
		if (!CheckUtil.isEmpty(this.books) && !CheckUtil.isEmpty(books)) {
			this.books.clear();
		}
		this.books.addAll(books);
	}
	
	/**
	 * Every callback receives the absolute index into books that was stored in the clicked view's
	 * tag, not the list row position.
	 */
	public interface BookstoreListener {
		/**
		 * 开始看一看
		 */
		public void onReadClick(int position);
		/**
		 * 加入购物车
		 */
		public void onAddToCartClick(int position);
		/**
		 * 立即购买
		 */
		public void onBuyClick(int position);
		/**
		 * 跳转图书详情
		 */
		public void onDetailClick(int position);
		
	}
	
	@Override
	public View createView() {
		return View.inflate(context, R.layout.study_read_bookstore_listvew_adapter_item, null);
	}

	@Override
	public void bindView(int position, View view, ViewGroup parent) {
		// Assumes the inflated item root is a ViewGroup whose first two children are the left and
		// right book slots.
		View[] views =new View[]{((ViewGroup) view).getChildAt(0), ((ViewGroup) view).getChildAt(1)};
		bindRow(position, views, view);
		
	}

	private void bindRow(int position, View[] views, View view) {
		// Row p covers books 2p and 2p+1, so row 3 binds books 6 and 7. The bounds check means the
		// last row of an odd-sized list binds only its left slot.
		final int startIndex = position * 2;
		final int endIndex = startIndex + 1;
		for (int i = startIndex; i <= endIndex && i < books.size(); i++) {

			// With 5 books, row 2 binds index 4 alone, so the right slot is made INVISIBLE rather
			// than GONE and the left slot keeps its width. Recycled rows need VISIBLE set back
			// explicitly.
			if (i == books.size() - 1 && books.size() % 2 == 1) {
				views[1].setVisibility(View.INVISIBLE);
			}else{
				views[1].setVisibility(View.VISIBLE);
			}

			BookstoreViewHolder holder;
			// i % 2 chooses the slot (0 left, 1 right). The holder is stored under the key
			// bookstore_item_layout + slot, so one recycled row view carries a separate holder for
			// each of its two slots.
			if (CheckUtil.isEmpty(view) || (holder = (BookstoreViewHolder) view.getTag(R.id.bookstore_item_layout + i % 2)) == null) {
				holder = new BookstoreViewHolder();
				holder.itemLayout = (LinearLayout) views[i % 2].findViewById(R.id.bookstore_item_layout);
				holder.bookImage = (ImageView) views[i % 2].findViewById(R.id.bookstore_item_bookimg_img);
				holder.buyImage = (ImageView) views[i % 2].findViewById(R.id.bookstore_isbuy_img);
				holder.buyRelativeLayout = (RelativeLayout) views[i % 2].findViewById(R.id.bookstore_isbuy_layout);
				holder.stareReadEye = (ImageView) views[i % 2].findViewById(R.id.bookstore_stareread_eye);
				holder.stareReadHint = (TextView) views[i % 2].findViewById(R.id.bookstore_stareread_hint_tv);
				holder.stareReadLayout = (LinearLayout) views[i % 2].findViewById(R.id.bookstore_stareread_layout);
				holder.buyBookLayout = (LinearLayout) views[i % 2].findViewById(R.id.bookstore_buybook_layout);
				holder.shoppingCartLayout = (LinearLayout) views[i % 2].findViewById(R.id.bookstore_shoppingcart_layout);
				holder.shoppingCartTitle = (TextView) views[i % 2].findViewById(R.id.bookstore_shoppingcart_title);
				holder.buyLayout = (LinearLayout) views[i % 2].findViewById(R.id.bookstore_buy_layout);
				holder.bookTitle = (TextView) views[i % 2].findViewById(R.id.bookstore_book_title_tv);
				holder.inDetailLayout = (RelativeLayout) views[i % 2].findViewById(R.id.bookstore_indetail_layout);

				view.setTag(R.id.bookstore_item_layout + i % 2, holder);
			}
			
			// Tags are rewritten on every bind, so a recycled view always reports the book it
			// currently shows.
			holder.stareReadLayout.setTag(i);
			holder.stareReadLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int j = (Integer) v.getTag();
					listener.onReadClick(j);
				}
			});
			
			holder.shoppingCartLayout.setTag(i);
			holder.shoppingCartLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int j = (Integer) v.getTag();
					listener.onAddToCartClick(j);
				}
			});
			
			holder.buyLayout.setTag(i);
			holder.buyLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int j = (Integer) v.getTag();
					listener.onBuyClick(j);
				}
			});
			
			holder.inDetailLayout.setTag(i);
			holder.inDetailLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int j = (Integer) v.getTag();
					listener.onDetailClick(j);
				}
			});

			// The purchase-badge area opens the book's details, the same as inDetailLayout.
			holder.buyRelativeLayout.setTag(i);
			holder.buyRelativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int j = (Integer) v.getTag();
					listener.onDetailClick(j);
				}
			});
			
			ReadBook book = books.get(i);

			// An empty photo path falls back to the default cover. Otherwise the URL is the
			// server's file base URL plus the photo path, with the default cover as placeholder.
			if (CheckUtil.isEmpty(book.getPhoto())) {
				holder.bookImage.setImageResource(R.mipmap.default_book_img);
			}else{
				ImageLoading.getInstance().downLoadImage(holder.bookImage, ServerConfig.getInstance().fileUrl + book.getPhoto(), R.mipmap.default_book_img, 0);
			}
			
			// Flags are compared as exact strings. A free-flag of "1" with has_buy "0" hides the
			// read control and shows the cart and buy controls, while has_buy "1" shows the read
			// control. A free-flag of "0" always shows the read control. Any other value leaves
			// visibility as the recycled view had it.
			if (book.getIs_free().compareTo("1") == 0) {

				if (book.getHas_buy().compareTo("0") == 0) {
					holder.buyImage.setVisibility(View.GONE);
					holder.stareReadLayout.setVisibility(View.GONE);
					holder.buyBookLayout.setVisibility(View.VISIBLE);
					// An isShoppingCar value of 1 gives the cart label the delete colour, and
					// anything else gives the add colour.
					if (book.getIsShoppingCar() == 1) {
						holder.shoppingCartTitle.setText("");
						holder.shoppingCartTitle.setTextColor(context.getResources().getColor(R.color.stydy_read_deletecolor));
					}else{
						holder.shoppingCartTitle.setText("");
						holder.shoppingCartTitle.setTextColor(context.getResources().getColor(R.color.stydy_read_addcolor));
					}
				}else if (book.getHas_buy().compareTo("1") == 0) {
					holder.buyImage.setImageResource(R.mipmap.icon_study_read_bookstore_alreadybuy);
					holder.stareReadLayout.setVisibility(View.VISIBLE);
					holder.buyBookLayout.setVisibility(View.GONE);
					updateStareRead(holder, book);
				}
			}else if (book.getIs_free().compareTo("0") == 0) {
				if (book.getHas_buy().compareTo("0") == 0) {
					holder.buyImage.setImageResource(R.mipmap.icon_study_read_bookstore_free_use);
				}else{
					holder.buyImage.setImageResource(R.mipmap.icon_study_read_bookstore_alreadybuy);
				}
				holder.stareReadLayout.setVisibility(View.VISIBLE);
				holder.buyBookLayout.setVisibility(View.GONE);
				updateStareRead(holder, book);
			}
			
			// Runs for every bound book, so the read control is styled even when it is hidden.
			updateStareRead(holder, book);
			
			holder.bookTitle.setText(book.getName());
		}
		
	}
	
	/**
	 * Downloaded books get the yellow background and eye icon, and the rest get the download
	 * background and download icon.
	 */
	private void updateStareRead(BookstoreViewHolder holder, ReadBook book){
		if(ReadActivity.isBookDownloaded(book)){
			holder.stareReadLayout.setBackgroundResource(R.color.bookstore_stareread_bg_yellow);
			holder.stareReadEye.setImageResource(R.mipmap.icon_study_read_bookstore_eye);
			holder.stareReadHint.setText("");
		}else{
			holder.stareReadLayout.setBackgroundResource(R.color.download_bg);
			holder.stareReadEye.setImageResource(R.mipmap.icon_download_white);
			holder.stareReadHint.setText("");
		}
	}
	
	/**
	 * Rows round up, so 4 books give 2 rows and 5 books give 3.
	 */
	@Override
	public int getCount() {
		if (books.size() % 2 == 0) {
			return books.size() / 2;
		}else{
			return books.size() / 2 + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		if (position % 2 == 0) {
            return books.get(position * 2);
        }else {
            return books.get((int)(position * 2 + 1));
        }
	}

	@Override
	public long getItemId(int position) {
		if (position % 2 == 0) {
            return position * 2;
        }else {
            return position * 2 + 1;
        }
	}
	
	/**
	 * Views of one book slot, found once and reused through the row view's tag.
	 */
	public class BookstoreViewHolder{
		public LinearLayout					itemLayout				= null;
		public ImageView					bookImage				= null;
		public ImageView					buyImage				= null;
		public RelativeLayout				buyRelativeLayout		= null;
		public LinearLayout					stareReadLayout			= null;
		public LinearLayout					buyBookLayout			= null;
		public LinearLayout					shoppingCartLayout		= null;
		public TextView						shoppingCartTitle		= null;
		public LinearLayout					buyLayout				= null;
		public TextView						bookTitle				= null;
		public RelativeLayout				inDetailLayout			= null;
		public ImageView					stareReadEye			= null;
		public TextView						stareReadHint			= null;
	}

}
